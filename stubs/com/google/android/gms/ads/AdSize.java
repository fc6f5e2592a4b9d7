package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's banner size (not served here): the one size the app asks for.
 */
public class AdSize {
    /** The full-width banner: width matches the parent, height 50 dp. */
    public static final AdSize g = new AdSize(-1, 50);

    private final int width, height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeightInPixels(android.content.Context context) {
        return (int) (height * context.getResources().getDisplayMetrics().density);
    }
}
