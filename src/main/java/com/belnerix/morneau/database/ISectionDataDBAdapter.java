package com.belnerix.morneau.database;

/**
 * Stores the downloaded body of one section.
 */
public interface ISectionDataDBAdapter {
    void updateInsertSectionData(long sectionId, String data);
}
