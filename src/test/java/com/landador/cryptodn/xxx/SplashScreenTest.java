package com.landador.cryptodn.xxx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.net.InetAddress;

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
        backend.enqueue(new MockResponse().setBody("{\"xType\":\"ADMOB\",\"NewsCount\":3,\"ads\":[]}"));
        backend.start(InetAddress.getByName("127.0.0.1"), 80);
        try {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            for (int i = 0; i < 100 && backend.getRequestCount() == 0; i++) Thread.sleep(50);
            assertTrue(backend.takeRequest().getBody().readUtf8().contains("action=get_category"));
            PreferenceStore prefs = new PreferenceStore(splash);
            for (int i = 0; i < 100 && prefs.getInt("NewsCount") == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("ADMOB", prefs.getString("xType"));
            AlarmManager am = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
            assertNotNull(shadowOf(am).getNextScheduledAlarm());
            Thread.sleep(3200);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(splash.getString(R.string.terms), shadowOf(dialog).getMessage().toString());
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
}
