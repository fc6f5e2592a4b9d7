/*
 * Tests the settings screens: ActivitySetting for picking a currency, MyCoinsActivity for the
 * amount held, AutoRefreshActivity for the refresh switch and period, and ResponseReceiver for
 * settings sent by the server. Each test seeds or reads preferences through prefs() and checks
 * both what the screen shows and what it stores. The parent extra decides where each screen goes
 * next. From SPLASH or CURRENCY_SETTINGS the screen moves forward; from HOME it simply finishes.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.landador.cryptodn.xxx.broadcasting.ResponseReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * A row counts as selected when its iv_selected image has a drawable.
     */
    private static boolean checked(ListView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.iv_selected)).getDrawable() != null;
    }

    @Test
    public void currencySettingStoresTheTappedCurrencyAndGoesOnToMyCoins() {
        // A stored "eur" must mark row 1, so rows follow the order of the currency_name array.
        prefs().putString("key_current_currency", "eur");
        ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class,
                new Intent().putExtra("parent", "SPLASH")).setup().get();
        ListView list = screen.getListView();
        String[] names = screen.getResources().getStringArray(R.array.currency_name);
        assertEquals(names.length, list.getAdapter().getCount());
        // Coming from SPLASH there is no back button.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_back).getVisibility());
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));

        // Tapping row 2 stores "gbp", sets key_currency_changed and moves the mark to that row;
        // idling the looper lets the list redraw.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gbp", prefs().getString("key_current_currency"));
        assertTrue(prefs().getBoolean("key_currency_changed"));
        assertTrue(checked(list, 2));
        assertFalse(checked(list, 1));

        // Next opens My Coins with CURRENCY_SETTINGS as parent and finishes this screen.
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyCoinsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CURRENCY_SETTINGS", next.getStringExtra("parent"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void currencySettingFromHomeIsABackScreen() {
        ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class,
                new Intent().putExtra("parent", "HOME")).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btn_next).getVisibility());
        assertEquals("Back", text(screen, R.id.tv_title));
        // Nothing was stored before, so the current currency defaults to usd.
        assertEquals("usd", prefs().getString("key_current_currency"));
        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    private static MyCoinsActivity myCoins(String parent) {
        // A local rate of 2000 per coin and a rate of 0.05 BTC drive every value checked below.
        Intent intent = new Intent().putExtra("parent", parent).putExtra("coinLocalRate", 2000.0).putExtra("coinBitcoinRate", 0.05);
        return Robolectric.buildActivity(MyCoinsActivity.class, intent).setup().get();
    }

    @Test
    public void myCoinsValuesTheTypedAmountAndSavesIt() {
        MyCoinsActivity screen = myCoins("CURRENCY_SETTINGS");
        ((EditText) screen.findViewById(R.id.txt_mycoins)).setText("3");
        // 3 coins × 2000 = 6000, shown with four decimals, and 3 × 0.05 = 0.15 BTC, shown with
        // eight; the local code is USD, the default currency.
        assertEquals("6000.0000", text(screen, R.id.tv_valueTwo));
        assertEquals("0.15000000", text(screen, R.id.tv_valueThree));
        assertEquals("USD", text(screen, R.id.tv_coinTwo));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("3", prefs().getString("key_my_coins"));
        // From CURRENCY_SETTINGS, saving goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen = myCoins("HOME");
        // The saved 3 is shown again on reopening, giving 6000 before any typing.
        assertEquals("6000.0000", text(screen, R.id.tv_valueTwo));
        ((EditText) screen.findViewById(R.id.txt_mycoins)).setText("");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("0", prefs().getString("key_my_coins"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());

        screen = myCoins("HOME");
        ((EditText) screen.findViewById(R.id.txt_mycoins)).setText(".");
        assertEquals("0.0000", text(screen, R.id.tv_valueTwo));
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("0", prefs().getString("key_my_coins"));
    }

    @Test
    public void autoRefreshSavesItsSwitchAndAPeriodOfAtLeastThirtySeconds() {
        // A server time of 120000 ms and a user time of 60000 ms are seeded; the screen is then
        // expected to show a bar maximum of 150 and a label of 60 sec.
        prefs().putInt("refreshTime_server", 120000);
        prefs().setRefreshTime(60000);
        AutoRefreshActivity screen = Robolectric.buildActivity(AutoRefreshActivity.class).setup().get();
        SeekBar seek = screen.findViewById(R.id.seek_seconds);
        assertEquals(150, seek.getMax());
        assertEquals("60 sec", text(screen, R.id.tv_seconds));
        // Progress 0 is shown as 30 sec, the minimum period.
        seek.setProgress(0);
        assertEquals("30 sec", text(screen, R.id.tv_seconds));
        ((CheckBox) screen.findViewById(R.id.tgl_auto_refresh)).setChecked(false);
        // Saving stores the unchecked switch, and stores the period both as the active refresh
        // time and as key_custom_time.
        screen.findViewById(R.id.btn_save).performClick();
        assertFalse(prefs().isAutoRefresh());
        assertEquals(30000, prefs().getRefreshTime());
        assertEquals(30000, prefs().getInt("key_custom_time"));

        // A stored time under the minimum is saved as 30 s when the bar is left alone.
        prefs().setRefreshTime(10000);
        screen = Robolectric.buildActivity(AutoRefreshActivity.class).setup().get();
        assertEquals("30 sec", text(screen, R.id.tv_seconds));
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(30000, prefs().getRefreshTime());
    }

    @Test
    public void serverSettingsAreStoredAndTheUsersRefreshTimeWins() {
        // The receiver reads a JSON string from the response extra and copies its fields into
        // preferences.
        ResponseReceiver receiver = new ResponseReceiver();
        String response = "{\"xType\":\"FACEBOOK\",\"NewsCount\":4,\"refreshTime\":90000}";
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("response", response));
        assertEquals("FACEBOOK", prefs().getString("xType"));
        assertEquals(4, prefs().getInt("NewsCount"));
        // With no user time stored, the server's 90000 ms becomes the refresh time and is also
        // kept as refreshTime_server.
        assertEquals(90000, prefs().getRefreshTime());
        assertEquals(90000, prefs().getInt("refreshTime_server"));

        // Once a user time exists, the same response leaves the refresh time at the user's 45000
        // ms.
        prefs().putInt("key_custom_time", 45000);
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("response", response));
        assertEquals(45000, prefs().getRefreshTime());
    }
}
