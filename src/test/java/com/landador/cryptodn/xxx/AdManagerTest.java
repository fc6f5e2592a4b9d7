/*
 * Robolectric tests of AdManager. They check how each turn reports to the callback and raises its
 * per-key counter, and which banner view a screen gets from the stored banner type. With network
 * access diverted, they also check a Facebook banner and interstitial turns.
 */
package com.landador.cryptodn.xxx;

import static com.landador.cryptodn.xxx.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.landador.cryptodn.xxx.util.AdManager;
import com.landador.cryptodn.xxx.util.PreferenceStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Records the type passed on every onAdShown call, in order.
     */
    private final List<String> shown = new ArrayList<>();
    private final AdManager.AdCallback callback = new AdManager.AdCallback() {
        @Override
        public void onAdShown(String type) {
            shown.add(type);
        }

        @Override
        public void onAdLoaded() {
        }
    };

    private static LinearLayout bannerContainer() {
        // A fresh screen per call, so its banner reflects the preferences stored at that moment.
        AutoRefreshActivity screen = Robolectric.buildActivity(AutoRefreshActivity.class, new Intent()).setup().get();
        return screen.findViewById(R.id.ll_adContainer);
    }

    @Test
    public void everyTurnCarriesTheCallerOnAndCountsOnlyWhileAdsAreOn() {
        prefs().putString(PreferenceStore.interstitialTypeKey, "ADMOB");
        AdManager ads = new AdManager(RuntimeEnvironment.getApplication(), callback);
        // Before the key has a stored value, the turn still reaches the callback but the "count_"
        // counter stays 0.
        ads.showAdForAction(PreferenceStore.chartCountKey);
        assertEquals(0, prefs().getInt("count_" + PreferenceStore.chartCountKey));
        prefs().putInt(PreferenceStore.chartCountKey, 2);
        for (int i = 0; i < 5; i++)
            ads.showAdForAction(PreferenceStore.chartCountKey);
        // The callback fired on all six calls, 1 + 5, while the counter rose only on the five
        // calls made after the key was set to 2.
        assertEquals(6, shown.size());
        assertEquals(5, prefs().getInt("count_" + PreferenceStore.chartCountKey));
    }

    @Test
    public void screensShowTheConfiguredAdMobBannerOrNone() {
        // With no banner type stored the container has no child; once ADMOB is stored, a new
        // screen holds an AdMob AdView.
        assertEquals(0, bannerContainer().getChildCount());
        prefs().putString(PreferenceStore.bannerTypeKey, "ADMOB");
        assertTrue(bannerContainer().getChildAt(0) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    @Config(instrumentedPackages = "com.facebook.ads")
    public void facebookBannerAndInterstitialTurns() {
        ProxySelector direct = ProxySelector.getDefault();
        // Every connection is sent to a proxy at port 9 on the loopback address, so the SDK's
        // network calls fail locally. The finally block restores the default selector.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // Binding to this action fails at once, so the ads SDK cannot bind that service during the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            prefs().putString(PreferenceStore.bannerTypeKey, "FACEBOOK");
            prefs().putString(PreferenceStore.interstitialTypeKey, "FACEBOOK");
            prefs().putInt(PreferenceStore.newsCountKey, 1);
            assertTrue(bannerContainer().getChildAt(0) instanceof com.facebook.ads.AdView);
            AdManager ads = new AdManager(RuntimeEnvironment.getApplication(), callback);
            ads.showAdForAction(PreferenceStore.newsCountKey);
            ads.showAdForAction(PreferenceStore.newsCountKey);
            // With newsCountKey at 1, both turns reach the callback with type FACEBOOK and the
            // counter reaches 2.
            assertEquals(List.of("FACEBOOK", "FACEBOOK"), shown);
            assertEquals(2, prefs().getInt("count_" + PreferenceStore.newsCountKey));
        } finally {
            ProxySelector.setDefault(direct);
        }
    }
}
