package com.tencent.tvgamehall.hall.util;

/**
 * The bars of a RangeBarChart: for each index, the top and the low value of its range. A new set
 * holds no bars.
 */
public class RangeBarDataSet {
    private final int[] tops = new int[0];
    private final int[] lows = new int[0];

    public int getSize() {
        return tops.length;
    }

    public int getIndexTopTemperature(int index) {
        return tops[index];
    }

    public int getIndexLowTemperature(int index) {
        return lows[index];
    }
}
