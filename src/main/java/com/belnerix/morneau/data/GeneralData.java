/*
 * Stores language, push, prompt, registration, banner, help and cache values as a serializable
 * bean of plain fields with getters and setters and no other logic.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;

// general configuration data
public class GeneralData implements Serializable{
    /**
     * Stays null until setLanguage is called; no setter here validates the value it stores.
     */
    private String language;
    private boolean receivePush;
    private boolean firstTime;
    private boolean disclaimerViewed;
    /**
     * Holds one of the USER_REG_STATUS constants; a new instance starts at 0, which equals
     * USER_REG_STATUS_NON_COMPLETED.
     */
    private int userRegStatus;
    /**
     * A plain counter with no bounds; its setter accepts any int, including negative values.
     */
    private int userRegStatusCount;
    private boolean pushPromptShown;
    /**
     * These constants are static, so they are not part of an instance's serialized state, and they
     * are not final, so any code can reassign them.
     */
    public static int USER_REG_STATUS_NON_COMPLETED = 0;
    public static int USER_REG_STATUS_COMPLETED = 1;
    public static int USER_REG_STATUS_DECLINE = 2;
    public static int USER_REG_STATUS_REMIND_ME = 3;
    /**
     * Version numbers default to 0.0 and URLs to null until set.
     */
    private double bannerVersion;
    private String bannerUrl;
    private double helpVersion;
    private String helpUrl;
    /**
     * Defaults to false, like every boolean field here, until its setter runs.
     */
    private boolean cacheDisabled;

    public boolean isDisclaimerViewed() {
        return disclaimerViewed;
    }

    public void setDisclaimerViewed(boolean disclaimerViewed) {
        this.disclaimerViewed = disclaimerViewed;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isReceivePush() {
        return receivePush;
    }

    public void setReceivePush(boolean receivePush) {
        this.receivePush = receivePush;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public int getUserRegStatus() {
        return userRegStatus;
    }

    public void setUserRegStatus(int userRegStatus) {
        this.userRegStatus = userRegStatus;
    }

    public int getUserRegStatusCount() {
        return userRegStatusCount;
    }

    public void setUserRegStatusCount(int userRegStatusCount) {
        this.userRegStatusCount = userRegStatusCount;
    }

    public boolean isPushPromptShown() {
        return pushPromptShown;
    }

    public void setPushPromptShown(boolean pushPromptShown) {
        this.pushPromptShown = pushPromptShown;
    }

    public double getBannerVersion() {
        return bannerVersion;
    }

    public void setBannerVersion(double bannerVersion) {
        this.bannerVersion = bannerVersion;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public double getHelpVersion() {
        return helpVersion;
    }

    public void setHelpVersion(double helpVersion) {
        this.helpVersion = helpVersion;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }
}
