/*
 * Samples CPU details from sysfs and procfs on a background thread and reports them once through a
 * listener. readCpuInfo fills the shared static CpuInfo in a fixed order. It reads the max
 * frequency, takes the hardware name from /proc/cpuinfo, counts the cpu lines in /proc/stat and
 * caches a first idle/total tick sample. It then sleeps five seconds, takes a second sample and
 * turns the differences into usage percentages. The static is built only once per process, so
 * later calls find it non-null and neither refill it nor call their listener.
 */
package com.tencent.tvgamehall.hall.util;

import android.text.TextUtils;

import com.tencent.commonsdk.log.TvLog;

import java.io.BufferedReader;
import java.io.FileReader;

public class DevicesInfoReq {

    /**
     * Every helper dereferences this, so it must be assigned before cacheCpuProcessUsed or
     * getCpuProcessUsed run.
     */
    static CpuInfo cpuInfo;

    /**
     * Reads the whole file and adds a newline back after each line. Returns null when the file is
     * empty or cannot be read, and logs the error.
     */
    static String readInfo(String path) {
        try {
            StringBuffer b = new StringBuffer();
            String line = null;
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 8 * 1024);
            while ((line = br.readLine()) != null) {
                b.append(line);
                b.append("\n");
            }
            br.close();

            if (b.length() > 0) {
                String all = b.toString();
                TvLog.log("DevicesInfoReq", "all:" + all,
                        false);
                return all;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TvLog.log("DevicesInfoReq", e.toString(), false);
        }
        return null;
    }

    /**
     * Returns the text after the first ':' on the first line starting with "Hardware", keeping any
     * leading space. Returns null when there is no such line, or when the input is null, because
     * the resulting exception is caught.
     */
    static String readCpuType(String all) {
        TvLog.log("DevicesInfoReq", "readCpuType:" + all,
                false);
        try {
            String[] alls = all.split("\n");
            if (alls != null) {
                for (String line : alls) {
                    if (line.startsWith("Hardware")) {
                        String c = line.substring(line.indexOf(':') + 1);
                        return c;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static int readCpuProcess(String all) {
        TvLog.log("DevicesInfoReq", "readCpuProcess:" + all,
                false);
        try {
            String[] alls = all.split("\n");
            if (alls != null) {
                // Starts at -1 so the aggregate "cpu" line is not counted: for lines cpu, cpu0,
                // cpu1, cpu2 and cpu3 the result is 4.
                int c = -1;
                for (String line : alls) {
                    if (line.startsWith("cpu")) {
                        c++;
                    }
                }
                return c;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when an exception is thrown, for example on null input, so one core is
        // assumed.
        return 1;
    }

    /**
     * Stores the first sample in line order. For each cpu line it appends the idle tick count to
     * idels and the sum of the first seven counters to alls.
     */
    static void cacheCpuProcessUsed(String all) {
        TvLog.log("DevicesInfoReq", "readCpuProcessUsed:" + all,
                false);
        try {
            String[] alls = all.split("\n");
            if (alls != null) {
                for (String line : alls) {
                    if (line.startsWith("cpu")) {
                        int offset = 0;
                        String[] ss = line.split(" ");
                        // The aggregate line is written "cpu  123 ..." with two spaces, so
                        // splitting leaves an empty second field. The offset skips that field so
                        // the indexes match per-core lines like "cpu0 123 ...".
                        if (ss[1].length() == 0) {
                            offset = 1;
                        }
                        // Field 4 after the name is the idle count. Fields 1 to 7 are summed as
                        // the total.
                        long idel = Long.parseLong(ss[offset + 4]);
                        long all0 = Long.parseLong(ss[offset + 1]) + Long.parseLong(ss[offset + 2])
                                + Long.parseLong(ss[offset + 3]) + Long.parseLong(ss[offset + 4])
                                + Long.parseLong(ss[offset + 5]) + Long.parseLong(ss[offset + 6])
                                + Long.parseLong(ss[offset + 7]);

                        TvLog.log("DevicesInfoReq", "ProcessUsed set idel:" + idel,
                                false);
                        TvLog.log("DevicesInfoReq", "ProcessUsed set all:" + all0,
                                false);
                        cpuInfo.idels.add(idel);
                        cpuInfo.alls.add(all0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the second sample into idelf and allf the same way, then derives usage per line index.
     * It must follow cacheCpuProcessUsed on the same CpuInfo so the two sets of lists line up.
     */
    static void getCpuProcessUsed(String all) {
        TvLog.log("DevicesInfoReq", "readCpuProcessUsed:" + all,
                false);
        try {
            String[] alls = all.split("\n");
            if (alls != null) {
                for (String line : alls) {
                    if (line.startsWith("cpu")) {
                        int offset = 0;
                        String[] ss = line.split(" ");
                        if (ss[1].length() == 0) {
                            offset = 1;
                        }
                        long idel = Long.parseLong(ss[offset + 4]);
                        long all0 = Long.parseLong(ss[offset + 1]) + Long.parseLong(ss[offset + 2])
                                + Long.parseLong(ss[offset + 3]) + Long.parseLong(ss[offset + 4])
                                + Long.parseLong(ss[offset + 5]) + Long.parseLong(ss[offset + 6])
                                + Long.parseLong(ss[offset + 7]);

                        TvLog.log("DevicesInfoReq", "ProcessUsed set idel:" + idel,
                                false);
                        TvLog.log("DevicesInfoReq", "ProcessUsed set all:" + all0,
                                false);
                        cpuInfo.idelf.add(idel);
                        cpuInfo.allf.add(all0);
                    }
                }
            }

            // 因为有空闲值 和 总时间 所以CPU计算方法为 (总时间-空闲时间)/总时间=CPU使用占比
            for (int i = 0; i <= cpuInfo.processCount; i++) {
                // Runs processCount+1 times, covering the aggregate at index 0 and each core after
                // it. Example: the total grows from 1000 to 1500 and idle from 800 to 1100, so
                // _all=500 and _ilds=300, giving (500-300)/500 = 0.4, stored as 40.
                long _all = (cpuInfo.allf.get(i) - cpuInfo.alls.get(i));
                long _ilds = (cpuInfo.idelf.get(i) - cpuInfo.idels.get(i));
                float _use = (_all - _ilds) / (float) _all;
                TvLog.log("DevicesInfoReq", "getCpuProcessUsed all:" + _all + " used:" + _ilds + " u:" + _use,
                        false);
                // The int cast truncates, so 0.409 is stored as 40.
                cpuInfo.processUsed.add((int) (_use * 100));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CpuInfoReadListener {
        void onCpuInfoReady(CpuInfo cpuInfo);
    }

    /**
     * Returns at once. The sampling and the listener call happen on a new thread, roughly five
     * seconds later.
     */
    public static void readCpuInfo(final CpuInfoReadListener l) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Later calls see a non-null cpuInfo and end without calling the listener.
                    if (cpuInfo == null) {
                        cpuInfo = new CpuInfo();

                        // cpu频率
                        String p = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
                        String all = readInfo(p);
                        // When the frequency file is missing or empty, processHz stays 0.
                        if (!TextUtils.isEmpty(all)) {
                            cpuInfo.processHz = Long.parseLong(all.trim());
                        }

                        // cpu信息
                        all = readInfo("/proc/cpuinfo");
                        cpuInfo.type = readCpuType(all);

                        // 核数
                        all = readInfo("/proc/stat");
                        cpuInfo.processCount = readCpuProcess(all);
                        cacheCpuProcessUsed(all);
                        TvLog.log("DevicesInfoReq", "readCpuInfo:" + cpuInfo,
                                false);

                        // The five-second gap between the two /proc/stat reads is the window the
                        // usage percentages cover.
                        Thread.sleep(5000);
                        all = readInfo("/proc/stat");
                        getCpuProcessUsed(all);
                        // The listener runs on this worker thread, not on the UI thread.
                        if (l != null) {
                            l.onCpuInfoReady(cpuInfo);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TvLog.log("DevicesInfoReq", "readCpuInfo err:" + e.toString(),
                            false);
                }
            }
        });
        thread.start();
    }
}
