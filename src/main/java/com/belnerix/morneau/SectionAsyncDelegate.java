package com.belnerix.morneau;

import com.belnerix.morneau.data.Section;

import java.util.List;

/**
 * Told when the sections of a content screen have been loaded.
 */
public interface SectionAsyncDelegate {
    void downloadComplete(List<Section> sections);
}
