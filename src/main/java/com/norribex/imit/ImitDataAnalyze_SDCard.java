package com.norribex.imit;

/**
 * F6 (RCD) results held across frames. During an RCD_D sequence the meter measures the six trip
 * times one after another; each measured time is kept here, so earlier results stay on screen
 * while the meter reports later steps. MeterIMitActivity shows a non-empty entry instead of the
 * frame's own value and clears them all (initData) on a new test, function or sub-function.
 */
public class ImitDataAnalyze_SDCard {

    public static String data1 = "", data2 = "", data3 = "", data4 = "", data5 = "", data6 = "";

    public static void initData() {
        data1 = data2 = data3 = data4 = data5 = data6 = "";
    }

    /** Keeps result n (1..6). */
    static void keep(int n, String value) {
        switch (n) {
            case 1: data1 = value; break;
            case 2: data2 = value; break;
            case 3: data3 = value; break;
            case 4: data4 = value; break;
            case 5: data5 = value; break;
            case 6: data6 = value; break;
        }
    }

    /** Result n (1..6) as held, "" when none. */
    static String held(int n) {
        String[] all = {data1, data2, data3, data4, data5, data6};
        return all[n - 1];
    }
}
