/*
 * Checks the category and zone lists that lead to a per-category or per-location coupon list, and
 * the filter dialog on that list. Each chosen province, location, district, category, discount or
 * order narrows or reorders the coupons. A filter that matches nothing shows a message and is
 * reset. Lifecycle cases are also covered: leaving and returning during the first load, and
 * categories that arrive after their fragment was replaced. openList sets main and waits for rows;
 * openFilter, choose and apply drive the dialog by its visible labels.
 */
package co.solvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import co.solvalor.activities.CouponsByCategoryLocationActivity;
import co.solvalor.activities.MainActivity;
import co.solvalor.dialog.FilterDialog;
import co.solvalor.entities.Category;
import co.solvalor.entities.Location;
import co.solvalor.fragments.BenefitsCategoryFragment;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.fragments.QuestionFragment;
import co.solvalor.resource.ResourceCuponStar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FilterTest extends AppTestBase {

    /**
     * Set by openList, or directly in tests that build their own fragments.
     */
    private MainActivity main;

    private PullToRefreshListView openList(MenuFragment.Options option) {
        main = startMain();
        openMenuEntry(main, option);
        PullToRefreshListView list = list(content(main).getView(), R.id.lv_couponstar_fragment);
        // Waits for at least one row. Here rows are Category or Location objects, not coupons.
        waitFor(() -> !rows(list).isEmpty());
        return list;
    }

    private static List<String> names(PullToRefreshListView list) {
        List<String> names = new ArrayList<>();
        for (Object row : rows(list)) {
            // Any row that is not a Category is cast to Location, so a list of another type throws
            // ClassCastException.
            names.add(row instanceof Category ? ((Category) row).getNameCategory() : ((Location) row).getName());
        }
        return names;
    }

    private static PullToRefreshListView coupons(CouponsByCategoryLocationActivity activity) {
        // The coupon list belongs to the activity's own layout, not a fragment, so it is found
        // from the decor view.
        return list(activity.getWindow().getDecorView(), R.id.lv_coupons_by_category_activity);
    }

    /** Opens the filter dialog from the header button. */
    private static FilterDialog openFilter(CouponsByCategoryLocationActivity activity) {
        click(activity.findViewById(R.id.tv_option_header_main));
        // Waits until the latest dialog is a FilterDialog that is actually showing, not just any
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FilterDialog && ShadowDialog.getLatestDialog().isShowing());
        return (FilterDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks the option with this text in the dialog's spinner with this title. */
    private static void choose(Dialog dialog, String title, String option) {
        // Each filter row pairs a title with a spinner. The title must equal the string resource
        // text exactly, and the option must equal the spinner item.
        ViewGroup items = dialog.findViewById(R.id.container_items_filter_dialog);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (title.equals(textOf(item.findViewById(R.id.tv_title_item_filter)))) {
                Spinner spinner = item.findViewById(R.id.sp_item_filter);
                for (int p = 0; p < spinner.getCount(); p++) {
                    if (option.equals(spinner.getItemAtPosition(p))) {
                        spinner.setSelection(p);
                        // Idling runs the selection callbacks before the next choice is made.
                        idle();
                        return;
                    }
                }
                // An existing title without the option fails here; a missing title fails after the
                // loop.
                throw new AssertionError(option + " not offered under " + title);
            }
        }
        throw new AssertionError("no filter " + title);
    }

    private static void apply(Dialog dialog) {
        click(dialog.findViewById(R.id.tv_apply));
    }

    @Test
    public void categoryCouponsAreFilteredAndOrdered() throws Exception {
        // The four categories come back in this order.
        PullToRefreshListView categories = openList(MenuFragment.Options.BENEFITS_BY_CATEGORY);
        assertTrue(content(main) instanceof BenefitsCategoryFragment);
        assertEquals(Arrays.asList("Gastronomía", "Indumentaria", "Entretenimiento", "Salud y belleza"), names(categories));

        // Row 0 is Gastronomía. Its coupon list has 5 rows, then 6 after one more page.
        tapRow(categories, 0);
        CouponsByCategoryLocationActivity activity = startedActivity(main, CouponsByCategoryLocationActivity.class);
        assertEquals("Gastronomía", textOf(activity.findViewById(R.id.tv_title_header_main)));
        PullToRefreshListView list = coupons(activity);
        waitFor(() -> couponIds(list).size() == 5);
        pull(list, true);
        waitFor(() -> couponIds(list).size() == 6);

        FilterDialog filter = openFilter(activity);
        // Province Buenos Aires, location La Plata and district Tolosa together leave only coupon
        // 105.
        choose(filter, text(R.string.province), "Buenos Aires");
        choose(filter, text(R.string.location), "La Plata");
        choose(filter, text(R.string.district), "Tolosa");
        apply(filter);
        waitFor(() -> couponIds(list).equals(Arrays.asList(105)));

        filter = openFilter(activity);
        // Earlier choices persist between openings: province and location stay set while the
        // district returns to all. Adding 20% and ordering Z-A leaves only 101.
        choose(filter, text(R.string.district), text(R.string.all_side));
        choose(filter, text(R.string.discount), "20%");
        choose(filter, text(R.string.order_by), "Empresa desc (Z-A)");
        apply(filter);
        waitFor(() -> couponIds(list).size() == 1 && couponIds(list).get(0) == 101);

        filter = openFilter(activity);
        // With province set back to all, the 20% filter matches 101 and 106, ordered Z-A.
        choose(filter, text(R.string.province), text(R.string.all_side));
        apply(filter);
        waitFor(() -> couponIds(list).size() == 2);
        assertEquals(Arrays.asList(101, 106), couponIds(list));

        filter = openFilter(activity);
        // Switching to A-Z reverses the same two coupons to 106, 101.
        choose(filter, text(R.string.order_by), "Empresa asc (A-Z)");
        apply(filter);
        waitFor(() -> couponIds(list).equals(Arrays.asList(106, 101)));
    }

    @Test
    public void leavingAndReturningDuringTheFirstLoadLeavesNoDialogOpen() {
        PullToRefreshListView categories = openList(MenuFragment.Options.BENEFITS_BY_CATEGORY);
        tapRow(categories, 0);
        // The activity is built only through postCreate, so it is not yet resumed. The lines below
        // then drive resume, pause, stop, restart, start and resume by hand while the first load
        // is pending.
        CouponsByCategoryLocationActivity activity = Robolectric.buildActivity(CouponsByCategoryLocationActivity.class,
                shadowOf(main).getNextStartedActivity()).create().start().postCreate(null).get();
        // The first load starts, and the user leaves and comes back before it answers.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnResume(activity);
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        PullToRefreshListView list = coupons(activity);
        // The first load still fills five rows, and no progress dialog is left open.
        waitFor(() -> couponIds(list).size() == 5);
        assertNoProgressDialogShowing();
    }

    @Test
    public void categoriesThatArriveAfterLeavingAreOnlyCached() {
        main = startMain();
        FragmentManager fragments = main.getSupportFragmentManager();
        // commitNow swaps fragments synchronously, so BenefitsCategoryFragment is replaced before
        // its request answers. The four categories still reach the shared ResourceCuponStar.
        fragments.beginTransaction().replace(R.id.main_frame_activity_main, new BenefitsCategoryFragment()).commitNow();
        fragments.beginTransaction().replace(R.id.main_frame_activity_main, new QuestionFragment()).commitNow();
        waitFor(() -> ResourceCuponStar.getInstance(app).getCategories() != null);
        assertEquals(4, ResourceCuponStar.getInstance(app).getCategories().size());
    }

    @Test
    public void aFilterThatFindsNothingIsReset() {
        PullToRefreshListView categories = openList(MenuFragment.Options.BENEFITS_BY_CATEGORY);
        tapRow(categories, 0);
        CouponsByCategoryLocationActivity activity = startedActivity(main, CouponsByCategoryLocationActivity.class);
        PullToRefreshListView list = coupons(activity);
        waitFor(() -> couponIds(list).size() == 5);

        FilterDialog filter = openFilter(activity);
        // Río Negro combined with 25% matches nothing.
        choose(filter, text(R.string.province), "Río Negro");
        choose(filter, text(R.string.discount), "25%");
        apply(filter);
        waitFor(() -> dialogMessage() != null);
        // The no_data_by_filter message appears, withFilter turns false, and the list keeps its
        // unfiltered 5 coupons.
        assertEquals(text(R.string.no_data_by_filter), dialogMessage());
        assertTrue(!filter.withFilter());
        assertEquals(5, couponIds(list).size());
    }

    @Test
    public void zonesDrillDownAndBackWalksUp() throws Exception {
        PullToRefreshListView zones = openList(MenuFragment.Options.BENEFITS_BY_ZONE);
        // Zones are one list that drills down in place, from provinces to locations to districts.
        assertEquals(Arrays.asList("Buenos Aires", "Córdoba", "Río Negro"), names(zones));
        tapRow(zones, 0);
        assertEquals(Arrays.asList("La Plata", "Mar del Plata"), names(zones));
        tapRow(zones, 0);
        assertEquals(Arrays.asList("Casco Urbano", "Tolosa"), names(zones));

        // Each back press walks up one level and does not leave main.
        main.onBackPressed();
        assertEquals(Arrays.asList("La Plata", "Mar del Plata"), names(zones));
        main.onBackPressed();
        assertEquals(Arrays.asList("Buenos Aires", "Córdoba", "Río Negro"), names(zones));

        // Three taps go Buenos Aires, then La Plata, then Casco Urbano. The last tap opens the
        // coupons of that district, 101 and 301.
        tapRow(zones, 0);
        tapRow(zones, 0);
        tapRow(zones, 0);
        CouponsByCategoryLocationActivity activity = startedActivity(main, CouponsByCategoryLocationActivity.class);
        assertEquals("Casco Urbano", textOf(activity.findViewById(R.id.tv_title_header_main)));
        PullToRefreshListView list = coupons(activity);
        waitFor(() -> couponIds(list).equals(Arrays.asList(101, 301)));

        FilterDialog filter = openFilter(activity);
        // Entretenimiento with 2x1 keeps only 301.
        choose(filter, text(R.string.category), "Entretenimiento");
        choose(filter, text(R.string.discount), "2x1");
        apply(filter);
        waitFor(() -> couponIds(list).equals(Arrays.asList(301)));

        filter = openFilter(activity);
        // Setting category and discount back to all restores both coupons.
        choose(filter, text(R.string.category), text(R.string.all));
        choose(filter, text(R.string.discount), text(R.string.all));
        apply(filter);
        waitFor(() -> couponIds(list).equals(Arrays.asList(101, 301)));
    }
}
