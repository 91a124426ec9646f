/*
 * Works out a two-letter country code for the host activity and hands it both to the caller and to
 * an optional IFGetCountry callback. getCountryCode tries the locale, then telephony, and last the
 * device location, asking for location permission at most once across launches through a stored
 * counter. When it does ask, the lookup pauses: the object registers itself for activity lifecycle
 * events and ends the lookup in onActivityResumed, with statusGetCountrycode marking the pending
 * request. The class also reports the UI language and fetches the advertising ID in the
 * background.
 */
package mygame.plugin.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds a country code, trying the device locale first, then the SIM or network, and last the
 * device location. A code that is "US", "GB" or empty counts as unconfirmed, so the next source is
 * tried.
 */
public class DeviceUtil implements Application.ActivityLifecycleCallbacks {
    /**
     * Each constructor overwrites this static field, so it holds the most recently created object.
     */
    public static DeviceUtil Instance;
    private Activity mActivity;
    private static final String TAG = "mysdk";
    private IFGetCountry mCb;
    /**
     * Set to 1 only while a permission request started by getCountryCode is waiting for the
     * activity to resume, and 0 otherwise. onActivityResumed delivers a result only when it finds
     * 1.
     */
    private int statusGetCountrycode = 0;

    /**
     * The three lists are reused across calls and cleared before each request.
     * permissionsToRequest must survive until the resume, which checks those same entries again to
     * see which were denied.
     */
    private ArrayList<String> permissionsToRequest = new ArrayList();
    private ArrayList<String> permissionsRejected = new ArrayList();
    private ArrayList<String> permissions = new ArrayList();

    /**
     * Request code for requestPermissions. The grant result is not read through this code;
     * onActivityResumed checks the permissions again instead.
     */
    private final static int ALL_PERMISSIONS_RESULT = 1011;
    /**
     * Created on first use, either before a permission request or by getCountryCodeFromLocation.
     */
    LocationManager locationManager;

    /**
     * The callback stays null here, so results arrive only through return values.
     */
    public DeviceUtil(Activity activity) {
        Instance = this;
        this.mActivity = activity;
    }

    public DeviceUtil(Activity activity, IFGetCountry cb) {
        Instance = this;
        this.mActivity = activity;
        this.mCb = cb;
    }

    // Returns "2" while a location permission request is pending; the result then arrives through the callback.
    public String getCountryCode(boolean showPermissionRequest) {
        try {
            // Resetting the flag means a request left pending by an earlier call no longer
            // delivers anything when the activity next resumes.
            statusGetCountrycode = 0;
            // Passing false skips the language fallback, so a locale with no region yields "" and
            // the lookup moves on to telephony.
            String con = getCountryCodeFromLocale(false);
            // A locale of "US" or "GB" is not trusted on its own, so the SIM or network is asked
            // as well.
            if((con == null || con.length() <= 0) || (con.toUpperCase().equals("US") || con.toUpperCase().equals("GB"))){
                con = getCountryCodeFromTelephony();
                if(con == null || con.length() <= 0){
                    // Runtime permissions exist only from API 23; older devices go straight to the
                    // location lookup in the else branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int count_request_per = 0;
                        if(showPermissionRequest){
                            // The counter is stored by PreUtil and only incremented when a prompt
                            // is really issued. Example: the first prompt stores 1, and any later
                            // call then reads 1 >= 1 and is treated as if showPermissionRequest
                            // were false.
                            count_request_per = PreUtil.getInt(this.mActivity, "count_request_per", 0);
                            if(count_request_per >= 1){
                                showPermissionRequest = false;
                            }
                        }
                        if(!showPermissionRequest){
                            // With true, a locale that has no region is filled in from its
                            // language code.
                            con = getCountryCodeFromLocale(true);
                            if (this.mCb != null) {
                                this.mCb.ongetCountry(con);
                            }
                            return con;
                        }
                        else{
                            permissions.clear();
                            permissionsRejected.clear();
                            permissionsToRequest.clear();

                            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

                            // Only permissions not yet granted go into the request. If both are
                            // already held, the location is read at once.
                            for (int i = 0; i < permissions.size(); i++) {
                                if (!hasPermission(permissions.get(i))) {
                                    permissionsToRequest.add(permissions.get(i));
                                }
                            }
                            if (permissionsToRequest.size() > 0) {
                                locationManager = (LocationManager) this.mActivity.getSystemService(Context.LOCATION_SERVICE);
                                // The counter is saved before the dialog appears, so the prompt is
                                // counted even if the user dismisses it.
                                PreUtil.setInt(this.mActivity, "count_request_per", (count_request_per + 1));
                                this.mActivity.requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), ALL_PERMISSIONS_RESULT);

                                // The permission dialog pauses the activity. Its return triggers
                                // onActivityResumed, which finishes the lookup and calls mCb. Both
                                // the registration and the flag must be in place before that
                                // resume.
                                this.mActivity.getApplication().registerActivityLifecycleCallbacks(this);
                                statusGetCountrycode = 1;
                                return "2";
                            } else {
                                // With both permissions granted, the last known location is
                                // geocoded, and an empty answer falls back to the locale and
                                // language.
                                con = getCountryCodeFromLocation();
                                if (con == null || con.length() == 0) {
                                    con = getCountryCodeFromLocale(true);
                                }
                                if (this.mCb != null) {
                                    this.mCb.ongetCountry(con);
                                }

                                return con;
                            }
                        }
                    }
                    else{
                        con = getCountryCodeFromLocation();
                        if (con == null || con.length() == 0) {
                            con = getCountryCodeFromLocale(true);
                        }
                        if (this.mCb != null) {
                            this.mCb.ongetCountry(con);
                        }
                        return con;
                    }
                }
                else {
                    if (this.mCb != null) {
                        this.mCb.ongetCountry(con);
                    }
                    return con;
                }
            }
            else {
                if (this.mCb != null) {
                    this.mCb.ongetCountry(con);
                }
                return con;
            }
        }
        catch (Exception ex){
            // Any failure above still yields an answer from the locale with the language fallback,
            // and the callback is still notified.
            String con = getCountryCodeFromLocale(true);
            if (this.mCb != null) {
                this.mCb.ongetCountry(con);
            }
            return con;
        }
    }

    /**
     * Uses the first entry of the locale list on API 24 and later, and the older single locale
     * field below that. Returns "" if reading the configuration throws.
     */
    public String getLanguageCode() {
        String lang = "";
        try {
            Log.d(TAG,"getLanguageCode");

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
            }
            else{
                lang = mActivity.getResources().getConfiguration().locale.getLanguage();
            }
            Log.d(TAG,"getLanguageCode="+lang);
        } catch (Exception ex) {
            Log.d(TAG,"getLanguageCode ex="+ex.toString());
            ex.printStackTrace();
        }
        return lang.toLowerCase();
    }
    /**
     * getAdvertisingIdInfo blocks, so it runs in doInBackground, and the result comes back on the
     * main thread in onPostExecute. If the info call fails, adInfo stays null, getId throws, and
     * null is passed on.
     */
    public void getAdsIdentify() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String id = null;
                try {
                    id = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                onGetAdsIdentify(id);
            }
        };

        task.execute();
    }

    /**
     * The id goes to mCb.ongetCountry, the same callback that receives country codes, and that
     * call runs on the new background thread rather than the main thread.
     */
    private void onGetAdsIdentify(String id) {
        try {
            // The id is handed on from another thread 50 ms later, unless the activity is gone.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(50);
                        if (mCb != null) {
                            if (mActivity != null && !mActivity.isDestroyed()) {
                                mCb.ongetCountry(id);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the locale's region in upper case. If the region is empty and isGetCountry is false,
     * it returns "". Example: a locale "vi" with no region and true gives
     * getCountryCodeFromLangCode("vi") = "vn", returned as "VN". Any exception returns "".
     */
    private String getCountryCodeFromLocale(boolean isGetCountry) {
        try {
            Log.d(TAG,"getCountryCode case1");
            String lang = "";
            String code = "";
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                lang = mActivity.getResources().getConfiguration().getLocales().get(0).getLanguage();
                code = mActivity.getResources().getConfiguration().getLocales().get(0).getCountry();
            }
            else{
                lang = mActivity.getResources().getConfiguration().locale.getLanguage();
                code = mActivity.getResources().getConfiguration().locale.getCountry();
            }
            if((code == null) || ((code != null) && (code.length() == 0))){
                if(isGetCountry) {
                    Log.d(TAG,"getCountryCode case1 lang="+lang);
                    code = getCountryCodeFromLangCode(lang);
                }
            }
            Log.d(TAG,"getCountryCode case1="+code);

            return code.toUpperCase();
        } catch (Exception ex) {
            Log.d(TAG,"getCountryCode case1 ex="+ex.toString());
            ex.printStackTrace();
            Log.d(TAG,"getCountryCode case1 1");
            return "";
        }
    }
    /**
     * A SIM country is preferred, then the network country, and each is accepted only if it has
     * exactly two characters. CDMA phones read the network country through getCDMACountryIso.
     * Returns "" when nothing qualifies or a call throws.
     */
    private String getCountryCodeFromTelephony() {
        try {
            Log.d(TAG,"getCountryCode case2");
            TelephonyManager telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // query first getSimCountryIso()
                String sim = telephonyManager.getSimCountryIso();
                if (sim != null && sim.length() == 2) { // SIM country code is available
                    String result = sim.toUpperCase();
                    Log.d(TAG,"getCountryCode case2="+result);
                    return result;
                }
                else {
                    String networkCountry = "";
                    if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                        networkCountry = getCDMACountryIso();
                    }
                    else {
                        networkCountry = telephonyManager.getNetworkCountryIso();
                    }
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        String result = networkCountry.toUpperCase();
                        Log.d(TAG,"getCountryCode case2 1="+result);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"getCountryCode case2 err="+e.toString());
        }
        Log.d(TAG,"getCountryCode case2 2");
        return "";
    }
    /**
     * Reads the hidden android.os.SystemProperties through reflection and takes the first three
     * digits of the CDMA home operator number, the mobile country code, mapping a fixed set of
     * them to country codes. Unlisted codes return "". A property shorter than three characters or
     * not numeric throws an exception not listed here, which getCountryCodeFromTelephony's catch
     * turns into "".
     */
    @SuppressLint("PrivateApi")
    private static String getCDMACountryIso() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String homeOperator = ((String) get.invoke(c, "ro.cdma.home.operator.numeric"));
            int mcc = Integer.parseInt(homeOperator.substring(0, 3));
            switch (mcc) {
                case 330: return "PR";
                case 310: return "US";
                case 311: return "US";
                case 312: return "US";
                case 316: return "US";
                case 283: return "AM";
                case 460: return "CN";
                case 455: return "MO";
                case 414: return "MM";
                case 619: return "SL"; // Sierra Leone
                case 450: return "KR"; // South Korea
                case 634: return "SD"; // Sudan
                case 434: return "UZ"; // Uzbekistan
                case 232: return "AT"; // Austria
                case 204: return "NL"; // Netherlands
                case 262: return "DE"; // Germany
                case 247: return "LV"; // Latvia
                case 255: return "UA"; // Ukraine
            }
        }
        catch (ClassNotFoundException ignored) {}
        catch (NoSuchMethodException ignored) {}
        catch (IllegalAccessException ignored) {}
        catch (InvocationTargetException ignored) {}
        catch (NullPointerException ignored) {}

        return "";
    }
    /**
     * Uses only the passive provider's last known fix and requests no new one, so a device with no
     * cached fix returns "". Geocoder.getFromLocation blocks on the caller's thread, and an empty
     * address list throws at get(0), which is caught and also yields "".
     */
    private  String getCountryCodeFromLocation() {
        try {
            Log.d(TAG,"getCountryCode case3");
            if (locationManager == null) {
                locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
            }
            Location loc = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            String iso = "";
            if(loc != null){
                Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
                List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                Address obj = addresses.get(0);
                iso = obj.getCountryCode().toUpperCase();

                Log.d(TAG,"getCountryCode case3="+iso);
                return iso;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            Log.e(TAG,"getCountryCode case3 err="+ex.toString());
        }
        Log.d(TAG,"getCountryCode case3 1");
        return "";
    }

    /**
     * Maps a few language codes to a lowercase country code. Any other language is returned as the
     * country code itself: "fr" gives "fr", which the caller upper-cases to "FR". A null language
     * becomes "".
     */
    private static String getCountryCodeFromLangCode(String lang){
        try{
            String s = "";
            lang = (lang == null) ? "" : lang;
            switch (lang.toLowerCase()) {
                case "ca":      // Catalan: Andorra
                    s = "ad";
                    break;
                case "ar":      // Arabic: United Arab Emirates
                    s = "ae";
                    break;
                case "ps":      // Pashto: Afghanistan
                    s = "af";
                    break;
                case "fa":      // Persian: Afghanistan
                    s = "af";
                    break;
                case "sq":      // Albanian: Albania
                    s = "al";
                    break;
                case "hy":      // Armenian: Armenia
                    s = "am";
                    break;
                case "vi":      // Vietnamese: Vietnam
                    s = "vn";
                    break;
                case "zh":      // Chinese: China
                    s = "cn";
                    break;
                default:
                    s = lang.toLowerCase();
                    break;
            }
            return s;
        }
        catch(Exception ex) {
        }
        return lang;
    }
    /**
     * Returns the entries of wantedPermissions that are not yet granted, in input order.
     */
    private ArrayList<String> permissionsToRequest(ArrayList<String> wantedPermissions) {
        ArrayList<String> result = new ArrayList<>();
        for (String perm : wantedPermissions) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }
        return result;
    }
    /**
     * Below API 23, permissions are granted at install, so this always reports true there.
     */
    private boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Registered on the Application, so the resume of any activity triggers this method.
     * Unregistering first makes it run once per request.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            Log.d(TAG, "onActivityResumed");

            this.mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (statusGetCountrycode == 1) {
                statusGetCountrycode = 0;
                // Each requested permission that is still not granted after the dialog is added to
                // permissionsRejected.
                for (String perm : permissionsToRequest) {
                    if (!hasPermission(perm)) {
                        permissionsRejected.add(perm);
                    }
                }

                String con;
                // Approximate location (coarse alone) is enough for the last known location.
                if (!permissionsRejected.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Log.d(TAG, "per ok");
                    con = getCountryCodeFromLocation();
                    if (con == null || con.length() == 0) {
                        con = getCountryCodeFromLocale(true);
                    }
                } else {
                    con = getCountryCodeFromLocale(true);
                }

                // Unlike the other paths, this call has no null check on mCb. With a null callback
                // the exception goes to the catch, which unregisters and checks the flag, already
                // reset to 0 here, so nothing more is sent.
                this.mCb.ongetCountry(con);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                this.mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            } catch (Exception e) {
            }

            // Reached only if the failure happened before the flag was cleared. The caller then
            // still gets a locale-based answer.
            if (statusGetCountrycode == 1) {
                statusGetCountrycode = 0;
                String con = getCountryCodeFromLocale(true);
                if (this.mCb != null) {
                    this.mCb.ongetCountry(con);
                }
            }
        }
    }

    /**
     * The remaining lifecycle methods are required by the interface. Only a resume ends a pending
     * request.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
