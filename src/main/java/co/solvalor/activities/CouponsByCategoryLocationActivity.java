/*
 * Shows a pull-to-refresh list of coupons, optionally limited to one category or to one locality,
 * province or district given in the launching intent, and lets the user narrow it through a
 * FilterDialog. The dialog makes the actual coupon requests, and their results come back to
 * handlerResponseData. That handler clears the shared coupons list on a reload, appends the new
 * data and rebuilds list items sorted by the chosen order. The filter button first makes sure
 * categories (cached in ResourceCuponStar) and a Filter are loaded, chaining
 * handlerCategoryResponseData to handlerFilterResponseData, before it opens the dialog. One
 * ProgressDialog is created lazily and reused across loads.
 */
package co.solvalor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.dialog.FilterDialog;
import co.solvalor.entities.Category;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Filter;
import co.solvalor.item.Item;
import co.solvalor.item.ItemCoupon;
import co.solvalor.resource.ResourceCuponStar;
import co.solvalor.utilities.DebugLog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This is an activity for See the Coupons By Category or Coupons By Location.
 * The parameters needed are:
 *      ID_CATEGORY if you want to see the Coupons By Category
 *      LOCATION, VALUE_LOCATION if you want to see the Coupons By Location
 *      SUBTITLE if you want tocustom the subtitle
 *
 */
public class CouponsByCategoryLocationActivity extends BaseActivity {
    /**
     * Constan of the fixed Location
     */
    public final static int LOCALITY = 1;
    /**
     * Values of the VALUE_LOCATION extra. onCreate maps each one to the matching FilterDialog
     * setter, and any other value except -1 only sets the by-location flag.
     */
    public final static int PROVINCE = 2;
    public final static int DISTRICT = 3;
    /**
     * Intent extra keys read in onCreate. A missing ID_CATEGORY or VALUE_LOCATION defaults to -1,
     * meaning no category or location limit, and a missing SUBTITLE falls back to the benefits
     * string.
     */
    public final static String ID_CATEGORY = "idCategory";
    public static final String VALUE_LOCATION = "locationValue";
    public static final String LOCATION = "Location";
    public static final String SUBTITLE = "subtitle";
    /**
     * Id of the category, -1 when not filtering by category
     */
    private int idCategory = -1;
    /**
     * TAG for DEBUG logs
     */
    private static final String TAG = "CouponsByry";
    /**
     * List of the cuopones
     */
    private List<Coupon> coupons;

    /**
     * List of the categories
     */
    private List<Category> categories;

    /**
     * Listview
     */
    private PullToRefreshListView couponsByCategorylistView;

    /**
     * Progress dialog shown while loading
     */
    private ProgressDialog progressDialog;

    /**
     * Filter of the coupons
     */
    private Filter filter;

    /**
     * Dialog for show the filter
     */
    private FilterDialog filterDialog;

    /**
     * Title in the toolbar
     */
    private TextView titleTextView;

    /**
     * Layout where se show the error message
     */
    private View containerMsg;

    /**
     * Past the subtitle to show
     */
    private String subtitle;

    /**
     * HandlerResponseData to handler the coupons response
     */
    HandlerResponseData<List<Coupon>> handlerResponseData = new HandlerResponseData<List<Coupon>>() {
        // Ends the refresh spinner and turns pulling in both directions back on before looking at
        // the data. A null list only stops the spinner. When the dialog marks a reload (pull-down
        // or a retry), the old coupons are dropped so the result replaces the list. Otherwise
        // results are appended, so 20 shown plus 20 pulled up gives 40.
        @Override
        public void onSuccessResponse(List<Coupon> data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            couponsByCategorylistView.onRefreshComplete();
            couponsByCategorylistView.setMode(PullToRefreshBase.Mode.BOTH);
            if (data != null) {
                if (filterDialog.isReload()) {
                    coupons.clear();
                    DebugLog.i(TAG, "Clear coupons");
                }
                filterDialog.successfulLoad();
                coupons.addAll(data);
                loadListView(coupons);
            }
        }

        // On NO_DATA, pulling up is turned off since there is nothing further to page in. If a
        // filter was active it is reset and the no-results-for-filter message is shown instead of
        // the generic one. On a network or service error with nothing listed yet, the list is
        // swapped for a tappable message panel. Every other case, including NO_DATA without a
        // filter or those errors with coupons already listed, goes to the base error dialog.
        @Override
        public void onErrorResponse(HandlerResponseData.TypeError typeError) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            couponsByCategorylistView.onRefreshComplete();
            if (typeError == HandlerResponseData.TypeError.NO_DATA) {
                couponsByCategorylistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (filterDialog.withFilter()) {
                    filterDialog.resetFilter();
                    handlerErrorType(R.string.no_data_by_filter);
                    return;
                }
            } else if (typeError == HandlerResponseData.TypeError.NO_INTERNET
                    || typeError == HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE) {
                if (coupons == null || coupons.isEmpty()) {
                    couponsByCategorylistView.setVisibility(View.GONE);
                    containerMsg.setVisibility(View.VISIBLE);
                    // Tapping the panel shows progress, makes the list visible again before the
                    // load so results appear in it, and retries as a full reload.
                    containerMsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (progressDialog == null) {
                                progressDialog = ProgressDialog.show(CouponsByCategoryLocationActivity.this,
                                        getString(R.string.app_name), getString(R.string.loading));
                            }
                            progressDialog.show();
                            couponsByCategorylistView.setVisibility(View.VISIBLE);
                            containerMsg.setVisibility(View.GONE);
                            filterDialog.setReload(true);
                            filterDialog.loadCoupons();
                        }
                    });
                    return;
                }
            }
            handlerErrorType(typeError);
        }
    };

    /**
     * HandlerResponseData to handler the filter response
     */
    HandlerResponseData<Filter> handlerFilterResponseData = new HandlerResponseData<Filter>() {
        // Keeps the received Filter so later filter taps open the dialog without another request.
        // A null result only dismisses progress.
        @Override
        public void onSuccessResponse(Filter data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (data != null) {
                filter = data;
                showFilterDialog(data);
            }
        }

        // Errors from the filter request go straight to the base error dialog.
        @Override
        public void onErrorResponse(HandlerResponseData.TypeError typeError) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            handlerErrorType(typeError);
        }
    };

    /**
     * HandlerResponseData to handler the categories response
     */
    HandlerResponseData<List<Category>> handlerCategoryResponseData = new HandlerResponseData<List<Category>>() {
        @Override
        public void onSuccessResponse(List<Category> data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null or empty category list only dismisses progress and opens no dialog. A
            // non-empty list is also cached in ResourceCuponStar, which onClickFilterListener
            // reads on the next tap.
            if (data != null && !data.isEmpty()) {
                categories = data;
                ResourceCuponStar.getInstance(getApplicationContext()).setCategories(categories);
                // The dialog opens directly when a filter is already loaded. Otherwise the filters
                // (of the fixed category, if any) are fetched first, and handlerFilterResponseData
                // then opens the dialog, which shows the categories only along with a filter.
                if (filter != null) {
                    showFilterDialog(data);
                } else if (idCategory == -1) {
                    ManagerData.getInstance(getApplicationContext()).getFilters(handlerFilterResponseData);
                } else {
                    ManagerData.getInstance(getApplicationContext()).getFilters(handlerFilterResponseData, idCategory);
                }
            }
        }

        // Errors from the category request go straight to the base error dialog.
        @Override
        public void onErrorResponse(HandlerResponseData.TypeError typeError) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            handlerErrorType(typeError);
        }
    };

    /**
     * On Click Listener for the filter button
     */
    View.OnClickListener onClickFilterListener = new View.OnClickListener() {
        // Reads the cached categories again on every tap. Without a fixed category, categories
        // must exist before the dialog opens. If they are cached, the filter is fetched without a
        // progress dialog, or the dialog opens on the cached list. If they are not, categories are
        // fetched with progress and handlerCategoryResponseData continues the chain. With a fixed
        // category, only that category's filter is reused or fetched.
        @Override
        public void onClick(View v) {
            categories = ResourceCuponStar.getInstance(getApplicationContext()).getCategories();
            if (idCategory == -1) {
                if (categories != null) {
                    if (filter == null) {
                        ManagerData.getInstance(getApplicationContext()).getFilters(handlerFilterResponseData);
                    } else {
                        showFilterDialog(categories);
                    }
                } else {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(CouponsByCategoryLocationActivity.this,
                                getString(R.string.app_name), getString(R.string.loading));
                    }
                    progressDialog.show();
                    ManagerData.getInstance(getApplicationContext()).getCategories(handlerCategoryResponseData);
                }
            } else {
                if (filter != null) {
                    showFilterDialog(filter);
                } else {
                    if (progressDialog == null) {
                        progressDialog = ProgressDialog.show(CouponsByCategoryLocationActivity.this,
                                getString(R.string.app_name), getString(R.string.loading));
                    }
                    progressDialog.show();
                    if (idCategory != -1) {
                        ManagerData.getInstance(getApplicationContext()).getFilters(handlerFilterResponseData, idCategory);
                    } else {
                        ManagerData.getInstance(getApplicationContext()).getFilters(handlerFilterResponseData);
                    }
                }
            }
        }
    };
    /**
     * Reads the launch extras, creates the FilterDialog for the category and applies any location
     * before setting its handler, so the first load in onResume already uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        idCategory = getIntent().getIntExtra(ID_CATEGORY, -1);
        String location = getIntent().getStringExtra(LOCATION);
        int locationValue = getIntent().getIntExtra(VALUE_LOCATION, -1);

        subtitle = getIntent().getStringExtra(SUBTITLE);
        if (subtitle == null) {
            subtitle = getString(R.string.benefits);
        }
        titleTextView = (TextView) findViewById(R.id.tv_title_header_main);

        coupons = new ArrayList<>();

        // Created here and not on the first filter tap because the dialog also drives every coupon
        // load, including the first one in onResume.
        filterDialog = new FilterDialog(this, idCategory);
        if (locationValue != -1) {
            filterDialog.setByLocation(true);
            switch (locationValue) {
                case LOCALITY: {
                    filterDialog.setLocality(location);
                    break;
                }
                case PROVINCE: {
                    filterDialog.setProvince(location);
                    break;
                }
                case DISTRICT: {
                    filterDialog.setDistrict(location);
                    break;
                }
            }
        }
        containerMsg = findViewById(R.id.container_msg_activity_list);

        filterDialog.setHandlerResponseData(handlerResponseData);

        couponsByCategorylistView = (PullToRefreshListView) findViewById(R.id.lv_coupons_by_category_activity);
        // In BOTH mode a pull-down reloads from scratch, while a pull-up loads more and appends it
        // to the current list.
        couponsByCategorylistView.setMode(PullToRefreshBase.Mode.BOTH);

        // Runs after setContentView because it looks up the header views by id.
        initBaseWidgets();

        couponsByCategorylistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                filterDialog.setReload(true);
                filterDialog.loadCouponsWithoutDialog();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                filterDialog.loadCouponsWithoutDialog();
            }
        });
        // The header button starts the category and filter loading chain in onClickFilterListener.
        setButtonHeader(R.string.filter_option, onClickFilterListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        titleTextView.setText(subtitle);
        // The first load happens only while the list is empty and no load is still running (its
        // dialog still showing), so returning to this screen does not fetch again. The progress
        // dialog is created once and reshown on later loads.
        if ((coupons == null || coupons.isEmpty()) && (progressDialog == null || !progressDialog.isShowing())) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, getString(R.string.app_name),
                        getString(R.string.loading));
            }
            progressDialog.show();
            filterDialog.loadCoupons();
        }

    }

    //-------------------------------------------------List types---------------------------------------------------
    /**
     * Reorder the list of coupons
     *
     * @param listItems list of the coupons
     * @param order Order DESC or ASC
     */
    private void orderListItem(List<ItemCoupon> listItems, String order) {
        // A null order keeps load order. The order string is lowercased and matched as a
        // substring, with "desc" checked first. For example, "DESC" sorts company names from Z to
        // A, "asc" sorts them from A to Z, and any other text keeps load order. String.compareTo
        // is case-sensitive, so in ascending order "Zeta" comes before "alpha". A coupon with no
        // company or name makes compare throw, and the catch treats the pair as equal.
        if (order != null) {
            if (order.toLowerCase(Locale.getDefault()).contains("desc")) {
                Collections.sort(listItems, new Comparator<Item>() {
                    public int compare(Item f1, Item f2) {
                        int result = 0;
                        try {
                            result = ((Coupon) f2.getData()).getCompany().getName().compareTo(((Coupon) f1.getData()).getCompany().getName());
                        } catch (Exception e) {
                        }
                        return result;
                    }
                });
            } else if (order.toLowerCase(Locale.getDefault()).contains("asc")) {
                Collections.sort(listItems, new Comparator<Item>() {
                    public int compare(Item f1, Item f2) {
                        int result = 0;
                        try {
                            result = ((Coupon) f1.getData()).getCompany().getName().compareTo(((Coupon) f2.getData()).getCompany().getName());
                        } catch (Exception e) {
                        }
                        return result;
                    }

                });
            }
        }
    }

    /**
     * show the dialog of filter
     *
     * @param filter filter for the dialog
     */
    private void showFilterDialog(Filter filter) {
        // Hands the dialog the current progress dialog, handler, filter and categories before
        // showing it, since these may have been loaded after the dialog was created. The order-by
        // options from ManagerData are passed on every opening.
        if (filterDialog == null) {
            filterDialog = new FilterDialog(this, idCategory);
        }
        filterDialog.setProgressDialog(progressDialog);
        filterDialog.setHandlerResponseData(handlerResponseData);
        filterDialog.setFilter(filter);
        filterDialog.setListCategories(categories);
        filterDialog.addFilter(R.string.order_by,
                ManagerData.getInstance(getApplicationContext()).getFilterOrderBy());
        filterDialog.show();
    }

    /**
     * show the dialog of filter
     *
     * @param category list pf the categories
     */
    private void showFilterDialog(List<Category> category) {
        // Same setup as the Filter overload, but with the given categories and the filter already
        // stored in the field.
        if (filterDialog == null) {
            filterDialog = new FilterDialog(this, idCategory);
        }
        filterDialog.setFilter(filter);
        filterDialog.setListCategories(category);
        filterDialog.setProgressDialog(progressDialog);
        filterDialog.setHandlerResponseData(handlerResponseData);
        filterDialog.addFilter(R.string.order_by,
                ManagerData.getInstance(getApplicationContext()).getFilterOrderBy());

        filterDialog.show();
    }

    /**
     * Load the item in the list
     *
     * @param coupons list of the coupons
     */
    private void loadListView(List<Coupon> coupons) {
        // An empty list leaves the previous items and click listener in place.
        if (!coupons.isEmpty()) {
            final List<ItemCoupon> itemList = new ArrayList<>();
            for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
                Coupon coupon = coupons.get(indexCoupon);
                // Each item gets its index in load order, which can differ from its shown position
                // after sorting.
                ItemCoupon item = new ItemCoupon(this, coupon, indexCoupon);
                itemList.add(item);
            }
            if (filterDialog != null) {
                orderListItem(itemList, filterDialog.getOrder());
            }
            couponsByCategorylistView.getRefreshableView().setSelector(android.R.color.transparent);
            couponsByCategorylistView.getRefreshableView().setDividerHeight(0);
            // Reuses the adapter already set: the pull-to-refresh list wraps it in a
            // HeaderViewListAdapter, so it is unwrapped and given the new items. When no adapter
            // is set yet this throws, and a new AdapterGeneric is set instead.
            try {
                HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) couponsByCategorylistView.getRefreshableView().getAdapter();
                AdapterGeneric adapter = (AdapterGeneric) hvlAdapter.getWrappedAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                DebugLog.e(TAG, e.getMessage());
                couponsByCategorylistView.setAdapter(new AdapterGeneric(this, itemList));
            }

            // The listener is replaced on every load so that it holds the newest itemList.
            couponsByCategorylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // the first position is the pull-to-refresh header
                    int i = pos - 1;
                    // the shown list may be reordered, so take the coupon from its item
                    final Coupon coupon = itemList.get(i).getData();
                    if (coupon != null) {
                        Intent intent = new Intent(getApplication(), DetailCouponActivity.class);
                        intent.putExtra(DetailCouponActivity.COUPON, coupon);
                        // TAG is also used as an extra key, carrying true to the detail screen.
                        intent.putExtra(TAG, true);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
