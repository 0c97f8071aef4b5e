/*
 * Exposes the call log as paged LiveData: a data source factory built from the application
 * supplies pages of 50 items. The pages are fetched on a dedicated single thread, with
 * placeholders turned off.
 */
package com.telvalin.mosipc5auto.notwork;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.telvalin.mosipc5auto.CallLogDataSourceFactory;
import com.telvalin.mosipc5auto.model.CallLogItem;

import java.util.concurrent.Executors;

public class CallLogRepository {

    public final int pageSize = 50;
    public LiveData<PagedList<CallLogItem>> pagedLogs;


    public CallLogRepository(@NonNull Application application) {

        CallLogDataSourceFactory dataSourceFactory = new CallLogDataSourceFactory(application);
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(false)
                .setPageSize(pageSize).build();
        // With placeholders off, the list grows only as pages load, so its size counts the loaded
        // items rather than the whole log.
        pagedLogs = new LivePagedListBuilder<>(dataSourceFactory, config)
                .setFetchExecutor(Executors.newSingleThreadExecutor()).build();

    }

    public LiveData<PagedList<CallLogItem>> getCallLogsLiveData() {
        return pagedLogs;
    }
}
