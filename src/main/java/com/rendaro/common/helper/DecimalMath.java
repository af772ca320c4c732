/*
 * Thin static wrappers over BigDecimal subtraction and comparison.
 */
package com.rendaro.common.helper;

import android.support.annotation.NonNull;

import java.math.BigDecimal;

public class DecimalMath {

    @NonNull
    public static BigDecimal subtract(@NonNull BigDecimal minuend, @NonNull BigDecimal subtrahend) {
        return minuend.subtract(subtrahend);
    }

    /**
     * Uses compareTo, which ignores scale, so 2.0 and 2.00 count as equal here, unlike with
     * BigDecimal.equals.
     */
    public static boolean isGreaterThan(@NonNull BigDecimal decimalNum, @NonNull BigDecimal target) {
        return decimalNum.compareTo(target) > 0;
    }

    public static boolean isGreaterOrEqual(@NonNull BigDecimal decimalNum, @NonNull BigDecimal target) {
        return decimalNum.compareTo(target) >= 0;
    }

    public static boolean isLessThan(@NonNull BigDecimal decimalNum, @NonNull BigDecimal target) {
        return decimalNum.compareTo(target) < 0;
    }

}
