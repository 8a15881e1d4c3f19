/*
 * Serializable holder for configuration values: a version, service availability and message,
 * banner, help and hero resources, organization details, a list of activities, service codes, and
 * articles grouped by key plus article sections. All four collections start as empty, non-null
 * containers, two set in the constructor and two at declaration, but the setters accept any value,
 * including null. Getters return the stored objects directly, so a caller that changes a returned
 * list or map changes this object. SessionStore builds one of these as its default value.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class VersionData implements Serializable {
    /**
     * Fixed at 1, so serialized instances still load after fields are added or removed, as long as
     * the stream stays compatible.
     */
    private static final long serialVersionUID = 1L;
    private double version;
    private int serviceAvailable;
    private String serviceUnavailableMessage;
    private int bannerVersion;
    private String bannerUrl;
    private int helpVersion;
    private String heroBanner;
    private String heroVersion;
    /**
     * Capitalized field; setLogoUrl assigns it without this because the parameter name differs in
     * case.
     */
    private String LogoUrl;
    private String helpUrl;
    private List<ActivityData> myActivities;
    private boolean onlineIntakeAvailable;
    private boolean rightCare;
    private boolean hasOnlineAccess;
    private String organizationTelephoneNumber;
    private List<String> serviceCodes;
    private String randomUrl;
    private String organizationId;
    private String organizationName;
    /**
     * A Hashtable rejects null keys and values, so put(null, list) or put("HEALTH", null) throws
     * NullPointerException; setArticlesMap can replace it with another Map type that behaves
     * differently.
     */
    private Map<String, List<Article>> articlesMap = new Hashtable<String, List<Article>>();
    private List<ArticleSection> articleSections = new ArrayList<ArticleSection>();

    /**
     * Starts the activity and service-code lists empty, so callers can add to them without a null
     * check until a setter replaces them.
     */
    public VersionData() {
        myActivities = new ArrayList<ActivityData>();
        serviceCodes = new ArrayList<String>();
    }

    /**
     * Public, static and not final, so any code can reassign these keys; being static, they are
     * not part of the serialized data.
     */
    public static String HEALTH = "HEALTH";

    public static String LIFE = "LIFE";
    public static String CAREER = "CAREER";
    public static String FINANCE = "FINANCE";

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public int getServiceAvailable() {
        return serviceAvailable;
    }

    public void setServiceAvailable(int serviceAvailable) {
        this.serviceAvailable = serviceAvailable;
    }

    public String getServiceUnavailableMessage() {
        return serviceUnavailableMessage;
    }

    public void setServiceUnavailableMessage(String serviceUnavailableMessage) {
        this.serviceUnavailableMessage = serviceUnavailableMessage;
    }

    public int getBannerVersion() {
        return bannerVersion;
    }

    public void setBannerVersion(int bannerVersion) {
        this.bannerVersion = bannerVersion;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public int getHelpVersion() {
        return helpVersion;
    }

    public void setHelpVersion(int helpVersion) {
        this.helpVersion = helpVersion;
    }

    public String getHeroBanner() {
        return heroBanner;
    }

    public void setHeroBanner(String heroBanner) {
        this.heroBanner = heroBanner;
    }

    public String getHeroVersion() {
        return heroVersion;
    }

    public void setHeroVersion(String heroVersion) {
        this.heroVersion = heroVersion;
    }

    public String getLogoUrl() {
        return LogoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        LogoUrl = logoUrl;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<ActivityData> getMyActivities() {
        return myActivities;
    }

    public void setMyActivities(List<ActivityData> myActivities) {
        this.myActivities = myActivities;
    }

    public boolean isOnlineIntakeAvailable() {
        return onlineIntakeAvailable;
    }

    public void setOnlineIntakeAvailable(boolean onlineIntakeAvailable) {
        this.onlineIntakeAvailable = onlineIntakeAvailable;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getRandomUrl() {
        return randomUrl;
    }

    public void setRandomUrl(String randomUrl) {
        this.randomUrl = randomUrl;
    }

    public List<String> getServiceCodes() {
        return serviceCodes;
    }

    /**
     * Stores the given list as-is, so a null argument makes getServiceCodes return null.
     */
    public void setServiceCodes(List<String> serviceCodes) {
        this.serviceCodes = serviceCodes;
    }

    public boolean isHasOnlineAccess() {
        return hasOnlineAccess;
    }

    public void setHasOnlineAccess(boolean hasOnlineAccess) {
        this.hasOnlineAccess = hasOnlineAccess;
    }

    public boolean isRightCare() {
        return rightCare;
    }

    public void setRightCare(boolean rightCare) {
        this.rightCare = rightCare;
    }

    public String getOrganizationTelephoneNumber() {
        return organizationTelephoneNumber;
    }

    public void setOrganizationTelephoneNumber(String organizationTelephoneNumber) {
        this.organizationTelephoneNumber = organizationTelephoneNumber;
    }


    /**
     * Returns the live map; entries added through it are kept when this object is serialized.
     */
    public Map<String, List<Article>> getArticlesMap() {
        return articlesMap;
    }


    public void setArticlesMap(Map<String, List<Article>> articlesMap) {
        this.articlesMap = articlesMap;
    }

    public List<ArticleSection> getArticleSections() {
        return articleSections;
    }

    public void setArticleSections(List<ArticleSection> articleSections) {
        this.articleSections = articleSections;
    }
}
