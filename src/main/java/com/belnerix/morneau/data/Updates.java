package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * What the version check found: a minor or major app update, and whether the help and banner
 * content must be downloaded again, with the server's content versions as text.
 */
public class Updates implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean minorUpdate;
    private boolean majorUpdate;
    private boolean helpUpdate;
    private boolean bannerUpdate;
    private String helpVersion;
    private String bannerVersion;

    public boolean isMinorUpdate() {
        return minorUpdate;
    }

    public void setMinorUpdate(boolean minorUpdate) {
        this.minorUpdate = minorUpdate;
    }

    public boolean isMajorUpdate() {
        return majorUpdate;
    }

    public void setMajorUpdate(boolean majorUpdate) {
        this.majorUpdate = majorUpdate;
    }

    public boolean isHelpUpdate() {
        return helpUpdate;
    }

    public void setHelpUpdate(boolean helpUpdate) {
        this.helpUpdate = helpUpdate;
    }

    public boolean isBannerUpdate() {
        return bannerUpdate;
    }

    public void setBannerUpdate(boolean bannerUpdate) {
        this.bannerUpdate = bannerUpdate;
    }

    public String getHelpVersion() {
        return helpVersion;
    }

    public void setHelpVersion(String helpVersion) {
        this.helpVersion = helpVersion;
    }

    public String getBannerVersion() {
        return bannerVersion;
    }

    public void setBannerVersion(String bannerVersion) {
        this.bannerVersion = bannerVersion;
    }
}
