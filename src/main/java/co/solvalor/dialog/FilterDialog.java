/*
 * Collects coupon filter choices in a dialog of spinners and requests matching coupons from
 * ManagerData. Callers supply the Filter data, the category list, a progress dialog and the
 * response handler through setters. show() rebuilds the spinner list from the current state each
 * time. Every spinner is tagged with its title, and one shared selection listener compares that
 * title with string resources to update the matching field and its saved position. When a location
 * level changes, the listener rebuilds the view so that dependent levels appear or disappear.
 * Apply reloads from page 1, and successfulLoad advances the page that later loads request.
 */
package co.solvalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Category;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Filter;
import co.solvalor.entities.Location;
import co.solvalor.resource.ResourceCuponStar;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for categories and filters.
 */
public class FilterDialog extends Dialog{

    private Activity activity = null;
    /**
     * Source of the discount options and the province/locality/district tree; while it is null
     * only filters added through addFilter are shown.
     */
    private Filter filter = null;
    /**
     * Selected names for each filter; null means no restriction, which is the state the "All"
     * entries put them back in.
     */
    private String province = null;
    private String categoryName = null;
    private String locality = null;
    private String district = null;
    private String discount = null;
    private String order = null;
    private ProgressDialog progressDialog = null;

    /**
     * Spinner positions restored when the view is rebuilt; -1 leaves the spinner at its default
     * first entry.
     */
    private int posProvince = -1;
    private int posLocality = -1;
    private int posDistrict = -1;
    private int posDiscount = -1;
    private int posCategory = -1;
    private List<Category> listCategories = null;
    private int posOrder = -1;
    /**
     * Category id sent with each coupon request; -1 when no category is chosen.
     */
    private int category = -1;
    /**
     * Next page to request when not reloading; successfulLoad increments it.
     */
    private int page = 1;
    /**
     * Set by Apply so the next request starts at page 1; it stays true until successfulLoad resets
     * the page.
     */
    private boolean reload = false;
    /**
     * When true the dialog offers a category spinner instead of the location cascade, and
     * resetFilter clears the category rather than the location.
     */
    private boolean byLocation = false;
    private HandlerResponseData<List<Coupon>> handlerResponseData;

    /**
     * The initial category id is kept so that requests made before any selection still carry it.
     */
    public FilterDialog(Context context, int category) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        this.category = category;
        initDialog();
    }

    /**
     * Inflates the layout once and wires the Apply button; the spinners are added later by
     * loadView.
     */
    private void initDialog() {
        setContentView(R.layout.dialog_filter);

        TextView btnApply = (TextView) findViewById(R.id.tv_apply);
        findViewById(R.id.tv_title_filter_dialog).setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());
        btnApply.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: reload must be true before loadCoupons so that this request asks
                // for page 1 rather than the next page.
                dismiss();
                reload = true;
                loadCoupons();
            }
        });
    }

    public void loadCouponsWithoutDialog() {
        loadCoupons(false);
    }

    /**
     * Does nothing until a response handler is set; isShow only controls the progress dialog, not
     * the request.
     */
    private void loadCoupons(boolean isShow) {
        if(handlerResponseData != null) {
            if (isShow && progressDialog != null)
                progressDialog.show();

            // Example: after two successful loads page is 3, so a plain load asks for page 3, but
            // with reload set it asks for page 1.
            int pageToLoad = page;
            if (reload)
                pageToLoad = 1;

            ManagerData.getInstance(context).getCouponsByFilters(category, pageToLoad, province,
                    district, locality, discount, handlerResponseData);
        }
    }

    public void loadCoupons() {
        loadCoupons(true);
    }

    /**
     * Clears only one side of the filter depending on byLocation; discount and order are cleared
     * in both modes.
     */
    public void resetFilter() {
        if (byLocation) {
            category = -1;
            posCategory = -1;
            categoryName = null;
        } else {
            province = null; locality = null; district = null;
            posProvince = -1; posLocality = -1; posDistrict = -1;
        }

        posDiscount = -1;
        discount = null;
        order = null;
        posOrder = -1;
    }

    /**
     * Registers an extra spinner whose title comes from a string resource; it is shown on the next
     * loadView.
     */
    public void addFilter(int nameFilter, List<String> opcionFilter) {

        DataFilter dataFilter = new DataFilter();
        dataFilter.opcionFilter = opcionFilter;
        dataFilter.titleFilter = context.getString(nameFilter);

        // DataFilter equality is by title only, so adding a second filter with the same title
        // keeps the first one and its options.
        if(!dataFilters.contains(dataFilter))
            dataFilters.add(dataFilter);

    }

    /**
     * Rebuilds every spinner from current state, with discount first, then either the location
     * cascade or the category list, then added filters.
     */
    private void loadView () {

        LinearLayout containerFilter = (LinearLayout) findViewById(R.id.container_items_filter_dialog);
        // Clearing first makes each rebuild replace the spinners instead of appending duplicates.
        containerFilter.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        if (filter != null) {

            List<String> discounts = filter.getDiscounts();
            if (discounts != null)
                addFilterView(containerFilter, layoutInflater, context.getString(R.string.discount), generateDiscountList(discounts),
                        posDiscount);

            // Each location level is shown only when the level above has a selected name that is
            // found in the tree.
            if ( !byLocation ) {

                //inits Locations Filters
                addFilterView(containerFilter, layoutInflater, context.getString(R.string.province), generateListData(filter.getLocations()),
                        posProvince);

                // A province name that no longer matches any location simply hides the locality
                // and district spinners.
                if (province != null) {
                    Location locationProvince = searchLocation(filter.getLocations(), province);

                    if (locationProvince != null) {
                        addFilterView(containerFilter, layoutInflater, context.getString(R.string.location), generateListData(locationProvince.getSubLocation()),
                                posLocality);

                        if (locality != null) {
                            Location locationLocality = searchLocation(locationProvince.getSubLocation(), locality);

                            if (locationLocality != null) {
                                addFilterView(containerFilter, layoutInflater, context.getString(R.string.district), generateListData(locationLocality.getSubLocation()),
                                        posDistrict);
                            }
                        }
                    }
                }
            } else if (listCategories != null) {

                addFilterView(containerFilter, layoutInflater, context.getString(R.string.category),
                        generateListCategoryData (listCategories), posCategory);

            }

        }

        // Added filters come after the built-in ones, in the order they were registered.
        if ( dataFilters != null && !dataFilters.isEmpty())
            for (DataFilter dataFilter : dataFilters) {
                addFilterView(containerFilter, layoutInflater, dataFilter.titleFilter, dataFilter.opcionFilter, posOrder);
            }
    }

    /**
     * Example: discounts ["10%", "20%"] becomes ["All", "10%", "20%"], so spinner position 1 is
     * the first discount; a null list gives an empty list and no spinner.
     */
    private List<String> generateDiscountList(List<String> discounts) {
        List<String> list = new ArrayList<String>();

        if(discounts != null) {
            list.add(0, context.getString(R.string.all));

            for (String discount : discounts) {
                list.add(discount);
            }
        }

        return list;
    }

    @Override
    public void show(){
        // Rebuilding before showing makes the spinners reflect any setter calls or resets made
        // since the last time the dialog was shown.
        loadView();
        super.show();
    }

    /**
     * Returns the first location whose name matches ignoring case, or null when none matches; the
     * loop resets location so a failed search never returns the last element.
     */
    private Location searchLocation(List<Location> locations, String name) {
        Location location = null;

        for (int i = 0; i < locations.size(); i++) {
            location = locations.get(i);

            if (location.getName().equalsIgnoreCase(name))
                break;

            location = null;
        }

        return location;
    }

    /**
     * The "All" entry at index 0 shifts every category by one: position 2 maps to
     * listCategories.get(1).
     */
    private List<String> generateListCategoryData(List<Category> listCategories) {
        List<String> data = new ArrayList<String>();

        data.add(context.getString(R.string.all));

        for (Category category : listCategories)
            data.add(category.getNameCategory());

        return data;
    }

    /**
     * Returns null for a null or empty list, which addFilterView takes as a reason to add no
     * spinner for that level.
     */
    private List<String> generateListData(List<Location> locations) {
        List<String> listData = null;

        if (locations != null && !locations.isEmpty()) {
            listData = new ArrayList<String>();
            listData.add(context.getString(R.string.all_side));

            for (Location location : locations)
                listData.add(location.getName());
        }

        return listData;
    }

    /**
     * Adds one titled spinner to the container, or nothing when listData is null or empty.
     */
    private void addFilterView(LinearLayout containerFilter, LayoutInflater layoutInflater, String titleFilter, List<String> listData, int posSelected) {
        if (listData != null && !listData.isEmpty()) {
            View item = layoutInflater.inflate(R.layout.item_dialog_filter, null);
            Spinner spinner = (Spinner) item.findViewById(R.id.sp_item_filter);
            // The listener reads this tag to tell which filter a selection belongs to, so titles
            // must equal the string resources it compares against.
            spinner.setTag(titleFilter);
            TextView textView = (TextView) item.findViewById(R.id.tv_title_item_filter);
            textView.setText(titleFilter);

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, listData);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setOnItemSelectedListener(onFilterSelectedListener);

            // Restores the previous choice after a rebuild; -1 leaves the first entry selected.
            if (posSelected != -1)
                spinner.setSelection(posSelected);

            // Older platform versions get a small left padding on the spinner.
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
                spinner.setPadding(5, 0, 0, 0);

            containerFilter.addView(item);
        }
    }

    /**
     * Shared by every spinner; it maps a selection to a field by the spinner's title and keeps
     * each name together with its position.
     */
    private AdapterView.OnItemSelectedListener onFilterSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {

            // Sets the text of the collapsed spinner's shown item to white; any exception in this
            // handler is caught and ignored.
            try {

                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

                if (view instanceof TextView && parent.getTag() != null
                        && parent.getTag() instanceof String) {

                    String title = (String) parent.getTag();
                    String selectedName = ((TextView) view).getText().toString();

                    // Rebuilt spinners report their restored selection again; returning when the
                    // name is unchanged keeps that repeat from clearing the dependent levels or
                    // calling loadView in a loop.
                    if ((title.equalsIgnoreCase(context.getString(R.string.category))
                            && selectedName.equalsIgnoreCase(categoryName))
                            || (title.equalsIgnoreCase(context.getString(R.string.province))
                            && selectedName.equalsIgnoreCase(province))
                            || (title.equalsIgnoreCase(context.getString(R.string.location))
                            && selectedName.equalsIgnoreCase(locality))
                            || (title.equalsIgnoreCase(context.getString(R.string.district))
                            && selectedName.equalsIgnoreCase(district)))
                        return;

                    // "Without order" clears the order whatever spinner it comes from.
                    if (selectedName.equalsIgnoreCase(context.getString(R.string.without_order))) {
                        order = null;
                        posOrder = -1;
                        return;
                    }

                    // "All" in the discount spinner removes the discount restriction.
                    if (title.equalsIgnoreCase(context.getString(R.string.discount))
                            && selectedName.equalsIgnoreCase(context.getString(R.string.all))) {
                        discount = null;
                        posDiscount = -1;
                        return;
                    }

                    // "All" in the category spinner returns to no category, so the category id is
                    // -1.
                    if (title.equalsIgnoreCase(context.getString(R.string.category))
                            && selectedName.equalsIgnoreCase(context.getString(R.string.all)) ) {
                        category = -1;
                        categoryName = null;
                        posCategory = -1;
                        return;
                    }
                }

                String selectedName = ((TextView) view).getText().toString();
                String title = (String) parent.getTag();

                // Any other selection is stored under the title it came from; a title that matches
                // no branch changes nothing.
                if (title.equalsIgnoreCase(context.getString(R.string.discount))) {

                    discount = selectedName;
                    posDiscount = pos;

                } else if(title.equalsIgnoreCase(context.getString(R.string.category))) {

                    categoryName = selectedName;
                    posCategory = pos;
                    // Position 0 is "All" and was handled above, so pos is at least 1 and pos - 1
                    // indexes the category list.
                    category = listCategories.get(pos - 1).getId();

                } else if(title.equalsIgnoreCase(context.getString(R.string.order_by))) {

                    order = selectedName;
                    posOrder = pos;

                } else if (title.equalsIgnoreCase(context.getString(R.string.location))) {

                    // "All" with no locality set is the spinner's default, so nothing changes.
                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && locality == null) {
                        return;
                    }

                    // Picking "All" clears the locality; any other name selects it, and in both
                    // cases the old district no longer applies.
                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && locality != null) {
                        locality = null;
                        posLocality = -1;
                    } else {
                        locality = selectedName;
                        posLocality = pos;
                    }

                    //Vaciar Districts
                    district = null;
                    posDistrict = -1;

                    // The rebuild shows the districts of the new locality, or hides the district
                    // spinner when the locality is cleared.
                    loadView();

                } else if (title.equalsIgnoreCase(context.getString(R.string.province))) {

                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && province == null) {
                        return;
                    }

                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && province != null) {
                        province = null;
                        posProvince = -1;
                    } else {
                        province = selectedName;
                        posProvince = pos;
                    }

                    //Vaciar Localities y Districts
                    locality = null;
                    district = null;
                    posDistrict = -1;
                    posLocality = -1;

                    // A province change empties locality and district first, so the rebuild shows
                    // only the new province's localities.
                    loadView();

                } else if (title.equalsIgnoreCase(context.getString(R.string.district))) {
                    // District is the last level, so a change here only needs the view rebuilt to
                    // keep the saved position.
                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && district == null) {
                        return;
                    }

                    if (selectedName.equalsIgnoreCase(context.getString(R.string.all_side))
                            && district != null) {
                        district = null;
                        posDistrict = -1;
                    } else {
                        district = selectedName;
                        posDistrict = pos;
                    }

                    loadView();
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    private ArrayList<DataFilter> dataFilters = new ArrayList<DataFilter>();

    private Context context;

    public Activity getActivity() {
        return activity;
    }

    /**
     * True when a location level or a discount is set; the category and order do not count.
     */
    public boolean withFilter() {
        return province != null || locality != null || district != null || discount != null;
    }

    /**
     * Example: after an Apply reload page becomes 1 and then 2, so the following plain load
     * fetches page 2.
     */
    public void successfulLoad() {
        if (reload) {
            page = 1;
            reload = false;
        }

        page++;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public String getOrder() {
        return order;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setHandlerResponseData(HandlerResponseData<List<Coupon>> handlerResponseData) {
        this.handlerResponseData = handlerResponseData;
    }

    public boolean isReload() {
        return reload;
    }

    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setByLocation(boolean byLocation) {
        this.byLocation = byLocation;
    }

    public void setListCategories(List<Category> listCategories) {
        this.listCategories = listCategories;
    }

    /**
     * Holds one added filter's title and options; equality by title is what addFilter uses to skip
     * duplicates.
     */
    private class DataFilter {

        private List<String> opcionFilter;
        private String titleFilter;

        /**
         * Compares titles only and treats two null titles as equal; the option lists are ignored.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            DataFilter other = (DataFilter) o;
            if (titleFilter == null) {
                if (other.titleFilter != null)
                    return false;
            } else if (!titleFilter.equals(other.titleFilter))
                return false;
            return true;
        }
    }
}
