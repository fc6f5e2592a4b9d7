package com.landador.cryptodn.xxx.model;

/**
 * One of the backend's own ads: its image, type and the two targets it opens.
 */
public class AdItem {
    /**
     * All fields start null and are set only through these setters.
     */
    private String imageUrl, adType, target, targetSecond;
    /**
     * Stays false until setEnabled(true).
     */
    private boolean enabled;

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetSecond(String targetSecond) {
        this.targetSecond = targetSecond;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
