/*
 * Checks how DeviceUtil finds the country, the language and the advertising id, and how it reports
 * them through ongetCountry. Locale qualifiers set the device language per test, and TokyoGeocoder
 * replaces Geocoder so the location path resolves known coordinates to jp. A pause then resume of
 * the game closes the permission dialog, after which the pending answer arrives.
 */
package mygame.plugin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import mygame.plugin.GameTest;

public class DeviceUtilTest extends GameTest {
    DeviceUtil device;

    DeviceUtil start() {
        startGame();
        return device = new DeviceUtil(act, recording(IFGetCountry.class));
    }

    /** A geocoder that knows one place, Tokyo. */
    @Implements(Geocoder.class)
    public static class TokyoGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.JAPAN);
            address.setCountryCode("jp");
            // Exact double comparison works because the test sets these same literals on the
            // Location; any other place yields an empty list.
            return latitude == 35.68 && longitude == 139.69 ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeComesFromTheLocale() {
        // A fr-FR locale answers at once from the locale, in upper case, and asks for no
        // permission.
        assertEquals("FR", start().getCountryCode(true));
        assertEquals(Arrays.asList("ongetCountry:FR"), calls);
        assertNull(shadowOf(act).getLastRequestedPermission());
    }

    @Test
    public void usLocaleAsksTheSimThenTheNetwork() {
        start();
        TelephonyManager tm = act.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso("vn");
        // getCountryCode(false) takes the SIM's country first, upper-cased, and the network's
        // country when the SIM's is empty.
        assertEquals("VN", device.getCountryCode(false));
        shadowOf(tm).setSimCountryIso("");
        shadowOf(tm).setNetworkCountryIso("de");
        assertEquals("DE", device.getCountryCode(false));
        assertEquals(Arrays.asList("ongetCountry:VN", "ongetCountry:DE"), calls);
    }

    @Test
    @Config(shadows = TokyoGeocoder.class)
    public void countryCodeAsksForLocationOnceThenGeocodes() {
        // With true and no permission yet, the call returns "2" at once, asks for fine and coarse
        // location, counts the request in count_request_per and sends no callback.
        assertEquals("2", start().getCountryCode(true));
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, PreUtil.getInt(act, "count_request_per", 0));
        assertEquals(Collections.emptyList(), calls);

        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location tokyo = new Location(LocationManager.PASSIVE_PROVIDER);
        tokyo.setLatitude(35.68);
        tokyo.setLongitude(139.69);
        shadowOf(act.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, tokyo);
        // After the grant and a resume, the last passive location is geocoded and JP reaches
        // Unity.
        game.pause().resume();
        assertEquals(Arrays.asList("ongetCountry:JP"), calls);

        // A later call asks for nothing more, since the counter stays at 1, and returns US
        // directly.
        assertEquals("US", device.getCountryCode(true));
        assertEquals(1, PreUtil.getInt(act, "count_request_per", 0));
    }

    @Test
    @Config(qualifiers = "vi")
    public void refusedLocationFallsBackToTheLanguage() {
        // With the request left unanswered, the vi locale's language gives VN, both in the
        // callback and in later calls.
        assertEquals("2", start().getCountryCode(true));
        game.pause().resume();
        assertEquals(Arrays.asList("ongetCountry:VN"), calls);
        assertEquals("VN", device.getCountryCode(true));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void languageCodeComesFromTheLocale() {
        assertEquals("de", start().getLanguageCode());
    }

    @Test
    public void advertisingIdArrivesOffTheMainThread() throws Exception {
        List<Thread> threads = new CopyOnWriteArrayList<>();
        start();
        // A plain lambda records the calling thread, so the test can check that the answer is not
        // delivered on the main thread.
        device = new DeviceUtil(act, code -> {
            threads.add(Thread.currentThread());
            calls.add("ongetCountry:" + code);
        });
        device.getAdsIdentify();
        waitFor("ongetCountry");
        // The reported value is the advertising id itself, sent through ongetCountry.
        assertEquals(Arrays.asList("ongetCountry:" + AdvertisingIdClient.getAdvertisingIdInfo(act).getId()), calls);
        assertNotEquals(Looper.getMainLooper().getThread(), threads.get(0));
    }
}
