/*
 * Both methods open the same private preferences file, "MyPref", so values saved through the
 * editor are read back through getSharedPref.
 */
package com.valrerex.openupapp.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Each call returns a new editor, and nothing is saved until the caller calls apply() or
     * commit() on it.
     */
    public static SharedPreferences.Editor getSharedPrefEditor(Context context) {
        SharedPreferences pref = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return pref.edit();
    }

    public static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

}
