/*
 * Static helpers called from the game side: device vibration, saving a country code, forwarding
 * app open ad and consent calls to AppOpenManager, the Play in-app review flow, and local
 * notifications. A notification is posted at once through notifyApp, or scheduled with
 * AlarmManager as a broadcast to NotiBrcv that carries the same title, text, activity class name
 * and icon name as extras.
 */
package mygame.plugin.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.util.Random;

import mygame.plugin.openad.AppOpenManager;

public class GameUtil {
    // A negative vi_level vibrates a second time after the first one ends.
    public static void vibrate(Activity act,int vi_level, int vi_duration) {
        try
        {
            final Vibrator v = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // The repeat is posted for vi_duration + 70 ms, which leaves a 70 ms gap, at a
                // fixed amplitude of 100. Example: with a duration of 200 the second vibration
                // starts 270 ms after the first.
                if(vi_level < 0) {
                    Handler handler = new Handler(act.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    v.vibrate(VibrationEffect.createOneShot(vi_duration, 100));
                                }
                            }, vi_duration + 70);
                }
                // createOneShot takes an amplitude from 1 to 255 here, so values outside that
                // range are clamped. A negative level such as -5 makes the first vibration run at
                // amplitude 1.
                if (vi_level < 1)
                    vi_level = 1;
                else if (vi_level > 255)
                    vi_level = 255;

                v.vibrate(VibrationEffect.createOneShot(vi_duration, vi_level));
            }
            else {
                // Before API 26 there is no amplitude, so vi_level only decides whether a second
                // vibration follows.
                v.vibrate(vi_duration);
                if(vi_level < 0) {
                    Handler handler = new Handler(act.getMainLooper());
                    handler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    v.vibrate(vi_duration);
                                }
                            }, vi_duration + 70);
                }
            }
        }
        catch(final Exception ex)
        {
        }
    }



    /**
     * Stored under "mem_con_code" in the PreUtil preferences file. A null activity or code is
     * ignored.
     */
    public static void saveCountryCodeFromUnity(Activity act,String country_code) {
        if(act != null && country_code != null)
            PreUtil.setString(act,"mem_con_code", country_code);
    }

    public static void configAppOpenAd(Activity activity, int type_show, int show_at, int show_first, int delay, String adId) {
        AppOpenManager.setCfAdOpen(activity,type_show,show_at,show_first,delay, adId);
    }

    /**
     * Does nothing when no AppOpenManager instance exists, and swallows any exception from it.
     */
    public static void showAppOpenAd() {
        try{
            if(AppOpenManager.Instance != null)
            {
                AppOpenManager.Instance.onStart();
            }
        }
        catch(Exception ex){

        }

    }

    /**
     * requestReviewFlow runs asynchronously. The review is launched only when it succeeds, and a
     * failure is only logged.
     */
    public static void appReview(Activity act) {
        Log.d("mysdk","call android appReview");
        ReviewManager manager = ReviewManagerFactory.create(act);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                Log.d("mysdk","call android appReview Successful");

                ReviewInfo reviewInfo = task.getResult();
                launchReview(act,manager,reviewInfo);

            } else {
                Log.d("mysdk","call android appReview problem");
            }
        });
    }
    private static void launchReview(Activity act, ReviewManager manager, ReviewInfo reviewInfo){
        Log.d("mysdk","launchReview");

        Task<Void> flow = manager.launchReviewFlow(act,reviewInfo);
        flow.addOnCompleteListener(task -> {
            // The flow has finished.
            Log.d("mysdk","launchReview complete");
        });
    }


    /**
     * A delay of 0 or less posts the notification now; otherwise an alarm is set. In both cases
     * the calling activity's class name goes along, so tapping the notification reopens that
     * activity.
     */
    public static void notifyApp(Activity act,long delaySecond,String title,String content,String iconName){
        if(delaySecond <= 0){
            Log.d("mysdk","GameUtil: notifyApp now");

            String AcName = act.getClass().getName();
            notifyApp(act,title,content,AcName,iconName);
        }
        else {
            Log.d("mysdk","GameUtil: notifyApp when="+delaySecond+", titlr="+title+", msg="+content);

            String AcName = act.getClass().getName();
            createAlarm4Noti(act,delaySecond,title,content,AcName,iconName);
        }
    }

    public static void notifyApp(Context ctx,String title,String msg,String AcName,String IcName){
        try{
            NotificationManager notifyMgr = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // Must equal the ID created in setupChannel, or the notification has no channel on API
            // 26 and later.
            String CHANNEL_ID = "game_channel";
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                setupChannel(ctx,notifyMgr);
            }

            // An unknown class name throws here, and the catch below then skips the notification.
            Class<?> cls = Class.forName(AcName);
            Intent intent = new Intent(ctx, cls);
            // Request code 0 with the same activity Intent lets all notifications share one
            // PendingIntent, which is enough because they all open the same screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // A random ID keeps each notification from replacing an earlier one.
            int mId = new Random().nextInt();

            Notification.Builder builder = null;
            // getIdentifier returns 0 when the mipmap is not found; then the app's icon is the small
            // icon and the large icon is skipped.
            int iIconId = getResId(ctx,IcName, "mipmap");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                builder = new Notification.Builder(ctx, CHANNEL_ID)
                        .setSmallIcon(iIconId > 0 ? iIconId : ctx.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(msg);
            }
            else{
                builder = new Notification.Builder(ctx)
                        .setSmallIcon(iIconId > 0 ? iIconId : ctx.getApplicationInfo().icon)
                        .setContentTitle(title)
                        .setContentText(msg);
            }

            if(iIconId > 0){
                Bitmap bmap = BitmapFactory.decodeResource (ctx.getResources(), iIconId);
                builder.setLargeIcon(bmap);
            }

            Notification n = builder.build();

            if (pendingIntent != null)
                n.contentIntent = pendingIntent;

            // Auto-cancel removes the notification when it is tapped. The light and sound defaults
            // matter only before API 26; from then on the channel settings apply.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            n.defaults |= Notification.DEFAULT_LIGHTS;
            n.defaults |= Notification.DEFAULT_SOUND;

            notifyMgr.notify(mId, n);
        }
        catch (Exception ex){
            Log.e("mysdk","notifyApp ex="+ex.toString());
        }
    }
    /**
     * Called before every notification. Creating a channel with an existing ID does not make a
     * second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void setupChannel(Context ctx, NotificationManager notifyMgr) {
        String CHANNEL_ID = "game_channel";
        String CHANNEL_NAME ="GameNotyfy";
        String CHANNEL_DESC = "GameNotyfy";
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(CHANNEL_DESC);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(true);
        if (notifyMgr != null) {
            notifyMgr.createNotificationChannel(notificationChannel);
        }
    }

    static int idManager = 0;
    /**
     * Returns the resource ID, 0 if getIdentifier finds nothing, and -1 only if the lookup throws,
     * which is why callers test for > 0.
     */
    public static int getResId(Context ctx,String variableName, String resourceType) {
        int resId = -1;
        try
        {
            resId = ctx.getResources().getIdentifier(variableName, resourceType, ctx.getPackageName());
        }
        catch (Exception e )
        {
            e.printStackTrace();
        }
        return resId;
    }

    public static void createAlarm4Noti(Activity act,long delaySecond,String title,String content,String AcName,String ic)
    {
        try
        {
            AlarmManager alarmManager = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(act.getApplicationContext(), NotiBrcv.class);
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("AcName", AcName);
            intent.putExtra("IcName", ic);

            // A random request code gives each alarm its own PendingIntent, so scheduling another
            // notification does not replace a pending one. FLAG_IMMUTABLE keeps the extras as set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(act.getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_IMMUTABLE);
            // The trigger time is wall-clock milliseconds. Example: a delay of 3600 s fires
            // 3,600,000 ms from now, and RTC_WAKEUP wakes the device for it.
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis()+ delaySecond*1000,
                    pendingIntent);
        }
        catch (Exception ex)
        {
            Log.e("mysdk","createAlarm ex="+ex.toString());
        }
    }

    /**
     * Forwards to AppOpenManager and only logs a warning when no instance exists yet.
     */
    public static void ShowconsentCMP(Activity act, boolean isTest) {
        if(AppOpenManager.Instance != null)
        {
            AppOpenManager.Instance.ShowconsentCMP(act,isTest);
        }
        else
        {
            Log.w("mysdk","ShowconsentCMP AppOpenManager.Instance is null");
        }

    }
}
