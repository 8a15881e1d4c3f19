package com.belnerix.morneau;

import com.belnerix.morneau.data.ResultData;

/**
 * Told when DownloadArticleTask has fetched an article.
 */
public interface ArticleAsyncDelegate {
    void downloadComplete(ResultData result);
}
