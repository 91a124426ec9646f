/*
 * Checks when the app-open ad is fetched, shown or handed to Unity, as driven by the cf_adopen_*
 * preferences and the launch count count_game_open. fetched counts successful fetches in the mysdk
 * log. SHOWN is the Unity message these tests read as an ad having been shown, and ASK_UNITY is
 * the request for Unity to show one. foreground moves the activity through pause, stop, restart
 * and resume, which these tests use as the app returning.
 */
package mygame.plugin.openad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;

import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import mygame.plugin.GameTest;
import mygame.plugin.util.GameUtil;
import mygame.plugin.util.PreUtil;

public class AppOpenManagerTest extends GameTest {
    static final String SHOWN = "MyAdsHelperBridge.onShowOpenNative(onAdClose)";
    static final String ASK_UNITY = "MyAdsHelperBridge.showOpenAds(showOpenAds open)";

    static long fetched() {
        return logs("mysdk").stream().filter(m -> m.endsWith("open ad fetchAd ok")).count();
    }

    int pref(String key) {
        return PreUtil.getInt(act, key, -1);
    }

    @Test
    public void appOpenAdShowsFromShowAtOnAndWaitsTheDelay() {
        startGame();
        // Defaults from assets at the first launch: type 0, showAt 2, first 1, delay 30 and a
        // launch count of 1, with nothing fetched yet.
        assertEquals(Arrays.asList(0, 0, 2, 1, 30, 1), Arrays.asList(pref("cf_adopen_oren"), pref("cf_adopen_type"),
                pref("cf_adopen_at"), pref("cf_adopen_first"), pref("cf_adopen_del"), pref("count_game_open")));
        assertEquals("ca-app-pub-1234567890123456/1234567890", PreUtil.getString(act, "cf_adopen_id", ""));
        assertEquals(0, fetched());

        // Raising the count to showAt makes the next return fetch an ad without showing it. The
        // return after that shows it and fetches the next, and a third return, inside the delay of
        // 30, shows nothing new.
        PreUtil.setInt(act, "count_game_open", 2); // a later launch
        foreground();
        assertEquals(1, fetched());
        assertEquals(Collections.emptyList(), logs("Unity"));
        foreground();
        assertEquals(Arrays.asList(SHOWN), logs("Unity"));
        assertEquals(2, fetched());
        foreground();
        assertEquals(Arrays.asList(SHOWN), logs("Unity"));
    }

    @Test
    public void appOpenAdThatFailsToShowIsReplaced() throws Exception {
        startGame();
        PreUtil.setInt(act, "count_game_open", 2);
        foreground();
        Field ad = AppOpenManager.class.getDeclaredField("appOpenAd");
        ad.setAccessible(true);
        ((AppOpenAd) ad.get(AppOpenManager.Instance)).show(act); // used up, so it can't show again
        idle();
        foreground();
        foreground();
        assertEquals(Collections.emptyList(), logs("Unity"));
        assertEquals(2, fetched());
    }

    @Test
    public void firstOpenIsSkippedWhenConfigured() {
        // Configured before the first launch with first set to 0, the launch shows nothing but
        // still fetches once.
        AppOpenManager.setCfAdOpen(RuntimeEnvironment.getApplication(), 2, 1, 0, 0, AD_ID);
        startGame();
        assertEquals(Collections.emptyList(), logs("Unity"));
        assertEquals(1, fetched());
    }

    @Test
    public void typesOneAndTwoAskUnity() {
        // Type 2 sends showOpenAdsRe at the first launch and type 1 sends showOpenAds on a return;
        // in both cases the ad is handed to Unity.
        AppOpenManager.setCfAdOpen(RuntimeEnvironment.getApplication(), 2, 1, 1, 30, AD_ID);
        startGame();
        assertEquals(Arrays.asList("MyAdsHelperBridge.showOpenAdsRe(showOpenAds open re)"), logs("Unity"));
        AppOpenManager.setCfAdOpen(act, 1, 1, 1, 30, AD_ID);
        foreground();
        assertEquals(ASK_UNITY, logs("Unity").get(1));
    }

    @Test
    public void configAppOpenAdStoresAndShowAppOpenAdAppliesIt() {
        startGame();
        String assetId = PreUtil.getString(act, "cf_adopen_id", "");
        // The id "short" is not stored, so the id from assets stays, while the four numbers are
        // stored.
        GameUtil.configAppOpenAd(act, 1, 1, 0, 5, "short");
        assertEquals(Arrays.asList(1, 1, 0, 5), Arrays.asList(pref("cf_adopen_type"), pref("cf_adopen_at"),
                pref("cf_adopen_first"), pref("cf_adopen_del")));
        assertEquals(assetId, PreUtil.getString(act, "cf_adopen_id", ""));
        GameUtil.showAppOpenAd();
        assertEquals(Arrays.asList(ASK_UNITY), logs("Unity"));

        GameUtil.configAppOpenAd(act, 0, 1, 1, 30, AD_ID);
        assertEquals(AD_ID, PreUtil.getString(act, "cf_adopen_id", ""));
        // Across two calls with idle between, type 0 adds exactly one SHOWN after the earlier
        // ASK_UNITY.
        GameUtil.showAppOpenAd();
        idle();
        GameUtil.showAppOpenAd();
        idle();
        assertEquals(Arrays.asList(ASK_UNITY, SHOWN), logs("Unity"));
    }

    @Test
    public void consentFormShowsOnceAndSendsTheTcString() {
        startGame();
        GameUtil.ShowconsentCMP(act, false);
        idle();
        assertEquals(Collections.emptyList(), logs("Unity"));
        GameUtil.ShowconsentCMP(act, true);
        idle();
        // The TC string is read from the default preferences under the IAB TCF key, and it must be
        // the same string Unity was sent.
        String tc = PreferenceManager.getDefaultSharedPreferences(act).getString("IABTCF_TCString", "");
        assertFalse(tc.isEmpty());
        assertEquals(Arrays.asList("MyAdsHelperBridge.AndroidCBOnShowCMP()", "MyAdsHelperBridge.AndroidCBCMP(" + tc + ")"),
                logs("Unity"));
        // A third call sends nothing more, so the form is shown only once here.
        GameUtil.ShowconsentCMP(act, true);
        idle();
        assertEquals(2, logs("Unity").size());
    }
}
