/*
 * Carries one list row's texts, key and image through setters and getters that store and return
 * values as given. Being Serializable, the row takes its image bytes along when it is written out.
 */
package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * One service, issue, modality or sub-issue row of the online tools steps, with its downloaded
 * image.
 */
public class OnlineToolsListData implements Serializable {
    private String title;
    private String description;
    private String key;
    private String imagePath;
    private String learnMore;
    /**
     * The getter returns this array itself and the setter keeps the array it is given, so a change
     * to the bytes on either side shows in the row.
     */
    private byte[] image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getLearnMore() {
        return learnMore;
    }

    public void setLearnMore(String learnMore) {
        this.learnMore = learnMore;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
