package com.zalritor.utils;

import android.content.Context;
import android.widget.Toast;

public final class NotificationsUtil {

    public static void ToastMessage(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }
}
