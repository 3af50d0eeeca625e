/*
 * Builds a short fraction string for counts over a duration. The seconds are rounded, then reduced
 * with a recursive Euclidean GCD. For ten seconds or fewer the reduced fraction is returned
 * directly; otherwise the rate is rounded to one decimal and matched to a small denominator.
 */
package com.brarerex;

import java.math.BigDecimal;

class RecordRateUtil {
    public static String getRate(int counts, float script_time, int extraSec) {
        //四舍五入取整
        BigDecimal decimal = new BigDecimal(script_time);
        BigDecimal bigDecimal = decimal.setScale(0, BigDecimal.ROUND_HALF_UP);
        int sec = bigDecimal.intValue();
        sec = sec + extraSec;
        // No rate can be given for zero seconds, and greatestCommonDivisor would divide by zero.
        if (sec == 0) {
            return "";
        }
        // For example, 60 counts over 29.6 s gives sec 30 and div 30, so the result is "2/1".
        int div = greatestCommonDivisor(counts, sec);
        if (div > 1) {
            counts = counts / div;
            sec = sec / div;
        }
        if (sec <= 10) {
            return counts + "/" + sec;
        }
        //保留一位小数
        float fl = counts / (float) sec;
        BigDecimal flDecimal = new BigDecimal(fl);
        BigDecimal flbigDecimal = flDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        fl = flbigDecimal.floatValue();
        float o = 1;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/1";
        }
        o = 2;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/2";
        }
        o = 4;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/4";
        }
        o = 5;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/5";
        }
        o = 6;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/6";
        }
        o = 8;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/8";
        }
        o = 10;
        if ((int) (fl * o) == fl * o) {
            return (int) (fl * o) + "/10";
        }
        return "";
    }

    // 递归方式:(将辗转相除法中的余数作为除数，递归函数) 求出最大公约数
    private static int greatestCommonDivisor(int m, int n) {
        // A zero m returns n, so zero counts always reduce to "0/1".
        if (m % n == 0) {
            return n;
        } else {
            return greatestCommonDivisor(n, m % n);
        }
    }
}
