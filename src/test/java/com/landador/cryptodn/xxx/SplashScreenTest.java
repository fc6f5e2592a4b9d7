/*
 * Runs SplashScreen online and offline. Online, it posts a get_category request to the backend
 * started by startHttps and stores the returned settings. It then schedules a repeating alarm from
 * global_alert_interval, counted in minutes. After about three seconds it asks the user to accept
 * the terms, then opens the currency setting. The offline tests clear the active network and check
 * that a user who has agreed goes to MainActivity, that leaving early starts nothing, and that
 * declining the terms closes the app.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.landador.cryptodn.xxx.util.PreferenceStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void storesSettingsSchedulesAlarmAndAsksForTerms() throws Exception {
        MockWebServer backend = new MockWebServer();
        backend.enqueue(new MockResponse().setBody("{\"xType\":\"ADMOB\",\"NewsCount\":3,\"refreshTime\":90000,\"global_alert_interval\":30,\"ads\":[]}"));
        prefs().putInt("key_custom_time", 45000);
        startHttps(backend, "backend.example");
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            // The request is awaited with real sleeps of 50 ms, at most 100 tries, or about five
            // seconds, instead of idling the looper.
            for (int i = 0; i < 100 && backend.getRequestCount() == 0; i++) Thread.sleep(50);
            assertTrue(backend.takeRequest().getBody().readUtf8().contains("action=get_category"));
            PreferenceStore prefs = prefs();
            // The looper is idled on each round so that results posted to the main thread are
            // applied before NewsCount is checked again.
            for (int i = 0; i < 100 && prefs.getInt("NewsCount") == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ADMOB", prefs.getString("xType"));
            // The preset user time of 45000 ms wins over the server's 90000.
            assertEquals(45000, prefs.getRefreshTime());
            AlarmManager am = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
            // A global_alert_interval of 30 becomes a 30-minute alarm interval, 1800000 ms.
            assertEquals(30 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
            // Sleeping past three seconds and then idling lets the splash delay run and show the
            // terms dialog.
            Thread.sleep(3200);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.terms), shadowOf(dialog).getMessage().toString());
            // Agreeing stores key_agreed and, on a first run, opens the currency setting with
            // SPLASH as parent.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(prefs.getBoolean("key_agreed"));
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(ActivitySetting.class.getName(), next.getComponent().getClassName());
            assertEquals("SPLASH", next.getStringExtra("parent"));
        } finally {
            backend.shutdown();
        }
    }

    /**
     * Clearing the active network info makes the splash see no connection; leaveAtOnce presses
     * back before the delay ends.
     */
    private static SplashScreen startOffline(boolean leaveAtOnce) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        if (leaveAtOnce) splash.onBackPressed();
        Thread.sleep(3200);
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void laterRunOfflineSchedulesTheAlarmAndGoesHome() throws Exception {
        // A user who has agreed, with a stored amount and a TIME alert of 10 minutes, skips the
        // dialog and goes home with a 10-minute alarm.
        prefs().putBoolean("key_agreed", true);
        prefs().putString("key_my_coins", "2");
        prefs().putString("key_alert_type", "TIME");
        prefs().putInt("key_alert_time_interval", 10);
        SplashScreen splash = startOffline(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        AlarmManager am = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        assertEquals(10 * 60 * 1000, shadowOf(am).getNextScheduledAlarm().interval);
        // Even offline, the base URL is stored from the app's base_url string resource.
        assertEquals(splash.getString(R.string.base_url), prefs().getString("key_base_url"));
    }

    @Test
    public void leavingBeforeTheThreeSecondsEndsTheStart() throws Exception {
        SplashScreen splash = startOffline(true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Pressing back before the delay leaves no dialog and no next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void disagreeingClosesTheApp() throws Exception {
        SplashScreen splash = startOffline(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // Declining finishes the splash, keeps key_agreed false and starts nothing.
        assertFalse(prefs().getBoolean("key_agreed"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
