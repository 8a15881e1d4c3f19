package com.belnerix.morneau.data;

import java.io.Serializable;

/**
 * One of the logged-in user's activities (a service booked) as the web portal lists it.
 */
public class ActivityData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String date;
    private String status;

    public ActivityData(String title, String date, String status) {
        this.title = title;
        this.date = date;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
