package com.zalritor.utils;

public final class StringUtils {

    public static int str2int(String s) {
        return MsStringUtils.str2int(s);
    }
}
