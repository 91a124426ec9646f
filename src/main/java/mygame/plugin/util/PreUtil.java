package mygame.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes go to the private preferences file PREFF_FILE, not to the default preferences.
 */
public class PreUtil {
    private static final String PREFF_FILE = "PREFF_FILE";

    public static int getInt(Context ctx, String key, int def) {
        int value = 0 ;
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        SharedPreferences pGP = PreferenceManager.getDefaultSharedPreferences(ctx);
        value = pre.getInt(key, def);
        return value;
    }

    public static void setInt(Context ctx, String key, int value) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        SharedPreferences.Editor editor = pre.edit() ;
        editor.putInt(key, value) ;
        // apply() writes asynchronously, but a getInt made right after already sees the new value
        // in memory.
        editor.apply();
    }

    public static String getString(Context ctx, String key, String def) {
        String value = "";
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE) ;
        value = pre.getString(key, def) ;
        return value;
    }

    public static void setString(Context ctx, String key, String value) {
        SharedPreferences pre = ctx.getSharedPreferences(PREFF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
