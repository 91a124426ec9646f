/*
 * Stand-in for Unity's UnityPlayer (the host engine): UnitySendMessage logs each message under
 * the tag "Unity", so a run can see what the plug-in tells the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String message) {
        Log.d("Unity", obj + "." + method + "(" + message + ")");
    }
}
