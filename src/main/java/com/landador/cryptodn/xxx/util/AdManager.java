/*
 * Chooses between AdMob and Facebook Audience Network for banners and interstitials by comparing
 * type strings read from PreferenceStore with "ADMOB" and "FACEBOOK", ignoring case. The
 * constructor starts the first interstitial load, and the listeners reload after each display, so
 * a fresh interstitial object follows every shown ad. Callers report actions through
 * showAdForAction, which keeps a per-action counter in the same preferences and shows an ad only
 * on some calls. AdCallback.onAdShown tells the caller it may continue: it fires at once when no
 * ad is shown, or later from a listener after the shown ad goes away.
 */
package com.landador.cryptodn.xxx.util;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;

public class AdManager
{
    private com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private InterstitialAd facebookInterstitial;
    /**
     * Of these Facebook events only dismissal has a body, so a failed load is not retried here;
     * the next showAdForAction that finds the ad not loaded starts a new load.
     */
    private InterstitialAdListener facebookListener = new InterstitialAdListener()
    {
        @Override
        public void onInterstitialDisplayed(Ad ad)
        {

        }

        @Override
        public void onAdLoaded(Ad ad)
        {

        }

        @Override
        public void onError(Ad ad, AdError adError)
        {

        }

        @Override
        public void onAdClicked(Ad ad)
        {

        }

        @Override
        public void onLoggingImpression(Ad ad)
        {

        }

        /** Notifies the callback and loads the next interstitial. */
        @Override
        public void onInterstitialDismissed(Ad ad)
        {
            if (callback != null)
                callback.onAdShown(facebookName);
            loadAd();
        }

    };
    /**
     * The shown overrides forward a() to the callback's onAdLoaded, and c() does what the Facebook
     * onInterstitialDismissed handler does; a failed load only reaches the superclass.
     */
    private com.google.android.gms.ads.AdListener admobListener = new com.google.android.gms.ads.AdListener()
    {
        @Override
        public void b()
        {
            super.b();
        }

        @Override
        public void a()
        {
            super.a();
            if (callback != null)
                callback.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int i)
        {
            super.onAdFailedToLoad(i);
        }

        @Override
        public void c()
        {
            super.c();
            if (callback != null)
                callback.onAdShown(admobName);
            loadAd();
        }
    };
    private Context context;
    private PreferenceStore preferences;
    /**
     * These tags are passed to onAdShown and are also the values the stored banner and
     * interstitial type settings are compared against.
     */
    private static String admobName = "ADMOB";
    private static String facebookName = "FACEBOOK";

    private AdCallback callback;

    /**
     * Without a callback nothing is loaded here; both interstitial fields stay null until
     * showAdForAction reaches its not-ready branch and calls loadAd.
     */
    public AdManager(Context context, AdCallback callback)
    {
        this.context = context;
        this.callback = callback;
        preferences = new PreferenceStore(this.context);
        if(callback != null)
            loadAd();
    }

    /**
     * Returns the banner view while its load is still running. Returns null when the stored type
     * matches neither provider, including when the setting is absent and reads as an empty string.
     */
    public View createAdView()
    {
        if (preferences.getString(PreferenceStore.bannerTypeKey).equalsIgnoreCase(admobName))
        {

            AdRequest adRequest = new AdRequest.Builder()
                    .b("8BB2D97D9712ACE00DF512B36F3A4B7A").b("DF8766C69A78B5D7040450764B1F62CF")
                    .a();

            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdUnitId(preferences.getString(PreferenceStore.adMobIdKey));
            adView.setAdSize(com.google.android.gms.ads.AdSize.g);
            adView.loadAd(adRequest);
            return adView;
        } else if (preferences.getString(PreferenceStore.bannerTypeKey).equalsIgnoreCase(facebookName))
        {
            AdView facebookBanner = new AdView(context, preferences.getString(PreferenceStore.facebookBannerIdKey),
                    AdSize.BANNER_HEIGHT_50);
            facebookBanner.loadAd();

            return facebookBanner;
        }

        return null;
    }

    /**
     * Builds a new interstitial for the stored type, replacing the previous reference, and starts
     * loading it; an unknown type loads nothing.
     */
    private void loadAd()
    {
        if (preferences.getString(PreferenceStore.interstitialTypeKey).equalsIgnoreCase(admobName))
        {
            AdRequest adRequest = new AdRequest.Builder()
                    .b("8BB2D97D9712ACE00DF512B36F3A4B7A").b("DF8766C69A78B5D7040450764B1F62CF")
                    .a();

            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
            admobInterstitial.setAdUnitId(preferences.getString(PreferenceStore.adMobInterstitialIdKey));
            admobInterstitial.setAdListener(admobListener);
            admobInterstitial.loadAd(adRequest);
        } else if (preferences.getString(PreferenceStore.interstitialTypeKey).equalsIgnoreCase(facebookName))
        {
            facebookInterstitial = new InterstitialAd(context,
                    preferences.getString(PreferenceStore.facebookInterstitialIdKey));
            facebookInterstitial.setAdListener(facebookListener);
            facebookInterstitial.loadAd();
        }
    }

    /**
     * Shows an interstitial on every N-th call for the given action, where N is the value
     * stored under the action's key. A stored value of 0 disables ads for the action.
     */
    public void showAdForAction(String action)
    {
        // A zero interval means this action never shows ads, but the caller still gets onAdShown,
        // tagged "ADMOB", so it can continue.
        if (preferences.getInt(action) == 0)
        {
            if(callback != null)
                callback.onAdShown(admobName);
            return;
        }

        if (preferences.getString(PreferenceStore.interstitialTypeKey).equalsIgnoreCase(admobName))
        {
            // The count is checked before it is incremented, and zero never qualifies. With
            // interval 3 and no stored count, calls one to three only raise the count from 0 to 3;
            // the fourth sees 3 % 3 == 0 and tries an ad, then the seventh, tenth and so on.
            if (preferences.getInt("count_" + action) != 0
                    && preferences.getInt("count_" + action) % preferences.getInt(action) == 0)
            {
                // When an ad is shown, onAdShown waits for admobListener; otherwise the caller
                // continues at once and a new load starts for a later turn.
                if (admobInterstitial != null && admobInterstitial.a())
                {
                    admobInterstitial.b();
                } else
                {
                    if (callback != null)
                        callback.onAdShown(admobName);
                    loadAd();
                }
            } else
            {
                if (callback != null)
                    callback.onAdShown(admobName);
            }
            // The count advances on every call, whether or not an ad appeared, so a turn missed
            // because the ad was not ready is not carried over.
            preferences.putInt("count_" + action,
                    preferences.getInt("count_" + action) + 1);
        } else if (preferences.getString(PreferenceStore.interstitialTypeKey).equalsIgnoreCase(facebookName))
        {
            if (preferences.getInt("count_" + action) != 0
                    && preferences.getInt("count_" + action) % preferences.getInt(action) == 0)
            {
                // Here isAdLoaded() is the readiness check and show() shows the ad. This mirrors a() and b()
                // on the AdMob interstitial.
                if (facebookInterstitial == null || !facebookInterstitial.isAdLoaded())
                {
                    if (callback != null)
                        callback.onAdShown(facebookName);
                    loadAd();
                } else
                    facebookInterstitial.show();
            } else
            {
                if (callback != null)
                    callback.onAdShown(facebookName);
            }
            preferences.putInt("count_" + action,
                    preferences.getInt("count_" + action) + 1);
        }else
        {
            // An unknown interstitial type shows nothing and leaves the counter untouched.
            if (callback != null)
                callback.onAdShown(admobName);
        }
    }

    /**
     * onAdLoaded is reached in this class only through admobListener.
     */
    public interface AdCallback
    {
        void onAdShown(String type);
        void onAdLoaded();
    }
}
