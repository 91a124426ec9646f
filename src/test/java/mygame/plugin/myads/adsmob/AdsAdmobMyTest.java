/*
 * Checks AdsAdmobMy against the ads SDK as Robolectric runs it. Banners load, take their place,
 * hide, switch ad units and reuse cached views. Interstitial and rewarded ads load, show once and
 * report in order, bad ids fail through the callbacks, and test device ids reach MobileAds. Each
 * test asserts on calls, where the recording proxy stores callback names, so the exact order of
 * callbacks is part of what is checked.
 */
package mygame.plugin.myads.adsmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import mygame.plugin.GameTest;

public class AdsAdmobMyTest extends GameTest {
    AdsAdmobMy ads;

    @Before
    public void setUp() {
        startGame();
        ads = new AdsAdmobMy(act, recording(IFAdsAdmobMy.class));
    }

    /**
     * Reads one RelativeLayout rule of the current banner view; 0 means the rule is not set, and
     * RelativeLayout.TRUE means it is.
     */
    int rule(int verb) {
        return ((RelativeLayout.LayoutParams) ads.BNView.getLayoutParams()).getRule(verb);
    }

    @Test
    public void bannerLoadsAtBottomCentredAndReportsClicks() {
        ads.showBanner(AD_ID, 1, false, 0f);
        idle();
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression"), calls);
        assertTrue(ads.BNView.getParent() instanceof RelativeLayout);
        assertEquals(View.VISIBLE, ads.BNView.getVisibility());
        // With false as the third argument the banner is 320 wide; with true, as in the next test,
        // it is 728.
        assertEquals(320, ads.BNView.getAdSize().getWidth());
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.CENTER_HORIZONTAL));
        calls.clear();
        ads.BNView.performClick();
        // A click yields click, open and close in that order, and nothing else.
        assertEquals(Arrays.asList("onBannerClick", "onBannerOpen", "onBannerClose"), calls);
    }

    @Test
    public void bannerMovesHidesAndReusesItsView() {
        ads.showBanner(AD_ID, 1, true, 0f);
        idle();
        View first = ads.BNView;
        assertEquals(728, ads.BNView.getAdSize().getWidth());
        ads.setBannerPos(0, 0.5f);
        idle();
        assertEquals(RelativeLayout.TRUE, rule(RelativeLayout.ALIGN_PARENT_TOP));
        assertEquals(0, rule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(0, rule(RelativeLayout.CENTER_HORIZONTAL));
        DisplayMetrics m = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getRealMetrics(m);
        // Centres the 728-wide banner, then shifts it by half of 0.5 times the screen width. With
        // widthPixels 1080 and density 1.0 that is (1080 − 728)/2 + 0.5·1080/2 = 176 + 270 = 446.
        int margin = (int) ((m.widthPixels - 728 * m.density) / 2.0f + 0.5f * m.widthPixels / 2.0f);
        assertEquals(margin, ((RelativeLayout.LayoutParams) ads.BNView.getLayoutParams()).leftMargin);

        // A hide asked while the next banner loads keeps it hidden once loaded.
        ads.showBanner("ca-app-pub-1234567890123456/2222222222", 1, false, 0f);
        // The hide comes before idle, so it lands while the second banner is still loading; after
        // the load, both the view and its parent stay INVISIBLE.
        ads.hideBanner();
        idle();
        assertEquals(2, calls.stream().filter("onBannerLoaded"::equals).count());
        assertEquals(View.INVISIBLE, ads.BNView.getVisibility());
        assertEquals(View.INVISIBLE, ((View) ads.BNView.getParent()).getVisibility());

        ads.showBanner(AD_ID, 1, true, 0f);
        idle();
        // Coming back to the first id reuses the view already loaded for it, makes it visible
        // again, and gives no new onBannerLoaded.
        assertSame(first, ads.BNView);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(2, calls.stream().filter("onBannerLoaded"::equals).count());
    }

    @Test
    public void bannerSwitchedWhileLoadingEndsOnTheLastIdAndKeepsEarlierLoads() {
        String second = "ca-app-pub-1234567890123456/2222222222", third = "ca-app-pub-1234567890123456/3333333333";
        ads.showBanner(AD_ID, 1, false, 0f);
        ads.showBanner(second, 1, false, 0f);
        // Two quick requests yield a single loaded-and-impression pair, and the view ends on the
        // second id.
        idle();
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerImpression"), calls);
        assertEquals(second, ads.BNView.getAdUnitId());
        assertEquals(View.VISIBLE, ads.BNView.getVisibility());

        // A cached banner shown while another loads: that load still lands, in the cache.
        ads.showBanner(third, 1, false, 0f);
        // The third id is still loading when second and then AD_ID are shown from the cache.
        ads.showBanner(second, 1, false, 0f);
        ads.showBanner(AD_ID, 1, false, 0f);
        idle();
        // mapBannerECPM holds the third banner once its load lands, kept INVISIBLE because another
        // banner is on screen.
        View loaded = ads.mapBannerECPM.get(third);
        assertEquals(View.INVISIBLE, loaded.getVisibility());
        ads.showBanner(third, 1, false, 0f);
        idle();
        assertSame(loaded, ads.BNView);
        assertEquals(View.VISIBLE, loaded.getVisibility());
    }

    @Test
    public void bannerReportsIdsItCannotLoad() {
        // An id as short as "ab" fails at once with "No ads id". An unknown but longer id fails in
        // the SDK with a "Code" message, and BNView stays null.
        ads.showBanner("ab", 1, false, 0f);
        idle();
        assertEquals(Arrays.asList("onBannerLoadFail:No ads id"), calls);
        ads.showBanner("not-an-ad-unit", 1, false, 0f);
        idle();
        assertEquals(2, calls.size());
        assertTrue(calls.get(1), calls.get(1).startsWith("onBannerLoadFail:Code"));
        assertEquals(null, ads.BNView);
    }

    @Test
    public void interstitialLoadsShowsAndDismisses() throws Exception {
        ads.loadFull("not-an-ad-unit");
        idle();
        assertTrue(calls.get(0).startsWith("onFullLoadFail:Code"));
        assertFalse(ads.showFull());
        calls.clear();
        ads.loadFull(AD_ID);
        idle();
        // A second loadFull while one ad is ready gives no further onFullLoaded.
        ads.loadFull(AD_ID);
        idle();
        assertEquals(Arrays.asList("onFullLoaded"), calls);
        assertTrue(ads.showFull());
        // An interstitial shows once; the second showFull returns false until a new load.
        assertFalse(ads.showFull());
        waitFor("onFullDismissed");
        assertEquals(Arrays.asList("onFullLoaded", "onFullShowed", "onFullImpresstion", "onFullDismissed"), calls);
    }

    @Test
    public void rewardedLoadsShowsAndRewards() {
        // showGift is false before anything has loaded.
        assertFalse(ads.showGift());
        ads.loadGift("not-an-ad-unit");
        idle();
        assertTrue(calls.get(0).startsWith("onGiftLoadFail:Code"));
        calls.clear();
        ads.loadGift(AD_ID);
        idle();
        assertTrue(ads.showGift());
        idle();
        assertEquals(Arrays.asList("onGiftLoaded", "onGiftShowed", "onGiftImpresstion", "onGiftReward", "onGiftDismissed"), calls);
    }

    @Test
    public void testDevicesReachTheAdsSdk() {
        ads.addTestDevice("id1,id2");
        // null is accepted and leaves the registered list as it was.
        ads.addTestDevice(null);
        assertEquals(Arrays.asList("id1", "id2"), MobileAds.getRequestConfiguration().getTestDeviceIds());
    }
}
