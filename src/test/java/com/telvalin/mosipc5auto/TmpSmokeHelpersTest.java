package com.telvalin.mosipc5auto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.paging.PagedList;

import com.telvalin.mosipc5auto.model.CallLogItem;
import com.telvalin.mosipc5auto.notwork.CallLogRepository;
import com.telvalin.mosipc5auto.ui.*;
import com.telvalin.mosipc5auto.ui.adapters.CallLogListAdapter;
import com.telvalin.mosipc5auto.utils.Constants;
import com.telvalin.mosipc5auto.utils.MethodHelper;
import com.telvalin.mosipc5auto.asynctasks.GetAppContactsAsyncTaskTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MosipC5AutoApp.class)
public class TmpSmokeHelpersTest {
    @After public void after() throws Exception { GetAppContactsAsyncTaskTest.resetLocalBroadcasts(); }

    Intent details(Class<?> c) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        i.putExtra(Constants.INTENT_CONTACT_DETAILS_NAME, "Bob");
        i.putExtra(Constants.INTENT_CONTACT_DETAILS_NUMBER, "1002");
        return i;
    }

    @Test
    public void screensStart() throws Exception {
        MethodHelper.insertCallLogs(RuntimeEnvironment.getApplication(), "00:10", 1000L, "1002", 1, Constants.MEDIA_TYPE_AUDIO);
        MethodHelper.insertCallLogs(RuntimeEnvironment.getApplication(), "00:10", 2000L, "1002", 2, Constants.MEDIA_TYPE_VIDEO);
        Class<?>[] classes = {CallLogsDetailsActivity.class, NativeCallLogsDetailsActivity.class, ContactDetailsActivity.class,
                NewContactDetailsActivity.class, GetMultipleContactsActivity.class, AddCallContactsListActivity.class,
                RecordHistoryActivity.class, ShowAppContactsMultiSelectActivity.class};
        for (Class<?> c : classes) {
            Activity a = (Activity) Robolectric.buildActivity((Class) c, details(c)).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SMOKE started " + c.getSimpleName());
        }
        NativeCallLogsDetailsActivity n = Robolectric.buildActivity(NativeCallLogsDetailsActivity.class, details(NativeCallLogsDetailsActivity.class)).setup().get();
        RecyclerView rv = n.findViewById(R.id.call_logs_details_recycler_view);
        assertEquals(2, rv.getAdapter().getItemCount());
        CallLogsDetailsActivity d = Robolectric.buildActivity(CallLogsDetailsActivity.class, details(CallLogsDetailsActivity.class)).setup().get();
        assertEquals(2, ((RecyclerView) d.findViewById(R.id.call_logs_details_recycler_view)).getAdapter().getItemCount());

        CallLogRepository repo = new CallLogRepository(RuntimeEnvironment.getApplication());
        final PagedList<CallLogItem>[] holder = new PagedList[1];
        repo.getCallLogsLiveData().observeForever(l -> holder[0] = l);
        for (int i = 0; i < 100 && (holder[0] == null || holder[0].size() == 0); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        assertEquals(1, holder[0].size());
        assertEquals(2, holder[0].get(0).getCount());
        CallLogListAdapter adapter = new CallLogListAdapter(RuntimeEnvironment.getApplication());
        adapter.submitList(holder[0]);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder vh = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(vh, 0);
        CallLogListAdapter.CallLogItemViewHolder h = (CallLogListAdapter.CallLogItemViewHolder) vh;
        System.out.println("SMOKE row " + h.binding.calllogcontactname.getText() + " / " + h.binding.calllogtimestamp.getText() + " / " + h.binding.calllogcalltypetv.getText());
    }
}
