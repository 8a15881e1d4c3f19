package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * An article of the web portal, kept in VersionData by key (HEALTH, LIFE, CAREER, FINANCE). A
 * null body is fetched by id when the article is opened.
 */
public class Article implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String TYPE_HTML = "html";
    public static final String TYPE_VIDEO = "video";

    private String id;
    private String title;
    private String description;
    private String body;
    private String type;

    public Article(String id, String title, String description, String body, String type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.body = body;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBody() {
        return body;
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equalsIgnoreCase(type);
    }

    public boolean isHTML() {
        return TYPE_HTML.equalsIgnoreCase(type);
    }
}
