package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * One help or bookmarked content entry. The help XML holds one SECTION_XML element per section,
 * each child element a field given to setData: title, type, url, description, banner.
 */
public class Section implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String SECTION_XML = "section";

    public static final int TYPE_HTML = 1;
    public static final int TYPE_VIDEO = 2;

    public static final String ARTICLE_TYPE_LIFE = "life";
    public static final String ARTICLE_TYPE_HEALTH = "health";
    public static final String ARTICLE_TYPE_WORK = "work";

    private long id;
    private String title;
    private int type;
    private String url;
    private String description;
    private String bannerUrl;
    private boolean header;
    private String articleType;

    /**
     * Sets the field named by an XML tag; the type is the number TYPE_HTML or TYPE_VIDEO, and
     * unknown tags are ignored.
     */
    public void setData(String tag, String value) {
        if ("title".equalsIgnoreCase(tag)) {
            title = value;
        } else if ("type".equalsIgnoreCase(tag)) {
            type = Integer.parseInt(value.trim());
        } else if ("url".equalsIgnoreCase(tag)) {
            url = value;
        } else if ("description".equalsIgnoreCase(tag)) {
            description = value;
        } else if ("banner".equalsIgnoreCase(tag)) {
            bannerUrl = value;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }
}
