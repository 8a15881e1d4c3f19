package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * A heading of the articles hub, as VersionData lists them; nothing in the app reads one yet.
 */
public class ArticleSection implements Serializable {
    private static final long serialVersionUID = 1L;
}
