/*
 * Follows a featured coupon into its detail screen and checks what that screen shows and does. It
 * covers offices that dial, list phones or open a map, and the favourite switch as seen by the
 * favourites list. It also covers requesting the benefit until it is listed as used, and a coupon
 * push that opens that coupon. openFeatured sets the main field and openList reuses it, so
 * openList only works after openFeatured in the same test. Slow loads are awaited with waitFor,
 * and timed steps are advanced with idleFor.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import co.solvalor.activities.DetailCouponActivity;
import co.solvalor.activities.MainActivity;
import co.solvalor.activities.MapOfficeActivity;
import co.solvalor.dialog.CongratulationsDialog;
import co.solvalor.fragments.CouponsUsedFragment;
import co.solvalor.fragments.MenuFragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DetailCouponTest extends AppTestBase {

    /**
     * Set by openFeatured and read by openList, which needs it set first.
     */
    private MainActivity main;

    /** Opens the detail of the featured coupon at this row, from the main screen. */
    private DetailCouponActivity openFeatured(int row) {
        // Each call starts a fresh main activity and waits for the five-coupon first page, so rows
        // 0 to 4 exist. Rows 1 and 2 are coupons 102 and 103, as the used and favourites tests
        // show.
        main = startMain();
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        waitFor(() -> couponIds(list).size() == 5);
        tapRow(list, row);
        DetailCouponActivity detail = startedActivity(main, DetailCouponActivity.class);
        // Idling after the start lets the detail activity run its own setup before the caller
        // reads it.
        idle();
        return detail;
    }

    /**
     * Switches main's content through the menu and returns the list in the new fragment. It does
     * not wait, so the list may still be empty.
     */
    private PullToRefreshListView openList(MenuFragment.Options option) {
        openMenuEntry(main, option);
        return list(content(main).getView(), R.id.lv_couponstar_fragment);
    }

    @Test
    public void detailShowsTheCouponAndItsOffices() {
        DetailCouponActivity detail = openFeatured(0);
        assertEquals("Café Central", textOf(detail.findViewById(R.id.tv_title_header_main)));
        assertEquals("20%", textOf(detail.findViewById(R.id.tv_percentage_detail_coupon)));
        assertEquals("Válido de lunes a viernes. No acumulable.", textOf(detail.findViewById(R.id.tv_legal_detail_coupon)));

        LinearLayout offices = detail.findViewById(R.id.container_offices_detail_coupon);
        // Offices fill in after the detail is shown, hence the wait for two children. The first
        // office shows its map icon and the second hides it with GONE.
        waitFor(() -> offices.getChildCount() == 2);
        View withMap = offices.getChildAt(0);
        View withoutMap = offices.getChildAt(1);
        assertEquals(View.VISIBLE, withMap.findViewById(R.id.iv_map_location_coupon_item).getVisibility());
        assertEquals(View.GONE, withoutMap.findViewById(R.id.iv_map_location_coupon_item).getVisibility());

        // The first office's data dials tel:02214211111 at once. The second office instead opens a
        // chooser listing two phones.
        click(withMap.findViewById(R.id.container_data_location_coupon_item));
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02214211111", dial.getDataString());
        click(withoutMap.findViewById(R.id.container_data_location_coupon_item));
        AlertDialog phones = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, phones.getListView().getAdapter().getCount());

        click(withMap.findViewById(R.id.iv_map_location_coupon_item));
        // The map for the first office places two markers. After 1000 ms the camera sits at zoom
        // 15 on latitude -34.9205, with only the first marker's info window open.
        MapOfficeActivity map = startedActivity(detail, MapOfficeActivity.class);
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(2, googleMap.getMarkers().size());
        idleFor(1000);
        assertEquals(15f, googleMap.getCameraZoom(), 0f);
        assertEquals(-34.9205, googleMap.getCameraTarget().latitude, 0);
        assertTrue(googleMap.getMarkers().get(0).isInfoWindowShown());
        assertFalse(googleMap.getMarkers().get(1).isInfoWindowShown());
    }

    @Test
    public void favouritesFollowTheDetailSwitch() {
        // Row 2 is coupon 103. The favourites list starts empty and shows no_favorite.
        DetailCouponActivity detail = openFeatured(2);
        PullToRefreshListView favourites = openList(MenuFragment.Options.FAVORITES);
        waitFor(() -> main.findViewById(R.id.container_msg_activity_main).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.no_favorite), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));

        View favourite = detail.findViewById(R.id.tv_favorite_detail_coupon);
        assertEquals(text(R.string.add_favorite), textOf(favourite));
        // Each click flips the label between add_favorite and remove_favorite.
        click(favourite);
        assertEquals(text(R.string.remove_favorite), textOf(favourite));

        // onResume is called by hand so the favourites fragment reloads while the detail stays on
        // top; afterwards it holds only 103.
        content(main).onResume();
        waitFor(() -> couponIds(favourites).equals(Collections.singletonList(103)));

        click(favourite);
        assertEquals(text(R.string.add_favorite), textOf(favourite));
        content(main).onResume();
        waitFor(() -> couponIds(favourites).isEmpty());
        assertEquals(text(R.string.no_favorite), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));
    }

    @Test
    public void requestingTheBenefitConfirmsCongratulatesAndListsItAsUsed() {
        // Row 1 is coupon 102. The used list is opened first to prove that it starts empty.
        DetailCouponActivity detail = openFeatured(1);
        openList(MenuFragment.Options.COUPONS_USED);
        waitFor(() -> main.findViewById(R.id.container_msg_activity_main).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.no_used_coupons), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));

        // The request goes through the confirm dialog to a CongratulationsDialog. That dialog
        // shows, closes after 5000 ms, and the detail then finishes.
        click(detail.findViewById(R.id.tv_request_detail_coupon));
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm.findViewById(R.id.container_button_confirm_confirm_dialog));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CongratulationsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleFor(5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(detail.isFinishing());

        // Opening the entry again builds a new fragment, which reloads the used coupons.
        PullToRefreshListView used = openList(MenuFragment.Options.COUPONS_USED);
        waitFor(() -> couponIds(used).equals(Collections.singletonList(102)));
        // Adapter positions on the inner list start at 1 for the first coupon row, so position 1
        // is coupon 102.
        String date = textOf(used.getRefreshableView().getAdapter().getView(1, null, used.getRefreshableView())
                .findViewById(R.id.tv_date_coupon_used_item));
        // The used date is shown as year-month-day hours:minutes:seconds, for example 2024-01-31
        // 09:05:00. The failure message prints the actual text.
        assertTrue(date, date.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        tapRow(used, 0);
        DetailCouponActivity usedDetail = startedActivity(main, DetailCouponActivity.class);
        // A coupon opened from the used list hides the request button.
        assertEquals(View.GONE, usedDetail.findViewById(R.id.tv_request_detail_coupon).getVisibility());

        // A CouponsUsedFragment taken through pause and resume still loads its one row and leaves
        // no progress dialog showing.
        CouponsUsedFragment resumed = showPausedAndResumed(main, new CouponsUsedFragment());
        waitFor(() -> couponIds(list(resumed.getView(), R.id.lv_couponstar_fragment)).size() == 1);
        assertNoProgressDialogShowing();
    }

    @Test
    public void couponPushOpensThatCoupon() {
        startMain();
        // A push whose view is "coupon" and whose object_id is "102" posts a notification. Its
        // content intent opens the detail of coupon 102.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("message", "Nuevo beneficio en pizzas");
        push.putExtra("view", "coupon");
        push.putExtra("object_id", "102");
        app.sendBroadcast(push);
        idle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        DetailCouponActivity detail = Robolectric.buildActivity(DetailCouponActivity.class, open).setup().get();
        // The detail loads the coupon by id after it starts, so the test waits for the title
        // before checking the 15% value.
        waitFor(() -> "Pizzería Napoli".equals(textOf(detail.findViewById(R.id.tv_title_header_main))));
        assertEquals("15%", textOf(detail.findViewById(R.id.tv_percentage_detail_coupon)));
        assertNotNull(open.getStringExtra("notification_coupon_id"));
        assertEquals(Arrays.asList("Nuevo beneficio en pizzas"), Arrays.asList(shadowOf(shown).getContentText().toString()));
    }
}
