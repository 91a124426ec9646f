/*
 * Checks GameUtil's device helpers on Robolectric: vibration amplitude limits, notifications
 * posted at once or through an alarm and NotiBrcv, the icon fallback, the review flow and storing
 * Unity's country code. Alarms are fired by sending their PendingIntents by hand, and idle then
 * lets the broadcast be handled.
 */
package mygame.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.vibrator.StepSegment;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.List;

import mygame.plugin.GameTest;

public class GameUtilTest extends GameTest {
    @Before
    public void setUp() {
        startGame();
    }

    /** The amplitude, 1 to 255, of the last vibration. */
    static class LastVibration extends ShadowVibrator {
        static int amplitude() {
            return Math.round(((StepSegment) vibrationEffectSegments.get(0)).getAmplitude() * 255);
        }
    }

    @Test
    public void vibrateClampsTheAmplitudeAndRepeatsWhenNegative() {
        // Amplitudes below 1 become 1 and amplitudes above 255 become 255, so 0 and 300 read back
        // as 1 and 255.
        GameUtil.vibrate(act, 120, 200);
        assertEquals(120, LastVibration.amplitude());
        GameUtil.vibrate(act, 0, 200);
        assertEquals(1, LastVibration.amplitude());
        GameUtil.vibrate(act, 300, 200);
        assertEquals(255, LastVibration.amplitude());
        // With -5 the vibration uses amplitude 1. The last vibration is unchanged at 269 ms and
        // reads 100 at 270 ms, so a further vibration starts 270 ms later.
        GameUtil.vibrate(act, -5, 200);
        assertEquals(1, LastVibration.amplitude());
        shadowOf(act.getMainLooper()).idleFor(Duration.ofMillis(269));
        assertEquals(1, LastVibration.amplitude());
        shadowOf(act.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(100, LastVibration.amplitude());
    }

    @Test
    public void notificationsPostNowOrThroughTheAlarm() throws Exception {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        GameUtil.notifyApp(act, 0, "Poggy", "Come back", "app_icon");
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Poggy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The icon name is looked up as a mipmap in the app's package; a result of 0 would mean
        // there is no such resource.
        int icon = act.getResources().getIdentifier("app_icon", "mipmap", act.getPackageName());
        assertTrue(icon > 0);
        assertEquals(icon, n.getSmallIcon().getResId());
        // Tapping the notification opens UnityPlayerActivity.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A delay of 60 posts nothing now and sets one alarm about 60000 ms ahead; the range
        // allows for the time spent since the call.
        GameUtil.notifyApp(act, 60, "Poggy", "Your chest is ready", "app_icon");
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        long ahead = alarms.get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 59000 && ahead <= 60000);
        alarms.get(0).operation.send();
        idle();
        posted = shadowOf(nm).getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(p -> "Your chest is ready".equals(p.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
                && p.getSmallIcon().getResId() == icon));
    }

    @Test
    public void notificationsKeepApartAndFallBackToTheAppIcon() throws Exception {
        NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        // An icon name with no matching mipmap falls back to the application's own icon.
        GameUtil.notifyApp(act, 0, "Poggy", "No such icon", "no_such_icon");
        assertEquals(act.getApplicationInfo().icon, shadowOf(nm).getAllNotifications().get(0).getSmallIcon().getResId());

        // Five alarms with the same delay, once all are fired, give five more notifications, so
        // none replaces another or the first one.
        for (int i = 0; i < 5; i++) {
            GameUtil.notifyApp(act, 60, "Poggy", "Gift " + i, "app_icon");
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) act.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            alarm.operation.send();
        }
        idle();
        assertEquals(6, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void appReviewLaunchesTheReviewFlow() {
        GameUtil.appReview(act);
        idle();
        assertTrue(logs("mysdk").contains("launchReview complete"));
    }

    @Test
    public void countryCodeFromUnityIsStored() {
        GameUtil.saveCountryCodeFromUnity(act, "vn");
        // A null code leaves the stored vn in PREFF_FILE untouched.
        GameUtil.saveCountryCodeFromUnity(act, null);
        assertEquals("vn", act.getSharedPreferences("PREFF_FILE", Context.MODE_PRIVATE).getString("mem_con_code", ""));
    }
}
