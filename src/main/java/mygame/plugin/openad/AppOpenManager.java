/*
 * Decides when to show a full-screen app-open ad from the Google Mobile Ads SDK as the app returns
 * to the foreground, and runs the UMP consent form. The constructor counts launches and loads the
 * show rules, either from the bundled appopenad.dat on first run or from preferences written by
 * setCfAdOpen. On each process ON_START, onStart either shows the held ad through
 * showAdIfAvailable or first asks Unity to show its own ad. showAdIfAvailable applies the
 * launch-count, first-open and delay rules of checkConditionShow and prefetches the next ad.
 * Activity lifecycle callbacks keep currentActivity, the host for showing and for preference
 * reads, and detect the Unity activity that gates the reflective messages to Unity.
 */
package mygame.plugin.openad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.DataInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import mygame.plugin.util.PreUtil;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  private static final String TAG = "mysdk";

  private final Application mPluginApp;
  private AppOpenAd appOpenAd = null;
  private Activity currentActivity;
  public static AppOpenManager Instance = null;
  private boolean isLoadingAppOpenAd = false;
  /**
   * Time of the last show or dismissal in seconds since the epoch; 0 means none yet, so the first
   * delay check passes.
   */
  private long timeShow = 0;
  /**
   * True until the first foreground of this process is handled; onStart and checkConditionShow
   * both clear it, so the show-first rule applies once per launch.
   */
  private static boolean isFirstOpenofturn = true;
  /**
   * Static, so every instance shares it; set only when the SDK reports the ad on screen, and
   * cleared on dismissal or show failure.
   */
  private static boolean isShowingAd = false;
  /**
   * Show mode: 0 and 2 let this class show its own ad when an ad id is stored, and any other value
   * asks Unity first; mode 2 also asks Unity when no ad is ready.
   */
  private int openAdTypeShow = 0;
  private int openAdOrien = 0;
  /**
   * Millis when the last load request was sent; fetchAd lets a new request through once 5 s have
   * passed, even if isLoadingAppOpenAd is still set.
   */
  private long tLoadAppOpenAd = 0;
  private ConsentInformation consentInformation;
  /**
   * Last started activity whose class name contains UnityPlayerActivity; while it is null, every
   * Unity message is skipped.
   */
  private Activity unityActivity = null;
  /**
   * Constructor
   */
  public AppOpenManager(Application myApplication) {
    // Registers for activity and process lifecycle events, then raises the stored launch counter
    // by one, so the very first launch stores 1, the value checkConditionShow compares with
    // cf_adopen_at.
    Instance = this;
    mPluginApp = myApplication;
    mPluginApp.registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    int numOpen = PreUtil.getInt(mPluginApp, "count_game_open", 0);
    PreUtil.setInt(mPluginApp, "count_game_open", numOpen + 1);
    isFirstOpenofturn = true;
    readDefaultConfig();
  }

  /**
   * LifecycleObserver method that shows the app open ad when the app moves to foreground.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    String adUnitId =  PreUtil.getString(mPluginApp, "cf_adopen_id", "");
    log("AppOpenManager onStart typeshow="+openAdTypeShow+", adunitid="+adUnitId);
    // With mode 0 or 2 and an id over 10 characters, the ad is handled here; otherwise Unity is
    // asked first, and the native show runs only if that message could not be sent.
    if ((openAdTypeShow == 0 || openAdTypeShow == 2) && adUnitId != null && adUnitId.length() > 10) {
      showAdIfAvailable();
    }
    else{
      if(!callUnityShowOpenAds())
        showAdIfAvailable();
    }
    // Cleared after the first foreground so that later returns in the same process do not count as
    // first; checkConditionShow may already have cleared it.
    isFirstOpenofturn = false;
  }

  private static void log(String s) {
    Log.d(TAG, "AppOpenManager: "+s);
  }

  private void readDefaultConfig()
  {
    try {
      // -100 marks that no config was ever stored, so the bundled file is read once; later
      // launches take mode and orientation from the preferences written then or by setCfAdOpen.
      int hasConfig  = PreUtil.getInt(mPluginApp,"cf_adopen_at",-100);
      if(hasConfig == -100){
        InputStream in= this.mPluginApp.getAssets().open("appopenad.dat");
        DataInputStream inputStream = new DataInputStream(in);
        int sizeStream = inputStream.available();
        // The file holds five single bytes (orientation, show mode, show-at count, show-first flag
        // and delay in seconds), then the ad id as text filling the rest of the stream.
        this.openAdOrien = inputStream.readByte();// portrait or landscape
        this.openAdTypeShow = inputStream.readByte();//show by unity or admob
        int show_at = inputStream.readByte();
        int show_first = inputStream.readByte();
        int delay = inputStream.readByte();
        byte[] buff = new byte[sizeStream - 5];
        inputStream.read(buff,0,buff.length);
        inputStream.close();
        String adid = new String(buff);
        PreUtil.setInt(mPluginApp, "cf_adopen_oren", this.openAdOrien);
        setCfAdOpen(mPluginApp,openAdTypeShow, show_at, show_first, delay, adid);
        log("AppOpenManager readDefaultConfig oren="+openAdOrien+", typeshow="+openAdTypeShow+", showat="+show_at+", showfirst="+show_first+", del="+delay+", adid="+adid);
        // Initializes the Mobile Ads SDK at startup only for modes 0 and 2 with the show-first
        // flag set.
        if(openAdTypeShow == 0 || openAdTypeShow == 2){
          if(show_first==1) {
            // init the Mobile Ads SDK
            MobileAds.initialize(mPluginApp, new OnInitializationCompleteListener() {
              @Override
              public void onInitializationComplete(InitializationStatus initializationStatus) {
              }
            });
          }
        }
      }
      else{
        this.openAdTypeShow = PreUtil.getInt(mPluginApp, "cf_adopen_type", 2);
        this.openAdOrien = PreUtil.getInt(mPluginApp, "cf_adopen_oren", 0);
      }
    }
    catch (Exception ex){
      // Any failure, such as a missing asset, is only logged, and fields not yet read keep their
      // default of 0.
      log("open ad read default ex="+ex.toString());
    }

  }

  /**
   * Set cf open ad
   */
  public static void setCfAdOpen( Context context,int type_show,int show_at,int show_first,int delay,String adId) {
    Log.d(TAG, "configAppOpenAd typeshow=" + type_show + ", showat=" + show_at + ", showfirst="+show_first+", del="+delay);
    PreUtil.setInt(context, "cf_adopen_type", type_show);
    PreUtil.setInt(context, "cf_adopen_at", show_at);
    PreUtil.setInt(context, "cf_adopen_first", show_first);
    PreUtil.setInt(context, "cf_adopen_del", delay);
    // An id of 10 characters or fewer is not stored, so the previously stored id stays in effect.
    if(adId != null && adId.length() > 10)
      PreUtil.setString(context, "cf_adopen_id", adId);
    // Updates the live instance's mode at once; orientation is not changed here.
    if(Instance != null){
      Instance.openAdTypeShow = type_show;
    }
  }

  /**
   * Request an ad.
   */
  public void fetchAd() {
    log("open ad fetchAd 1");
    // Have unused ad, no need to fetch another.
    if (isAdAvailable()) {
      return;
    }
    log("open ad fetchAd 2");
    String adId =  PreUtil.getString(mPluginApp, "cf_adopen_id", "");
    long tcu = System.currentTimeMillis();
    // Skips while a request sent under 5 s ago is still pending, or when no id over 10 characters
    // is stored; e.g. a call 3000 ms after a pending request returns, while one at 6000 ms sends a
    // new request.
    if ((isLoadingAppOpenAd == true &&  tcu - tLoadAppOpenAd  < 5000) || adId == null || adId.length() <= 10) {
      log("open ad fetchAd id=" + adId + ", isLoadingAppOpenAd=" +  isLoadingAppOpenAd +"tl="+tLoadAppOpenAd+", tcu="+tcu);
      // still loading or no ad id
      return;
    }
    log("open ad fetchAd id="+adId);
    isLoadingAppOpenAd = true;
    /**
     * Called when an app open ad has loaded.
     *
     * @param ad the loaded app open ad.
     */
    AppOpenAd.AppOpenAdLoadCallback loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            // The loaded ad is held until shown, and while it is held isAdAvailable makes fetchAd
            // return early.
            AppOpenManager.this.appOpenAd = ad;
            isLoadingAppOpenAd = false;
            log("open ad fetchAd ok");
          }

          /**
           * Called when an app open ad has failed to load.
           *
           * @param loadAdError the error.
           */
          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Only the flag is cleared, so the next fetchAd call retries.
            isLoadingAppOpenAd = false;
            log("open ad fetchAd fail1="+loadAdError);
          }
        };
    AdRequest request = getAdRequest();
    int oren = PreUtil.getInt(mPluginApp, "cf_adopen_oren", 0);
    // Stored orientation 0 requests a portrait ad; any other value requests landscape.
    if(oren == 0) {
      // portrait
      AppOpenAd.load(mPluginApp, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
      log("open ad fetchAd portrait");
    }
    else {
      //lanscape
      AppOpenAd.load(mPluginApp, adId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE, loadCallback);
      log("open ad fetchAd lanscape");
    }
    // Stamped right after the request, so the 5 s window counts from when it was sent.
    tLoadAppOpenAd = System.currentTimeMillis();

  }

  /**
   * Creates and returns ad request.
   */
  private AdRequest getAdRequest() {
    return new AdRequest.Builder().build();
  }

  /**
   * Utility method to check if ad exists and can be shown.
   */
  public boolean isAdAvailable() {
    return appOpenAd != null;
  }

  /**
   * Check xem co du dieu kiek show open ads ko
   */
  private int checkConditionShow(){
    // Returns -1 when the launch count is below cf_adopen_at, 0 when only this show is blocked,
    // and 1 when the show is allowed; e.g. count 1 with show-at 2 gives -1, and then
    // showAdIfAvailable neither shows nor prefetches.
    try {
      int countRun = PreUtil.getInt(currentActivity, "count_game_open", 1);
      int cfShowAt = PreUtil.getInt(currentActivity, "cf_adopen_at", 2);
      int cfShowFirst = PreUtil.getInt(currentActivity, "cf_adopen_first", 1);
      int cfDelTime = PreUtil.getInt(currentActivity, "cf_adopen_del", 30);
      if (countRun < cfShowAt) {
        log("open ad checkConditionShow show at count < cf, c=" + countRun + ", cf=" + cfShowAt);
        // The first-open flag is used up even when the count check rejects the show.
        isFirstOpenofturn = false;
        return -1;
      }
      if (isFirstOpenofturn) {
        isFirstOpenofturn = false;
        // On the first foreground of a launch, show-first 0 blocks the show but returns 0, so an
        // ad is still fetched for later returns.
        if (cfShowFirst == 0) {
          log("open ad checkConditionShow not show fist");
          return 0;
        }
      }
      // check time in seconds
      long tcu = System.currentTimeMillis() / 1000;
      // Seconds since the last show or dismissal must exceed the delay; with delay 30 and a
      // dismissal at 1020 s, a return at 1045 s gives 25 and is blocked, while one at 1051 s
      // passes.
      if (tcu - timeShow <= cfDelTime) {
        log("open ad checkConditionShow not allow deltime cf=" + cfDelTime);
        return 0;
      }
      log("open ad checkConditionShow ok");
      return 1;
    }
    catch (Exception ex){
      // Any exception blocks this show but, by returning 0, still allows a fetch.
      log("open ad checkConditionShow ex="+ex.toString());
      return  0;
    }
  }

  /**
   * Shows the ad if one isn't already showing.
   */
  public void showAdIfAvailable() {
    log("open ad showAdIfAvailable");

    //check dieu kiue xem co duoc show ko
    boolean isShowed = false;
    int canShow = checkConditionShow();
    if (canShow > 0) {
      // Only show ad if there is not already an app open ad currently showing
      // and an ad is available.
      if (!isShowingAd && isAdAvailable()) {
        log("open ad showAdIfAvailable show");
        isShowed = true;
        // Stamped at show time so that a return while the ad is up fails the delay check;
        // dismissal stamps it again, so the delay counts from closing.
        timeShow = System.currentTimeMillis()/1000;// in seconds
        FullScreenContentCallback fullScreenContentCallback =
            new FullScreenContentCallback() {
              @Override
              public void onAdDismissedFullScreenContent() {
                // Drops the used ad, restarts the delay from now, prefetches the next ad and tells
                // the Unity bridge the ad closed.
                super.onAdDismissedFullScreenContent();
                // Set the reference to null so isAdAvailable() returns false.
                AppOpenManager.this.appOpenAd = null;
                AppOpenManager.isShowingAd = false;
                AppOpenManager.this.timeShow = System.currentTimeMillis() / 1000;
                fetchAd();
                AppOpenManager.this.callUnity("MyAdsHelperBridge", "onShowOpenNative", "onAdClose");
              }

              @Override
              public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // The ad that failed is dropped, so the next foreground fetches a new one.
                AppOpenManager.this.appOpenAd = null;
                isShowingAd = false;
              }

              @Override
              public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                // isShowingAd becomes true only when the SDK reports the ad on screen, not when
                // show() is called.
                isShowingAd = true;
              }
            };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(currentActivity);
      }
      else {
        if(isShowingAd){
          log("open ad showAdIfAvailable is ads showing");
        }else {
          log("open ad showAdIfAvailable is ads no avaiable");
          // Mode 2 falls back to asking Unity to show its own ad when none is loaded here.
          if(openAdTypeShow == 2)
          {
            callUnity("MyAdsHelperBridge", "showOpenAdsRe", "showOpenAds open re");
          }
        }
      }
    }

    // Any result but -1 prefetches when nothing was shown, so the next return finds an ad ready; a
    // shown ad fetches its successor on dismissal instead.
    if (canShow >= 0 && !isShowed) {
      //next show logic for admob
      fetchAd();
    }
  }

  /**
   * Sends showOpenAds to the Unity object MyAdsHelperBridge by reflection on
   * UnityPlayer.UnitySendMessage; returns true only if a Unity activity was seen and the call did
   * not throw, which tells onStart whether to fall back.
   */
  private boolean callUnityShowOpenAds(){
    if (unityActivity != null) {
      try {
        Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, "MyAdsHelperBridge", "showOpenAds", "showOpenAds open");
      } catch (Exception e) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * The same reflective send with any target, method and argument; does nothing without a Unity
   * activity or with a null target or method, and errors are dropped.
   */
  private void callUnity(String obj, String mess, String str) {
    if (unityActivity != null && obj != null && mess != null) {
      try {
        Class.forName("com.unity3d.player.UnityPlayer").getMethod("UnitySendMessage", String.class, String.class, String.class).invoke(null, obj, mess, str);
      } catch (Exception e) {
        return;
      }
    }
  }
  public void ShowconsentCMP(Activity activity, boolean isTest)
  {
    // Refreshes consent info through UMP and loads the form when one is available; outside test
    // mode the request marks the user as not under the age of consent, and update failures are
    // only logged.
    Log.d(TAG, "ShowconsentCMP: test="+isTest);
    ConsentRequestParameters cmparam;
    if(isTest) {
        // In test mode the geography is forced to EEA and this device is registered as a test
        // device by its hashed id (the MD5 of ANDROID_ID in upper-case hex), so the form can be
        // seen outside the EEA.
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String hashedId = androidId;
        try {
          // %032X pads the digest to 32 upper-case hex digits; if hashing throws, the raw
          // ANDROID_ID is used as the id.
          hashedId = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(androidId.getBytes())));
        } catch (Exception e) {
        }
        Log.d(TAG, "ShowconsentCMP: test device="+hashedId);
          ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                  .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                  .addTestDeviceHashedId(hashedId)
                  .build();
          cmparam = new ConsentRequestParameters
                  .Builder()
                  .setConsentDebugSettings(debugSettings)
                  .build();
      }
      else
      {
          cmparam = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
      }
    // Kept in a field because the form callbacks read its consent status.
    consentInformation = UserMessagingPlatform.getConsentInformation(activity);
      consentInformation.requestConsentInfoUpdate( activity, cmparam, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                  @Override
                  public void onConsentInfoUpdateSuccess() {
                      Log.d(TAG, "ShowconsentCMP: onConsentInfoUpdateSuccess");
                      if (consentInformation.isConsentFormAvailable()) {
                          loadForm(activity);
                      }
                  }
               }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                   @Override
                   public void onConsentInfoUpdateFailure(FormError formError) {
                      // Handle the error.
                      Log.d(TAG, "ShowconsentCMP: onConsentInfoUpdateFailure="+formError.toString());
                    }
                 });
  }
  
  private void loadForm(Activity activity) {
      // Shows the form only when consent status is REQUIRED or UNKNOWN, telling Unity first
      // through AndroidCBOnShowCMP. After a dismissal with status OBTAINED, it reads the IAB TCF
      // consent string from the default shared preferences and sends it to Unity through
      // AndroidCBCMP; other outcomes send nothing.
      Log.d(TAG, "ShowconsentCMP: loadForm");
      UserMessagingPlatform.loadConsentForm(
              activity,
              new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                @Override
                public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                  Log.d(TAG, "ShowconsentCMP: loadForm onConsentFormLoadSuccess status=" + consentInformation.getConsentStatus());
                  if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
                          || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
                    Log.d(TAG, "ShowconsentCMP: show");
                    callUnity("MyAdsHelperBridge", "AndroidCBOnShowCMP", "");
                    consentForm.show(
                            activity,
                            new ConsentForm.OnConsentFormDismissedListener() {
                              @Override
                              public void onConsentFormDismissed(FormError formError) {
                                Log.d(TAG, "ShowconsentCMP: onConsentFormDismissed status=" + consentInformation.getConsentStatus());
                                if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                                  String cmp = prefs.getString("IABTCF_TCString","");
                                  int gdpr = prefs.getInt("IABTCF_gdprApplies", 0);
                                  Log.d(TAG, "ShowconsentCMP: consentString=" + cmp);
                                  Log.d(TAG, "ShowconsentCMP: gdprApplies=" + gdpr);
                                  callUnity("MyAdsHelperBridge", "AndroidCBCMP", cmp);
                                }
                              }
                            });
                  }
              }
          },
                  new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                      @Override
                      public void onConsentFormLoadFailure(FormError formError) {
                          Log.d(TAG, "ShowconsentCMP: loadForm onConsentFormLoadFailure=" + formError.toString());
                      }
                  }
          );
    }

  /** ActivityLifecycleCallback methods. */
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // currentActivity follows created, started and resumed activities; it hosts appOpenAd.show and
    // is the context for the preference reads in checkConditionShow.
    Log.d(TAG, "AppOpenManager: onActivityCreated="+activity.getClass().getName());
      this.currentActivity = activity;
  }

  @Override
  public void onActivityStarted(Activity activity) {
    Log.d(TAG, "AppOpenManager: onActivityStarted="+activity.getClass().getName());
      this.currentActivity = activity;
      // The Unity activity is recognised by class name; once it is set, callUnity and
      // callUnityShowOpenAds can send messages.
      if (activity.getClass().getName().contains("MessagingUnityPlayerActivity") ||activity.getClass().getName().contains("UnityPlayerActivity"))
        unityActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Log.d(TAG, "AppOpenManager: onActivityResumed="+activity.getClass().getName());
      this.currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {
      Log.d(TAG, "AppOpenManager: onActivityStopped="+activity.getClass().getName());

  }

  @Override
  public void onActivityPaused(Activity activity) {
    Log.d(TAG, "AppOpenManager: onActivityPaused="+activity.getClass().getName());
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    Log.d(TAG, "AppOpenManager: onActivitySaveInstanceState="+activity.getClass().getName());
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Log.d(TAG, "AppOpenManager: onActivityDestroyed="+activity.getClass().getName());
  }
}
