/*
 * Each getPreUtils call builds a new wrapper, but Android hands back the same SharedPreferences
 * object for the same name within a process.
 */
package com.evralix.qianghongbao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds one named SharedPreferences file.
 */
public class PreUtils {

    private SharedPreferences mPreferences;

    private PreUtils(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreUtils getPreUtils(Context context, String name) {
        return new PreUtils(context, name);
    }

    public SharedPreferences sharedPreferences() {
        return mPreferences;
    }
}
