package com.belnerix.morneau.database;

import com.belnerix.morneau.data.Section;

import java.util.List;

/**
 * Stores the sections of a content screen per section type and language.
 */
public interface ISectionDBAdapter {
    void updateInsertSections(List<Section> sections, String section, String language);
}
