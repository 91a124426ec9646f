/*
 * Turns a delivered notification alarm back into a call to GameUtil.notifyApp, passing the title,
 * content, activity name and icon name from the intent's extras; an extra that is absent arrives
 * as null.
 */
package mygame.plugin.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm set by GameUtil.createAlarm4Noti and posts its notification.
 */
public class NotiBrcv extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("mysdk", "NotiBrcv onReceive");
        GameUtil.notifyApp(context, intent.getStringExtra("title"), intent.getStringExtra("content"),
                intent.getStringExtra("AcName"), intent.getStringExtra("IcName"));
    }
}
