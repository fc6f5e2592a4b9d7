/*
 * Robolectric tests of alert settings and the alarm. AlertSettingsActivity is opened with a rate
 * and checked for the alert type, interval and range it saves and the repeating alarm it
 * schedules. AlarmReceiver is then fired against a MockWebServer quote, and the notification text
 * is checked for each alert type.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.appyvet.materialrangebar.RangeBar;
import com.landador.cryptodn.xxx.broadcasting.AlarmReceiver;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Started on first use by alarmWithPrice and shut down after every test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // The shadow AlarmManager reports the next alarm; the tests compare its repeat interval in
        // milliseconds.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private static AlertSettingsActivity open(double rate) {
        return Robolectric.buildActivity(AlertSettingsActivity.class, new Intent().putExtra("rate", rate)).setup().get();
    }

    @Test
    public void timeAlertDraggedToAnHourIsSavedWithItsAlarm() {
        AlertSettingsActivity screen = open(100);
        RangeBar timeBar = screen.findViewById(R.id.rangebar_time);
        long now = SystemClock.uptimeMillis();
        // A touch at the bar's right edge moves the pin to the maximum, 60 minutes, which is saved
        // as 60 and scheduled as 3,600,000 ms.
        timeBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, timeBar.getWidth(), 10, 0));
        assertEquals("60 Minutes", text(screen, R.id.tv_time_interval));
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("TIME", prefs().getString("key_alert_type"));
        assertEquals(60, prefs().getInt("key_alert_time_interval"));
        assertEquals(60 * 60 * 1000, alarm().interval);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rangeAlertKeepsItsPinsAcrossSaves() {
        // The interval is stored before the screen opens; the saved range alarm repeats at 15
        // minutes, 900,000 ms.
        prefs().putInt(PreferenceStore.alertIntervalKey, 15);
        AlertSettingsActivity screen = open(100);
        screen.findViewById(R.id.tgl_range).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("RANGE", prefs().getString("key_alert_type"));
        // At rate 100 the untouched pins give 90 to 110.
        assertEquals("90.0", prefs().getString("key_alert_range_start"));
        assertEquals("110.0", prefs().getString("key_alert_range_end"));
        assertEquals(15 * 60 * 1000, alarm().interval);

        screen = open(100);
        assertEquals("Safe range\n90.00000 - 110.00000", text(screen, R.id.tv_range));
        ((RangeBar) screen.findViewById(R.id.range_alert)).setRangePinsByValue(45, 70);
        screen.findViewById(R.id.btn_save).performClick();
        // With pins 45 and 70 at rate 100, the saved range becomes 95 to 120.
        assertEquals("95.0", prefs().getString("key_alert_range_start"));
        assertEquals("120.0", prefs().getString("key_alert_range_end"));

        // Refresh takes the new rate as the base of the range that is saved.
        screen = open(200);
        screen.findViewById(R.id.iv_refresh).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // The range keeps its ratio to the rate: 95 and 120 at 100 become 190 and 240 at 200.
        assertEquals("190.0", prefs().getString("key_alert_range_start"));
        assertEquals("240.0", prefs().getString("key_alert_range_end"));
    }

    @Test
    public void turningAlertsOffFallsBackToTheGlobalCheck() {
        prefs().putString("key_alert_type", "TIME");
        AlertSettingsActivity screen = open(100);
        screen.findViewById(R.id.tgl_time).performClick();
        screen.findViewById(R.id.btn_save).performClick();
        // Turning the time alert off stores an empty type, and the alarm falls back to 180
        // minutes, 10,800,000 ms.
        assertEquals("", prefs().getString("key_alert_type"));
        assertEquals(180 * 60 * 1000, alarm().interval);
    }

    /** Sends the alarm with the quote at the given price and returns the notification's text, or null. */
    private String alarmWithPrice(String price) throws Exception {
        // One server serves every call made within a test.
        if (server.getPort() == -1) server.start();
        // Taking the count first lets the wait below detect this call's request rather than an
        // earlier one.
        int before = server.getRequestCount();
        // The body has the data.quotes.USD.price shape the quote readers expect.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"quotes\":{\"USD\":{\"price\":" + price + "}}}}"));
        prefs().putString("key_base_url", server.url("/quote").toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first keeps a notification from an earlier call from being read as this one's.
        nm.cancelAll();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        waitUntil(() -> server.getRequestCount() > before);
        // Polls up to 20 times, 25 ms apart, about half a second. It idles the main looper so
        // posted work runs and stops as soon as any notification appears.
        for (int i = 0; i < 20 && shadowOf(nm).size() == 0; i++) {
            Thread.sleep(25);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // The alarm notification uses id 100; no notification gives null.
        Notification n = shadowOf(nm).getNotification(100);
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmNotifiesByAlertType() throws Exception {
        prefs().putString("key_alert_type", "TIME");
        assertEquals("Current Ethereum rate $1.50000000 Check detailed report.", alarmWithPrice("1.5"));
        // The broadcast was kept open past onReceive and closed once the quote was handled.
        BroadcastReceiver receiver = shadowOf((Application) app).getRegisteredReceivers().stream()
                .map(wrapper -> wrapper.broadcastReceiver).filter(r -> r instanceof AlarmReceiver).findFirst().get();
        // The receiver called goAsync and later finished the pending result, so the broadcast
        // stayed open until the quote was handled.
        assertTrue(shadowOf(receiver).wentAsync());
        assertTrue(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().isDone());
        prefs().putString("key_alert_type", "RANGE");
        prefs().putString("key_alert_range_start", "1.0");
        prefs().putString("key_alert_range_end", "2.0");
        // For the range 1.0 to 2.0, neither 1.5 nor the end value 2.0 notifies; only prices
        // outside the range do.
        assertNull(alarmWithPrice("1.5"));
        assertNull(alarmWithPrice("2.0"));
        assertTrue(alarmWithPrice("2.5").startsWith("Ethereum rate up from your specified range"));
        assertTrue(alarmWithPrice("0.5").startsWith("Ethereum rate down from your specified range"));
        prefs().putString("key_alert_type", "");
        // With an empty type the alarm still notifies at a price inside the old range.
        assertNotNull(alarmWithPrice("1.5"));
    }
}
