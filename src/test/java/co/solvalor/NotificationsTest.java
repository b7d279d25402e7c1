/*
 * Sends push messages and follows them from the broadcast to system notifications, stored entries
 * and the notifications list. One test checks that three pushes give three notifications that open
 * the splash login and three unread entries. It goes on to check that the list shows them newest
 * first and marks them read, and that single delete and clear-all work. The other test checks that
 * two coupon pushes each keep their own object id.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import co.solvalor.activities.MainActivity;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Notification;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.notification.MessageParser;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class NotificationsTest extends AppTestBase {

    private static List<String> messages(PullToRefreshListView list) {
        List<String> messages = new ArrayList<>();
        for (Object row : rows(list)) {
            // Rows on this list are Notification entities, and each row contributes its message.
            messages.add(((Notification) row).getMessage());
        }
        return messages;
    }

    @Test
    public void pushMessagesAreShownStoredListedAndDeleted() throws Exception {
        MainActivity main = startMain();
        push("Primera novedad");
        // The 5 ms pauses keep consecutive pushes out of the same millisecond; the list is
        // asserted newest first.
        Thread.sleep(5);
        push("Segunda novedad");
        Thread.sleep(5);
        push("Tercera novedad");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(manager).getAllNotifications().size());
        // A plain message push opens SplashLoginActivity, not the coupon detail.
        assertEquals(SplashLoginActivity.class.getName(), shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
        assertEquals(3, ManagerData.getInstance(app).unreadNotifications());

        // Opening the list resets the unread count from 3 to 0.
        openMenuEntry(main, MenuFragment.Options.NOTIFICATIONS);
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        assertEquals(Arrays.asList("Tercera novedad", "Segunda novedad", "Primera novedad"), messages(list));
        assertEquals(0, ManagerData.getInstance(app).unreadNotifications());

        // Adapter position 2 is the second row, "Segunda novedad", because positions start at 1
        // for the first row.
        View second = list.getRefreshableView().getAdapter().getView(2, null, list.getRefreshableView());
        click(second.findViewById(R.id.delete_icon));
        assertEquals(Arrays.asList("Tercera novedad", "Primera novedad"), messages(list));

        // On this screen the header button reads clear_all. Clicking it empties the list and shows
        // no_notifications.
        assertEquals(text(R.string.clear_all), textOf(main.findViewById(R.id.tv_option_header_main)));
        click(main.findViewById(R.id.tv_option_header_main));
        assertEquals(0, messages(list).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.container_msg_activity_main).getVisibility());
        assertEquals(text(R.string.no_notifications), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));
    }

    @Test
    public void eachCouponPushOpensItsOwnCoupon() throws Exception {
        for (String id : new String[]{"101", "102"}) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            push.putExtra("message", "Nuevo cupón " + id);
            push.putExtra("view", "coupon");
            push.putExtra("object_id", id);
            app.sendBroadcast(push);
            idle();
            // Each push is idled and spaced by 5 ms before the next is sent.
            Thread.sleep(5);
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> opened = new ArrayList<>();
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            // Ids are read through MessageParser.NOTIFICATION_OBJECT_ID and sorted, since the
            // notification order is not fixed. "101" and "102" each appear once, so the second
            // push did not overwrite the first one's intent.
            opened.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(MessageParser.NOTIFICATION_OBJECT_ID));
        }
        Collections.sort(opened);
        assertEquals(Arrays.asList("101", "102"), opened);
    }
}
