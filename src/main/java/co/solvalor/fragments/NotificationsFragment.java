/*
 * Shows the stored notifications as a list and rebuilds it from ManagerData whenever they may have
 * changed: on resume, on each system time-tick broadcast (sent once a minute), when the
 * NEW_NOTIFICATIONS preference changes, when an item asks to be deleted, and when the header's
 * clear-all button is pressed. One NotificationListener object handles all of these sources. It is
 * registered in onResume and unregistered in onPause, so updates arrive only while the screen is
 * in the foreground. Every path ends in loadData, which rereads the full list rather than patching
 * it.
 */
package co.solvalor.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;

import co.solvalor.R;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Notification;
import co.solvalor.item.ItemNotification;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NotificationsFragment extends BaseFragment {

    /**
     * Inflated once and kept for the fragment's life, so later onCreateView calls return the same
     * view and list.
     */
    private View view;

    private PullToRefreshListView notificationsListView;

    private View.OnClickListener clearAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearAll();
        }
    };

    /**
     * Shared by the preferences registration, the broadcast registration and every item's delete
     * callback; the same instance must be passed to the matching unregister calls.
     */
    private NotificationListener listener = new NotificationListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_coupon, null);
            notificationsListView = ((PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment));
            notificationsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleHeader(R.string.notifications);
        ManagerData.getInstance(getActivity()).registerPreferencesListener(listener);
        getContext().registerReceiver(listener, new IntentFilter(Intent.ACTION_TIME_TICK));
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        ManagerData.getInstance(getActivity()).unregisterPreferencesListener(listener);
        // Must pair with the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(listener);
    }

    private void loadData() {
        List<Notification> notifications = ManagerData.getInstance(getActivity()).getNotifications();
        // The header button and the empty message follow the list: with no notifications the
        // clear-all button is hidden and the no-notifications text is shown.
        if (notifications.isEmpty()) {
            hideButtonHeader();
            setMsg(R.string.no_notifications);
        } else {
            setButtonHeader(R.string.clear_all, clearAllListener);
            goneMsg();
        }
        List<ItemNotification> itemList = new ArrayList<ItemNotification>();
        for (Notification notification : notifications) {
            itemList.add(new ItemNotification(getContext(), listener, notification));
        }
        notificationsListView.getRefreshableView().setSelector(android.R.color.transparent);
        notificationsListView.getRefreshableView().setDividerHeight(0);
        // Reuses the adapter already set on the list, which the pull-to-refresh list returns
        // wrapped in a HeaderViewListAdapter; on the first call, or if anything in this chain
        // throws, the catch installs a new AdapterGeneric instead.
        try {
            HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) notificationsListView.getRefreshableView()
                    .getAdapter();
            AdapterGeneric adapter = (AdapterGeneric) hvlAdapter.getWrappedAdapter();
            adapter.setItemsList(itemList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            notificationsListView.setAdapter(new AdapterGeneric<ItemNotification>(
                    getActivity(), itemList));
        }
    }

    private void clearAll() {
        ManagerData.getInstance(getActivity()).deleteNotifications();
        loadData();
    }

    private class NotificationListener extends BroadcastReceiver
            implements SharedPreferences.OnSharedPreferenceChangeListener,
            ItemNotification.OnDeleteListener {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }

        @Override
        public void onDelete(Notification notification) {
            ManagerData.getInstance(getActivity()).deleteNotification(notification);
            loadData();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (ManagerData.NEW_NOTIFICATIONS.equals(key)) {
                loadData();
            }
        }
    }

}
