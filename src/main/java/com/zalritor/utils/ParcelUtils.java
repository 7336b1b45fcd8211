package com.zalritor.utils;

import android.os.Parcel;

/** Strings in a Parcel, null included. */
public final class ParcelUtils {

    public static void writeStringToParcel(Parcel p, String s) {
        p.writeInt(s == null ? 0 : 1);
        if (s != null) {
            p.writeString(s);
        }
    }

    public static String readStringFromParcel(Parcel p) {
        return p.readInt() == 0 ? null : p.readString();
    }
}
