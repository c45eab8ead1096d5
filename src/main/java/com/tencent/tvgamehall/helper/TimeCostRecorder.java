/*
 * Static tally of call counts and summed durations in ten numbered slots. It logs the per-slot
 * counts and the differences between the averages of neighbouring slots, then resets every slot.
 */
package com.tencent.tvgamehall.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TimeCostRecorder {
    static long[] timeRecorde = new long[10];
    static int[] countRecorde = new int[10];
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * i must be 0 to 9 or the array access throws; time is added as given, so any unit works if
     * used consistently.
     */
    public static void addRecorde(int i, long time){
        countRecorde[i]++;
        timeRecorde[i] += time;
    }

    public static void printRecorde(){
        String count_str = "count,";
        for(int i=0;i<10;++i){
            count_str += (" " + i + ":" + countRecorde[i]);
        }
        Log.d("TimeCostRecorder", count_str);
        String time_str = "time,";
        for(int i=0;i<9;++i){
            int count_1 = countRecorde[i];
            int count_2 = countRecorde[i+1];
            if(count_1>0 && count_2>0) {
                // Each total is divided as an integer before subtracting: slot 0 with 300 over 3
                // calls and slot 1 with 500 over 2 give 250 - 100 = 150.
                float time = (timeRecorde[i + 1] / count_2) - timeRecorde[i] / count_1;
                time_str += (" " + i + ":" + time);
            }
        }
        Log.d("TimeCostRecorder", time_str);
        timeRecorde = new long[10];
        countRecorde = new int[10];
    }

    /**
     * Posts the runnable to the main looper 100 times, in 200 ms steps from 200 to 20000 ms.
     */
    public static void test(final Runnable runnable){
        int i = 1;
        while (true){
            if(i>100){
                break;
            }
            handler.postDelayed(runnable, 200*i);
            i++;
        }
    }
}
