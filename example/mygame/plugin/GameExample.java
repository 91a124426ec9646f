/*
 * Walks one Robolectric run through each plug-in feature in the order a game would use them. It
 * starts Unity's activity, drives AdsAdmobMy, MyAdsOpen, GameUtil and DeviceUtil, and prints one
 * line per step. Callbacks are dynamic proxies that print each call and record its method name in
 * calls, which waitFor polls when an answer arrives later. Each step first prints the messages
 * logged under the Unity tag since the previous step, so they appear under the step that caused
 * them. The main looper only moves when idle or waitFor advances it, which is why most calls are
 * followed by one of them.
 */
package mygame.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mygame.plugin.myads.adsmob.AdsAdmobMy;
import mygame.plugin.myads.adsmob.IFAdsAdmobMy;
import mygame.plugin.myopenads.IFMyAdsOpen;
import mygame.plugin.myopenads.MyAdsOpen;
import mygame.plugin.myopenads.MyOpenAdsAc;
import mygame.plugin.util.DeviceUtil;
import mygame.plugin.util.GameUtil;
import mygame.plugin.util.IFGetCountry;
import mygame.plugin.util.PreUtil;

/**
 * The start: does Unity's part. Robolectric, the Android host, has made the manifest's Application
 * (which made AppOpenManager); this starts the game's activity and calls each feature once, as the
 * game's C# scripts would, with callbacks that print what they receive.
 * Run: mvn -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    static final String AD_ID = "ca-app-pub-1234567890123456/1111111111";
    /**
     * Method names of every callback received. It is a copy-on-write list because some callbacks,
     * such as the advertising-id answer, arrive off the main thread while waitFor reads it.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * How many Unity-tag log entries printUnity has already printed. It only grows, so each
     * message is printed once.
     */
    int unitySeen = 0;

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume; idle() then runs whatever
        // that posted to the main looper.
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity act = game.get();
        idle();
        // The app-open settings are read back from preferences; a -1 or an empty id in this output
        // means the key was never written.
        step("app-open ad", "app-open config from assets: type=" + PreUtil.getInt(act, "cf_adopen_type", -1)
                + " showAt=" + PreUtil.getInt(act, "cf_adopen_at", -1) + " first=" + PreUtil.getInt(act, "cf_adopen_first", -1)
                + " delay=" + PreUtil.getInt(act, "cf_adopen_del", -1) + " id=" + PreUtil.getString(act, "cf_adopen_id", "")
                + " launches=" + PreUtil.getInt(act, "count_game_open", 0));

        // printing gives an IFAdsAdmobMy whose every callback is printed and recorded, so the
        // waits below can key on names such as onFullDismissed.
        AdsAdmobMy ads = new AdsAdmobMy(act, printing(IFAdsAdmobMy.class));
        step("banner", "showBanner");
        ads.showBanner(AD_ID, 1, false, 0f);
        idle();
        step("interstitial", "loadFull");
        ads.loadFull(AD_ID);
        idle();
        // showFull returns at once and the dismiss callback comes later, so waitFor polls for it
        // instead of relying on a fixed idle.
        step("interstitial", "showFull=" + ads.showFull());
        waitFor(() -> calls.contains("onFullDismissed"));
        step("rewarded", "loadGift");
        ads.loadGift(AD_ID);
        idle();
        step("rewarded", "showGift=" + ads.showGift());
        idle();
        // One comma-separated string carries several ids; the registered list printed next shows
        // them split apart.
        ads.addTestDevice("test-device-1,test-device-2");
        step("test devices", "registered " + MobileAds.getRequestConfiguration().getTestDeviceIds());
        ads.setLog(false);

        // The host reads local files on a background thread; here it runs in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MyAdsOpen open = new MyAdsOpen(act, printing(IFMyAdsOpen.class));
        String page = writePage(act, "playable1.html");
        step("playable ad", "load " + page);
        open.load(page, false);
        idle();
        open.onRenderOk(); // the page's script, which Robolectric's WebView does not run
        // A non-null model here means the rendered page is held ready for showing.
        step("playable ad", "cached=" + (open.getPlayableAds(page, false) != null));
        step("playable ad", "show=" + open.show(page, 1, 1));
        // show only asks for MyOpenAdsAc to start; launch builds that activity from the recorded
        // intent, because Robolectric does not start it on its own.
        MyOpenAdsAc ac = launch(act);
        ((ViewGroup) ((ViewGroup) ac.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        step("playable ad", "closed by its button, finishing=" + ac.isFinishing());
        String page2 = writePage(act, "playable2.html");
        step("playable ad", "loadAndShow " + page2);
        open.loadAndShow(page2, true, 0, 0);
        idle();
        open.onRenderOk();
        ac = launch(act);
        // Back also goes through close(), so the second page ends the same way without using the
        // button.
        ac.onBackPressed();
        step("playable ad", "closed by Back, finishing=" + ac.isFinishing());

        step("app-open ad", "configAppOpenAd(type 0, showAt 1, first 1, delay 0) and showAppOpenAd twice");
        // Two showAppOpenAd calls, each followed by idle, are what AppOpenManagerTest needs for
        // exactly one shown ad with these settings.
        GameUtil.configAppOpenAd(act, 0, 1, 1, 0, AD_ID);
        GameUtil.showAppOpenAd();
        idle();
        GameUtil.showAppOpenAd();
        idle();
        step("consent", "ShowconsentCMP(test)");
        // With false, AppOpenManagerTest expects nothing to be sent to Unity, so true is passed to
        // see the form's messages.
        GameUtil.ShowconsentCMP(act, true);
        idle();

        // The second argument is the amplitude; GameUtilTest shows it is kept within 1 to 255.
        GameUtil.vibrate(act, 120, 200);
        step("vibrate", "vibrating=" + shadowOf(act.getSystemService(Vibrator.class)).isVibrating());
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // A delay of 0 posts the notification at once; the 60 in the next call schedules it
        // through AlarmManager instead.
        GameUtil.notifyApp(act, 0, "Poggy", "Come back and play", "app_icon");
        step("notification", "posted now: " + nm.getActiveNotifications().length + " notification(s)");
        GameUtil.notifyApp(act, 60, "Poggy", "Your chest is ready", "app_icon");
        AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
        // Sending the alarm's PendingIntent directly delivers it to NotiBrcv without waiting about
        // 60 seconds; idle then lets the broadcast be handled.
        shadowOf(am).getScheduledAlarms().get(0).operation.send();
        idle();
        step("notification", "after the alarm fired: " + nm.getActiveNotifications().length + " notification(s)");
        GameUtil.appReview(act);
        idle();
        // The review flow gives no callback, so success is read from the "launchReview complete"
        // line in the mysdk log.
        step("review", "review flow launched=" + ShadowLog.getLogsForTag("mysdk").stream().anyMatch(l -> l.msg.equals("launchReview complete")));

        // Passing null ends the in-line executor set above, so DeviceUtil's async work below no
        // longer runs in line.
        ShadowPausedAsyncTask.overrideExecutor(null);
        DeviceUtil device = new DeviceUtil(act, printing(IFGetCountry.class));
        // With true, DeviceUtilTest shows the call can ask for location permission and return
        // before the country is known; the answer then arrives through ongetCountry.
        step("country", "getCountryCode=" + device.getCountryCode(true) + ", location permission asked");
        game.pause().resume(); // the permission dialog closes, unanswered
        step("language", "getLanguageCode=" + device.getLanguageCode());
        step("advertising id", "getAdsIdentify");
        // Clearing first makes waitFor wait for the advertising id's answer instead of matching an
        // earlier ongetCountry.
        calls.clear();
        device.getAdsIdentify();
        waitFor(() -> calls.contains("ongetCountry"));
        // Stores the code under mem_con_code; GameUtilTest shows that a later null does not
        // overwrite it.
        GameUtil.saveCountryCodeFromUnity(act, "vn");
        step("country from Unity", "mem_con_code=" + PreUtil.getString(act, "mem_con_code", ""));
    }

    /**
     * Prints the Unity messages from the previous step before naming this one, so each message
     * appears under the step that triggered it.
     */
    void step(String feature, String what) {
        printUnity();
        System.out.println(feature + ": " + what);
    }

    /** Prints what UnityPlayer.UnitySendMessage received since the last look. */
    void printUnity() {
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // ShadowLog keeps every entry for the whole run, so the index resumes where the previous
        // call stopped.
        for (; unitySeen < unity.size(); unitySeen++) {
            System.out.println("  Unity <- " + unity.get(unitySeen).msg);
        }
    }

    /** A callback of Unity's C# side: prints each call. */
    <T> T printing(Class<T> type) {
        // Every method of the proxy returns null, which fits these callback interfaces because
        // they declare only void methods; args is null for no-argument calls.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            System.out.println("  " + type.getSimpleName() + "." + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            calls.add(method.getName());
            return null;
        }));
    }

    /**
     * Writes a small page into the cache directory and returns its absolute path. That path is the
     * key MyAdsOpen loads, caches and shows by. The page's script calls CBLoadOk.onRenderOk, the
     * same signal the run sends by hand.
     */
    static String writePage(Context ctx, String name) throws Exception {
        File file = new File(ctx.getCacheDir(), name);
        try (FileWriter w = new FileWriter(file)) {
            w.write("<html><body style='background:#fc0'><h1>Tap to play</h1>"
                    + "<script>CBLoadOk.onRenderOk();</script></body></html>");
        }
        return file.getAbsolutePath();
    }

    /** The host starts the activity that the plug-in asked for. */
    static MyOpenAdsAc launch(UnityPlayerActivity act) {
        // getNextStartedActivity takes the intent off the queue, so each launch must follow
        // exactly one show or loadAndShow.
        Intent intent = shadowOf(act).getNextStartedActivity();
        return Robolectric.buildActivity(MyOpenAdsAc.class, intent).setup().get();
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows up to 200 rounds of 100 ms of looper time plus 10 ms of real sleep, for
        // background threads. It returns quietly when the rounds run out, so a missing callback
        // only shows in the printed output.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
    }
}
