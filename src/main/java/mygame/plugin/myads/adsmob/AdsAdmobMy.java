/*
 * Wraps the Google Mobile Ads SDK for one activity and handles three kinds of ad: a banner placed
 * in an overlay layout, an interstitial ("full") ad and a rewarded ("gift") ad. Public calls
 * record the wanted state in fields and post the real work to a main-looper handler 10 ms later.
 * SDK callbacks then update those fields and report each event to the IFAdsAdmobMy callback.
 * Banners that finish loading are cached per ad unit id in mapBannerECPM, so asking again for a
 * cached id just shows that view. Full and gift ads are loaded first and shown later: a show
 * succeeds only after a load callback has set the loaded flag, and showing clears the flags so the
 * next load can start.
 */
package mygame.plugin.myads.adsmob;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdsAdmobMy {
    /**
     * Log tag used both by log() and by the cutout logging in checkSafeArea.
     */
    static final  String myTag = "mysdk";
    /**
     * When false, log() drops its messages; checkSafeArea logs through Log.d directly and ignores
     * this flag.
     */
    boolean _isLog = true;
    /**
     * Every load, show, click and reward path calls this directly with no null check, so it must
     * be non-null.
     */
    private IFAdsAdmobMy mCb;
    private Activity mActivity;

    //banner
    ViewGroup BNParentView;
    /**
     * The banner that is current, either loading or shown. It may also be a value in
     * mapBannerECPM, and that decides whether a replaced view is destroyed or kept.
     */
    AdView BNView;
    /**
     * BNIsShow holds the caller's last show or hide wish and is read when a load finishes;
     * BNIsLoading stops a second load while one is in flight.
     */
    boolean BNIsLoading = false, BNIsLoaded = false, BNIsShow=false;
    /**
     * Horizontal offset from centre in half-screen widths: 0 centres the banner, and 1 moves its
     * left edge right by half the screen width.
     */
    float BNDxCenter = 0;
    /**
     * Only 0 means top; every other value puts the banner at the bottom.
     */
    int BNPos = 0; // tren 0, duoi 1
    /**
     * Loaded banners keyed by ad unit id, one view per id. A newer loaded view for the same id
     * takes the slot.
     */
    HashMap<String, AdView> mapBannerECPM = new HashMap<String, AdView>();

    //full
    volatile boolean FullIsLoading = false, FullIsLoaded = false;
    /**
     * Set only by a successful load, and cleared by each new load or failed load. The volatile
     * flags above let loadFull and showFull see writes made on other threads.
     */
    InterstitialAd FullAd = null;

    //gift
    volatile boolean GiftIsLoading = false, GiftIsLoaded = false;
    /**
     * Follows the same rules as FullAd: set on a successful load, cleared on each new load or
     * failure.
     */
    RewardedAd GiftAd = null;

    /**
     * The handler is bound to the activity's main looper, so all posted ad work runs on the UI
     * thread. MobileAds.initialize gets an empty completion listener, so nothing waits for it to
     * finish.
     */
    public AdsAdmobMy(Activity activity, IFAdsAdmobMy cb){
        mActivity = activity;
        mCb = cb;
        mHandleAds = new Handler(mActivity.getMainLooper());
        MobileAds.initialize(mActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Only logs; the SDK was already initialised in the constructor.
     */
    public void Initialize(){
        log("Initialize");
    }

    public void setLog(boolean isLog){
        _isLog = isLog;
    }
    /**
     * Registers each entry of the comma-separated list as a test device with the Mobile Ads SDK;
     * null input is ignored.
     */
    public void addTestDevice(String devices){
        // Entries are used exactly as split, with no trimming. Each call builds a fresh
        // configuration, so earlier test ids are replaced, not added to.
        if (devices!= null){
            String[] listDe = devices.split(",");
            List<String> testIds = new ArrayList<String>();
            for (int i=0; i < listDe.length ; i ++){
                testIds.add(listDe[i]);
            }
            MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(testIds).build());
        }
    }

    private void log(String log)
    {
        if (_isLog)
            Log.d(myTag, "myadsmob: "+log);
    }

    // banner

    public void setBannerPos(int pos, float dxCenter) {
        // Nothing is loaded here, only BNIsShow, the position and the offset are recorded. With no
        // current banner, the posted showBanner just logs.
        log("setBannerPos pos="+pos+", dxCenter="+dxCenter);
        BNIsShow = true;
        BNPos = pos;
        BNDxCenter = dxCenter;
        mHandleAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        }, 10);
    }

    /**
     * Marks the banner as wanted and defers loadBanner by 10 ms on the main-looper handler; the
     * position and offset are stored first so the new view is laid out with them.
     */
    public void showBanner(String id, int pos, boolean isIpad, float dxCenter) {
        log("showBanner id="+id+", pos="+pos+", isIpad="+isIpad+", dxCenter="+dxCenter);
        BNIsShow = true;
        BNPos = pos;
        BNDxCenter = dxCenter;
        mHandleAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBanner(id, isIpad);
            }
        }, 10);
    }
    /**
     * Runs in a fixed order: hide the current banner, reuse a cached view for this id, otherwise
     * discard an uncached current view, then start a new load unless one is already in flight.
     */
    void loadBanner(String id, boolean isIpad) {
        log("loadBanner id="+id+", isIpad="+isIpad);
        // Ids shorter than three characters are rejected before any view is touched.
        if (id == null || id.length() < 3) {
            mCb.onBannerLoadFail("No ads id");
            return;
        }
        // The previous banner is hidden first, so switching ids never leaves two banners visible.
        if (BNView != null)
            BNView.setVisibility(View.INVISIBLE);
        // For a cached id, the stored view becomes current and is positioned and shown again; no
        // new request is made.
        if (mapBannerECPM.containsKey(id)){
            BNView = mapBannerECPM.get(id);
            showBanner();
            return;
        }
        if (BNView != null){
            log("loadBanner curr not with id");
            // Only views that finished loading enter the map, so an uncached current view is
            // unfinished or failed; it is removed and destroyed, not kept.
            if (!mapBannerECPM.containsValue(BNView)){
                log("loadBanner curr not with id and not save to map");
                if (BNParentView != null){
                    BNParentView.removeView(BNView);
                    BNView.destroy();
                    // A destroyed view reports no more, so its load ends here.
                    BNIsLoading = false;
                }
            }
        }
        // Cleared in every case, so a cached view stays in the map but is no longer current.
        BNView = null;

        // A load still in flight for a view that was kept (another cached banner was shown
        // meanwhile) drops this call; its own callback clears the flag.
        if (BNIsLoading) {
            log("loadbanner banner isloading");
            return;
        }

        if (BNView == null) {
            log("loadBanner load");
            BNView = new AdView(mActivity);
            // isIpad picks the leaderboard size; otherwise the standard banner size is used.
            if (isIpad) BNView.setAdSize(AdSize.LEADERBOARD);
            else BNView.setAdSize(AdSize.BANNER);

            BNView.setAdUnitId(id);
            // Captured so the listener acts on the view it was attached to, even after BNView
            // points to another banner.
            final AdView adView = BNView;
            BNView.setAdListener(new AdListener() {
                                     // After the user comes back from the banner's click-through,
                                     // the current banner is positioned and shown again.
                                     @Override
                                     public void onAdClosed() {
                                         super.onAdClosed();
                                         log("banner onclosed");
                                         mCb.onBannerClose();
                                         showBanner();
                                     }

                                     @Override
                                     public void onAdLoaded() {
                                         super.onAdLoaded();
                                         log("banner onloaded BNIsShow="+BNIsShow);
                                         mCb.onBannerLoaded();
                                         BNIsLoading = false;
                                         BNIsLoaded = true;
                                         // The view that loaded is cached, even when another
                                         // banner has become current meanwhile.
                                         if (!mapBannerECPM.containsKey(adView.getAdUnitId())){
                                             mapBannerECPM.put(adView.getAdUnitId(), adView);
                                         }
                                         else {
                                             // The same id is already cached with a different
                                             // view: the new view takes the slot, and the old one
                                             // is removed and destroyed when the overlay exists,
                                             // keeping one view per id.
                                             AdView currInMap =  mapBannerECPM.get(adView.getAdUnitId());
                                             if (currInMap != adView){
                                                 log("banner onloaded map include curr but value with curr id != curr");
                                                 mapBannerECPM.remove(adView.getAdUnitId());
                                                 mapBannerECPM.put(adView.getAdUnitId(), adView);
                                                 if (BNParentView != null) {
                                                     BNParentView.removeView(currInMap);
                                                     currInMap.destroy();
                                                 }
                                             }
                                         }

                                         // The show or hide wish recorded during the load decides
                                         // visibility once the ad arrives. showBanner acts on
                                         // BNView, which may not be this adView.
                                         if (BNIsShow){
                                             showBanner();
                                         }
                                         else {
                                             hideBanner();
                                         }
                                     }

                                     @Override
                                     public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                         super.onAdFailedToLoad(loadAdError);
                                         log("banner onload fail="+loadAdError.toString());
                                         // Clean-up runs only while a load is in flight, and the
                                         // failed view is only destroyed if no banner was ever
                                         // cached for its id.
                                         if (BNIsLoading) {
                                             BNIsLoading = false;
                                             BNIsLoaded = false;
                                             if (adView != null) {
                                                 if (!mapBannerECPM.containsKey(adView.getAdUnitId())) {
                                                     // chi remove khi chua load duoc cai nao
                                                     if (BNParentView != null) {
                                                         BNParentView.removeView(adView);
                                                         adView.destroy();
                                                         if (BNView == adView) BNView = null;
                                                     }
                                                 }
                                             }
                                         }
                                         // The failure is reported whether or not a load was
                                         // marked as in flight.
                                         mCb.onBannerLoadFail(loadAdError.toString());
                                     }

                                     @Override
                                     public void onAdOpened() {
                                         super.onAdOpened();
                                         log("banner on opened");
                                         mCb.onBannerOpen();
                                     }

                                     @Override
                                     public void onAdClicked() {
                                         super.onAdClicked();
                                         log("banner onclick");
                                         mCb.onBannerClick();
                                     }

                                     @Override
                                     public void onAdImpression() {
                                         super.onAdImpression();
                                         log("banner on impression");
                                         mCb.onBannerImpression();
                                     }
                                 }
            );

            // The full-screen overlay RelativeLayout is created once and added to the activity;
            // every later banner is added to this same overlay.
            if (BNParentView == null) {
                BNParentView = new RelativeLayout(mActivity);
                ViewGroup.LayoutParams layoutParamsActivity = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                mActivity.addContentView(BNParentView, layoutParamsActivity);
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            if (BNPos == 0) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                // Example: on a screen 1080 px wide with density 3, a 320-wide banner takes 960
                // px. A dxCenter of 0 gives (1080-960)/2 = 60, and 0.5 gives 60 + 0.5*1080/2 =
                // 330.
                float leftMargin = ((metrics.widthPixels - BNView.getAdSize().getWidth() * metrics.density) / 2.0f + BNDxCenter * metrics.widthPixels / 2.0f);
                // A value within ±0.0001 of zero counts as centred and gets the centring rule. Any
                // other value has that rule removed, so the computed leftMargin places the banner.
                if ((-0.0001 > BNDxCenter) || (BNDxCenter > 0.0001)) {
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                layoutParams.leftMargin = (int) leftMargin;
                if ((-0.0001 <= BNDxCenter) && (BNDxCenter <= 0.0001)) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }
            catch (Exception e) {
                // If the metrics or the ad size can't be read, the banner falls back to being
                // centred.
                log("banner on set dc center err="+e.toString())   ;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }

            BNParentView.addView(BNView, layoutParams);

            AdRequest adRequest = new AdRequest.Builder().build();
            BNView.loadAd(adRequest);
            // BNIsLoading stays true until onAdLoaded or onAdFailedToLoad clears it, or until a
            // later loadBanner destroys this view.
            BNIsLoading = true;
            BNIsLoaded = false;
            // Two seconds after the load starts, the cutout insets are logged on Android P and
            // newer, where DisplayCutout exists. new Handler() binds to the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        checkSafeArea(mActivity);
                    }
                }
            }, 2000);
        }
        else {
            log("loadBanner bn != null");
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void checkSafeArea(Activity activity){
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        WindowInsets rootWindowInsets = activity.getWindow().getDecorView()
                .getRootView().getRootWindowInsets();
        if (rootWindowInsets != null) {
            DisplayCutout cutout = rootWindowInsets.getDisplayCutout();
            if (cutout != null) {
                Log.d(myTag , "top=" + cutout.getSafeInsetTop());
                Log.d(myTag,"bottom="+cutout.getSafeInsetBottom());
            }
        }
    }

    /**
     * Applies BNPos and BNDxCenter again to the current banner's existing layout params and makes
     * the overlay and banner visible. The opposite edge rule is removed first because the params
     * may still hold the old position.
     */
    void showBanner(){
        log("showBanner");
        if (BNView != null){
            BNParentView.setVisibility(View.VISIBLE);
            BNView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) BNView.getLayoutParams();
            if (BNPos == 0) {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }
            else {
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }
            try {
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                float leftMargin = ((metrics.widthPixels - BNView.getAdSize().getWidth() * metrics.density) / 2.0f + BNDxCenter * metrics.widthPixels / 2.0f);
                if ((-0.0001 > BNDxCenter) || (BNDxCenter > 0.0001)) {
                    layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                layoutParams.leftMargin = (int) leftMargin;
                if ((-0.0001 <= BNDxCenter) && (BNDxCenter <= 0.0001)) {
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
            }
            catch (Exception e) {
                log("banner on set dc center err="+e.toString())   ;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            }
            // Setting the params back makes the changed rules take effect in a new layout pass.
            BNView.setLayoutParams(layoutParams);
        }
        else {
            log("showBanner BNView = null");
        }
    }
    public void hideBanner() {
        // BNIsShow is cleared at once, so a banner load that finishes before the posted runnable
        // still ends hidden. INVISIBLE keeps the views loaded and keeps their layout space.
        log("hideBanner");
        BNIsShow = false;
        mHandleAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BNParentView != null) BNParentView.setVisibility(View.INVISIBLE);
                if (BNView != null) BNView.setVisibility(View.INVISIBLE);
            }
        }, 10);
    }

    //full
    public void loadFull(String id) {
        // Returns early while an ad is loading or ready, so repeated calls never stack requests.
        // FullIsLoading is set before posting, so a second call within the 10 ms delay is dropped
        // too.
        log("loadFull="+id);
        if (FullIsLoaded || FullIsLoading){
            log("loadFull FullIsLoaded="+FullIsLoaded+", FullIsLoading="+FullIsLoading);
            return;
        }
        FullIsLoading = true;
        mHandleAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                _loadFull(id);
            }
        }, 10);
    }
    /**
     * Returns true once showing is scheduled, not when it succeeds. Both posts use the same 10 ms
     * delay on one handler, so a loadFull right after this runs _showFull first, before _loadFull
     * clears FullAd.
     */
    public boolean showFull() {
        log("showFull");
        if (FullAd != null && FullIsLoaded){
            mHandleAds.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _showFull();
                }
            }, 10);
            FullIsLoading = false;
            FullIsLoaded = false;
            return true;
        }
        return false;
    }
    /**
     * State is reset before the request, so a stale ad can't pass showFull's check while the new
     * one loads.
     */
    void _loadFull(String id){
        log("_loadFull="+id);
        FullIsLoading = true;
        FullIsLoaded = false;
        FullAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(mActivity, id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                log("full onloaded");
                FullIsLoading = false;
                FullIsLoaded = true;
                FullAd = interstitialAd;
                mCb.onFullLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("full onload fail="+loadAdError.toString());
                FullIsLoading = false;
                FullIsLoaded = false;
                FullAd = null;
                mCb.onFullLoadFail(loadAdError.toString());
            }
        });
    }
    void _showFull(){
        log("_showFull");
        // The content callback is set before showing, so the show, impression and dismiss events
        // reach mCb. With a null FullAd, nothing is shown or reported.
        if (FullAd != null) {
            FullAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log("full onfail to show="+adError.toString());
                    mCb.onFullFailedToShow(adError.toString());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log("full on show");
                    mCb.onFullShowed();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log("full on dismiss");
                    // onFullDismissed is delivered on a new background thread after a 25 ms sleep,
                    // so the receiver must switch to the UI thread before it touches views.
                    runOnOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(25);
                            }
                            catch (Exception err){

                            }
                            mCb.onFullDismissed();
                        }
                    });
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log("full on impression");
                    mCb.onFullImpresstion();
                }
            });
            // The ad is handed, together with the activity, to SpecialsBridge.interstitialAdShow.
            SpecialsBridge.interstitialAdShow(FullAd, mActivity);
        }
    }

    //gift
    public void loadGift(String id) {
        log("loadGift="+id);
        // Same guard as loadFull: no new request while a rewarded ad is loading or ready, and a
        // second call within the 10 ms delay is dropped as well.
        if (GiftIsLoaded || GiftIsLoading){
            log("loadGift GiftIsLoaded="+GiftIsLoaded
                    +", GiftIsLoading="+GiftIsLoading);
            return;
        }
        GiftIsLoading = true;
        mHandleAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                _loadGift(id);
            }
        }, 10);
    }
    /**
     * Returns true once showing is scheduled. The flags are cleared here so loadGift can queue the
     * next load behind _showGift on the same handler.
     */
    public boolean showGift() {
        log("showGift");
        if (GiftAd != null && GiftIsLoaded){
            mHandleAds.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _showGift();
                }
            }, 10);
            GiftIsLoaded = false;
            GiftIsLoading = false;
            return true;
        }
        return false;
    }
    void _loadGift(String id){
        // GiftAd is cleared before the request, so showGift refuses until this load succeeds.
        log("_loadGift="+id);
        GiftIsLoading = true;
        GiftIsLoaded = false;
        GiftAd = null;
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(mActivity, id, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                log("gift onload fail="+loadAdError.toString());
                GiftIsLoaded = false;
                GiftIsLoading = false;
                GiftAd = null;
                mCb.onGiftLoadFail(loadAdError.toString());
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                log("gift onloaded");
                GiftIsLoaded = true;
                GiftIsLoading = false;
                GiftAd = rewardedAd;
                mCb.onGiftLoaded();
            }
        });
    }
    void _showGift(){
        log("_showGift");
        // Unlike the full ad, dismissal is reported on the thread that delivers it. The reward
        // comes only through the listener given to SpecialsBridge.rewardedAdShow, so onGiftReward
        // and onGiftDismissed are separate events.
        if (GiftAd != null){
            GiftAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    log("gift onfail to show="+adError.toString());
                    mCb.onGiftFailedToShow(adError.toString());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    log("gift on show");
                    mCb.onGiftShowed();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    log("gift ondismiss");
                    mCb.onGiftDismissed();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    log("gift onimpression");
                    mCb.onGiftImpresstion();
                }
            });
            // The paid-event listener only logs; the AdValue is not passed to mCb.
            GiftAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    log("gift on paid");
                }
            });
            SpecialsBridge.rewardedAdShow(GiftAd, mActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mCb.onGiftReward();
                    log("gift on earn rw");
                }
            });
        }
    }




    /**
     * Field initializers run before the constructor body, so the constructor's main-looper handler
     * replaces this null.
     */
    Handler mHandleAds = null;
    /**
     * Starts a new thread on each call; a null runnable is ignored.
     */
    private void runOnOtherThread(Runnable func)
    {
        if (func != null) {
            new Thread(func).start();
        }
    }
    /**
     * The body is empty, so calling it has no effect.
     */
    void handleMessageUnity(){}
}
