package com.zalritor.utils;

public final class MsStringUtils {

    /** The number in s; 0 for null, empty or bad input. A decimal is cut to its integer part. */
    public static int str2int(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return (int) str2double(s);
        }
    }

    /** The number in s; 0.0 for null, empty or bad input. */
    public static double str2double(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String join(Object[] a, String sep) {
        StringBuilder sb = new StringBuilder();
        if (a != null) {
            for (int i = 0; i < a.length; i++) {
                if (i > 0) {
                    sb.append(sep);
                }
                sb.append(String.valueOf(a[i]));
            }
        }
        return sb.toString();
    }
}
