/*
 * Drives the featured and exclusive benefit lists through Robolectric. It checks that coupons
 * arrive page by page and that an offline start shows a message which retries when tapped. It also
 * checks that a tapped row starts the coupon detail carrying that coupon. Each test reads the list
 * through couponIds and waits with waitFor, because the loads answer asynchronously.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import co.solvalor.activities.DetailCouponActivity;
import co.solvalor.activities.MainActivity;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.entities.Coupon;
import co.solvalor.fragments.ExclusiveBenefitsFragment;
import co.solvalor.fragments.MainBenefitsFragment;
import co.solvalor.fragments.MenuFragment;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponsTest extends AppTestBase {

    @Test
    public void featuredBenefitsLoadPageAfterPage() throws Exception {
        MainActivity main = startMain();
        assertTrue(content(main) instanceof MainBenefitsFragment);
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        // The first page holds five coupons, ids 101 to 104 and 201, in that order.
        waitFor(() -> couponIds(list).size() == 5);
        assertEquals(Arrays.asList(101, 102, 103, 104, 201), couponIds(list));

        // Pulling with true asks for the next page. The list grows from 5 to 10 and then to 11
        // rows, so the third page brought a single coupon.
        pull(list, true);
        waitFor(() -> couponIds(list).size() == 10);
        pull(list, true);
        waitFor(() -> couponIds(list).size() == 11);
        assertEquals(Arrays.asList(101, 102, 103, 104, 201, 202, 301, 302, 303, 401, 402), couponIds(list));

        // A further pull finds nothing more. The list stays at 11 and its mode drops to
        // PULL_FROM_START, so only a refresh from the top is left.
        pull(list, true);
        waitFor(() -> list.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
        assertEquals(11, couponIds(list).size());

        // Pulling from the start reloads the first page only, back to five rows, and the mode
        // returns to BOTH.
        pull(list, false);
        waitFor(() -> couponIds(list).size() == 5);
        assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());

        // After the reload, row 1 is coupon 102, and the started intent carries it as the
        // serializable extra "coupon".
        tapRow(list, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailCouponActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(102, ((Coupon) detail.getSerializableExtra("coupon")).getId());
    }

    @Test
    public void featuredBenefitsWithoutConnectionOfferARetry() {
        // The registered login runs first so that its outgoing intent can be replayed into a
        // MainActivity built while offline.
        SplashLoginActivity splash = launchRegistered(DOC).get();
        waitFor(splash::isFinishing);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        // Connectivity is cut before setup, so the very first load fails and shows
        // lost_connection.
        setConnected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        View message = main.findViewById(R.id.container_msg_activity_main);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(text(R.string.lost_connection), textOf(main.findViewById(R.id.tv_msg_main_activity_main)));

        setConnected(true);
        // Tapping the message retries. Once the five rows arrive, the message is INVISIBLE rather
        // than GONE.
        click(message);
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        waitFor(() -> couponIds(list).size() == 5);
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    @Test
    public void exclusiveBenefitsOpenTheCouponAsExclusive() throws Exception {
        MainActivity main = startMain();
        // Going offline before opening the entry makes the exclusive fragment show
        // press_screen_reload in the second message view.
        setConnected(false);
        openMenuEntry(main, MenuFragment.Options.EXCLUSIVE_BENEFITS);
        assertTrue(content(main) instanceof ExclusiveBenefitsFragment);
        assertEquals(text(R.string.press_screen_reload), textOf(main.findViewById(R.id.tv_msg_second_activity_main)));
        setConnected(true);
        click(main.findViewById(R.id.tv_msg_second_activity_main));
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        waitFor(() -> couponIds(list).size() == 5);
        pull(list, true);
        // The next page adds two coupons, 5 + 2 = 7.
        waitFor(() -> couponIds(list).size() == 7);
        assertEquals(Arrays.asList(103, 105, 202, 203, 302, 401, 403), couponIds(list));

        // Row 0 is coupon 103, typed "exclusivo". Its intent sets VISIBLE_BUTTONS to false, so the
        // request button is GONE and no dialog message appears.
        tapRow(list, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals("exclusivo", ((Coupon) detail.getSerializableExtra("coupon")).getTipo());
        assertFalse(detail.getBooleanExtra("VISIBLE_BUTTONS", true));
        DetailCouponActivity activity = Robolectric.buildActivity(DetailCouponActivity.class, detail).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_request_detail_coupon).getVisibility());
        assertNull(dialogMessage());
    }
}
