/*
 * The paging library calls create() to get a data source, and each CallLogDataSource reads
 * positional pages through DBHandler using the Application held by the factory. The first load
 * asks for the requested start position and size, and every later range asks for its own offset
 * and length, so each page is a fresh query on the grouped call logs.
 */
package com.telvalin.mosipc5auto;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.paging.DataSource;
import androidx.paging.PositionalDataSource;

import com.telvalin.mosipc5auto.db.DBHandler;
import com.telvalin.mosipc5auto.model.CallLogItem;

import java.util.List;

/**
 * Pages of the app's call logs grouped by number (DBHandler), for CallLogRepository's paged list.
 */
public class CallLogDataSourceFactory extends DataSource.Factory<Integer, CallLogItem> {
    public Application application;

    public CallLogDataSourceFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public DataSource<Integer, CallLogItem> create() {
        // A new source on each call, since a paging data source cannot be reused once it is
        // invalidated and the factory is asked again.
        return new CallLogDataSource();
    }

    public class CallLogDataSource extends PositionalDataSource<CallLogItem> {

        @Override
        public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<CallLogItem> callback) {
            List<CallLogItem> items = DBHandler.getInstance(application).getCallLogItemsByGroup(application,
                    params.requestedStartPosition, params.requestedLoadSize);
            // No total count is passed, so the paged list is not sized to the whole log in advance
            // and simply grows as ranges arrive.
            callback.onResult(items, params.requestedStartPosition);
        }

        @Override
        public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<CallLogItem> callback) {
            callback.onResult(DBHandler.getInstance(application).getCallLogItemsByGroup(application,
                    params.startPosition, params.loadSize));
        }
    }
}
