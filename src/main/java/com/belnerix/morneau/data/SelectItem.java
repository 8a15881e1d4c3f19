package com.belnerix.morneau.data;

/**
 * One spinner entry: the value sent to the server and the text shown. A null value marks the
 * "select" placeholder.
 */
public class SelectItem {
    private String value;
    private String text;
    private boolean selected;

    public SelectItem(String value, String text) {
        this(value, text, false);
    }

    public SelectItem(String value, String text, boolean selected) {
        this.value = value;
        this.text = text;
        this.selected = selected;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    /**
     * The spinners' ArrayAdapter shows this.
     */
    @Override
    public String toString() {
        return text;
    }
}
