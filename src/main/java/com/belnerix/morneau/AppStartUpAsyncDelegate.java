package com.belnerix.morneau;

import com.belnerix.morneau.data.GeneralData;
import com.belnerix.morneau.data.ResultData;

/**
 * Told by the start-up tasks: ValidateVersionTask, FetchArticlesTask and FetchGeneralDataTask.
 */
public interface AppStartUpAsyncDelegate {
    void versionValidated(ResultData resultData);

    void articlesUpdated(ResultData resultData);

    void generalDataFetched(GeneralData generalData);
}
