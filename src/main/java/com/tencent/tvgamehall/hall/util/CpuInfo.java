/*
 * Holds the CPU facts DevicesInfoReq gathers: core count, max frequency, hardware name and
 * per-line usage, plus the idle and total tick samples that usage is computed from.
 */
package com.tencent.tvgamehall.hall.util;

import java.util.ArrayList;
import java.util.List;

public class CpuInfo {
    int processCount;// 核数
    long processHz;// 频率 HZ
    List<Integer> processUsed = new ArrayList<Integer>();//处理百分比
    /**
     * idels and alls hold the first /proc/stat sample, and idelf and allf the second. Index 0 is
     * the aggregate cpu line.
     */
    List<Long> idels = new ArrayList<Long>();
    List<Long> idelf = new ArrayList<Long>();
    List<Long> alls = new ArrayList<Long>();
    List<Long> allf = new ArrayList<Long>();
    String type;//cpu型号

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        // Pipe-separated so it can be appended directly to the report string HDInfoReport builds.
        b.append("|" + this.type +"|"+ processCount + "|" + processHz);
        for(Integer i : processUsed){
            b.append("|" + i);
        }
        return b.toString();
    }
}
