/*
 * Stores and reads ints and strings in a single private SharedPreferences file, so the keys used
 * by callers such as "count_request_per" and "mem_con_code" share one namespace. Each call looks
 * the file up again.
 */
package mygame.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreUtil {
    private static final String PREFF_FILE = "PREFF_FILE";

    public static int getInt(Context ctx, String key, int def) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        return pre.getInt(key, def);
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        SharedPreferences.Editor editor = pre.edit() ;
        editor.putInt(key, value) ;
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        editor.apply();
    }

    public static String getString(Context ctx, String key, String def) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        return pre.getString(key, def) ;
    }

    public static void setString(Context ctx, String key, String value) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
