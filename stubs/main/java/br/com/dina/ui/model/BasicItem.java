/*
 * Stand-in for the UITableView library's BasicItem (no registry serves it): a table row with a
 * title. Only the members the app calls.
 */
package br.com.dina.ui.model;

public class BasicItem {

    private final String title;

    public BasicItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
