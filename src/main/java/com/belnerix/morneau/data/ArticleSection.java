package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * A heading of the articles hub: the key of its articles in VersionData's map and its title.
 */
public class ArticleSection implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String title;

    public ArticleSection(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
