/*
 * Drives CurrencyCalculatorActivity through its keypad, swap button and capture button under
 * Robolectric. The activity starts with ETH priced at 0.05 BTC. The first field holds the typed
 * amount and the second its converted value; after a swap the second field uses the reverse rate.
 * The capture test first denies storage permission and then grants it. Lastly it replaces the
 * screenshot folder with a plain file so that the write fails.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CurrencyCalculatorActivityTest {

    /**
     * Builds the activity from an Intent carrying the coin symbol and its BTC price; setup runs it
     * through create, start and resume.
     */
    private static CurrencyCalculatorActivity open() {
        Intent intent = new Intent().putExtra("coinSymbol", "ETH").putExtra("priceBtc", 0.05).putExtra("currencySymbol", "ETH");
        return Robolectric.buildActivity(CurrencyCalculatorActivity.class, intent).setup().get();
    }

    @Test
    public void convertsKeypadInputBothWaysWithOneDotAndDelete() {
        CurrencyCalculatorActivity calc = open();
        assertEquals("1", text(calc, R.id.txtValueOne));
        assertEquals("0.05000000", text(calc, R.id.txtValueTwo));
        // The second dot must be ignored: after the initial 1, the keys 2, dot, dot, 5 give 12.5,
        // and 12.5 × 0.05 = 0.625 is shown with eight decimals.
        int[] keys = {R.id.btnTwo, R.id.btnDot, R.id.btnDot, R.id.btnFive};
        for (int key : keys)
            calc.findViewById(key).performClick();
        assertEquals("12.5", text(calc, R.id.txtValueOne));
        assertEquals("0.62500000", text(calc, R.id.txtValueTwo));
        // Two deletes remove the 5 and then the dot, leaving 12, which is worth 12 × 0.05 = 0.6
        // BTC.
        calc.findViewById(R.id.btnDelete).performClick();
        calc.findViewById(R.id.btnDelete).performClick();
        assertEquals("12", text(calc, R.id.txtValueOne));
        assertEquals("0.60000000", text(calc, R.id.txtValueTwo));

        calc.findViewById(R.id.btnChange).performClick();
        assertEquals("BTC", text(calc, R.id.lblValueOne));
        assertEquals("ETH", text(calc, R.id.lblValueTwo));
        // The swap clears the second field. After dot and 1, the first field is expected to read
        // 1, and 1 BTC converts to 1 / 0.05 = 20 ETH, shown with four decimals.
        assertEquals("", text(calc, R.id.txtValueTwo));
        calc.findViewById(R.id.btnDot).performClick();
        calc.findViewById(R.id.btnOne).performClick();
        assertEquals("1", text(calc, R.id.txtValueOne));
        assertEquals("20.0000", text(calc, R.id.txtValueTwo));
        calc.findViewById(R.id.btnChange).performClick();
        assertEquals("ETH", text(calc, R.id.lblValueOne));
        assertEquals("BTC", text(calc, R.id.lblValueTwo));
    }

    @Test
    public void capturesAndSharesOnlyOnceStoragePermissionIsGranted() throws Exception {
        CurrencyCalculatorActivity calc = open();
        calc.findViewById(R.id.iv_capture).performClick();
        assertNotNull(shadowOf(calc).getLastRequestedPermission());
        // Request code 1000 with PERMISSION_DENIED (-1) must lead to the toast that explains why
        // the permission is needed.
        calc.onRequestPermissionsResult(1000, new String[0], new int[]{-1});
        assertEquals("You should grant permission to share coin rates", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        calc.findViewById(R.id.iv_capture).performClick();
        // The main looper is advanced by two seconds so that posted or delayed capture work runs
        // before the chooser is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent chooser = shadowOf(calc).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream Uri points at a file on disk, and that file must have content.
        File shot = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shot.length() > 0);

        // With no folder to write to, the capture says it failed.
        shot.delete();
        // Removing the folder and creating a plain file under its name leaves the next capture no
        // directory to write into.
        shot.getParentFile().delete();
        assertTrue(new File(shot.getParent()).createNewFile());
        calc.findViewById(R.id.iv_capture).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Failed to share coin rates, please try again.", ShadowToast.getTextOfLatestToast());
    }
}
