/*
 * Lists benefit categories and opens CouponsByCategoryLocationActivity for the one tapped. On
 * resume it reads the categories cached in ResourceCuponStar. When that cache is empty, it shows a
 * progress dialog and asks ManagerData to fetch them. The response handler stores a successful
 * result in the cache and fills the list. A connection failure with nothing yet loaded shows an
 * inline message, and tapping it retries the same fetch through clickListener.
 */
package co.solvalor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import co.solvalor.R;
import co.solvalor.activities.CouponsByCategoryLocationActivity;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Category;
import co.solvalor.item.ItemCategory;
import co.solvalor.resource.ResourceCuponStar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BenefitsCategoryFragment extends BaseFragment {

    private PullToRefreshListView categoryListView;

    /**
     * Kept across onCreateView calls, so the list and its adapter survive while the fragment sits
     * on the back stack.
     */
    private View view;
    private ProgressDialog progressDialog;
    private List<Category> categories;

    @SuppressWarnings("rawtypes")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated only once. Later calls return the same view, which onDestroyView detached from
        // its old parent.
        if (view == null) {
            categories = new ArrayList<Category>();

            view = inflater.inflate(R.layout.fragment_list_coupon, null);
            categoryListView = (PullToRefreshListView) view
                    .findViewById(R.id.lv_couponstar_fragment);
            // Pull-to-refresh is turned off, so the widget works as a plain list.
            categoryListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleHeader(R.string.benefits_by_category);
        goneMsg();

        // The cache replaces whatever list this fragment held, and a null cache result triggers a
        // fetch.
        categories = ResourceCuponStar.getInstance(getActivity()).getCategories();
        if (categories == null || categories.isEmpty()) {
            // The dialog is created on first need and reused afterwards. The handler dismisses it,
            // and the next load shows it again.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.loading));
            }
            progressDialog.show();

            ManagerData.getInstance(getActivity()).getCategories(
                    handlerResponseData);
        } else {
            loadListView(categories);
        }

        // Sends one analytics event on every resume, with an empty label and no value.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder
                .createEvent(Analytics.CATEGORIA_VISITA_SECCION,     // Category
                        Analytics.ACTION_VISITA_CATEGORIA,                       // Action (Funcionalidad)
                        "", // Label (item)
                        null)            // Value
                .build()
        );
    }

    @SuppressWarnings("rawtypes")
    private void loadListView(final List<Category> categories) {
        // An empty list leaves the adapter and click listener from the previous load untouched.
        if (!categories.isEmpty()) {
            List<ItemCategory> itemList = new ArrayList<ItemCategory>();
            for (Category category : categories) {
                ItemCategory item = new ItemCategory(getContext(), category);
                itemList.add(item);
            }

            categoryListView.getRefreshableView().setSelector(
                    android.R.color.transparent);
            categoryListView.getRefreshableView().setDividerHeight(0);
            // The first time, ListView.getAdapter returns null, so the cast chain throws and the
            // catch installs a new AdapterGeneric. Later loads reach the AdapterGeneric wrapped
            // inside the HeaderViewListAdapter and swap its items in place.
            try {
                HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) categoryListView
                        .getRefreshableView().getAdapter();
                AdapterGeneric adapter = (AdapterGeneric) hvlAdapter
                        .getWrappedAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                categoryListView.setAdapter(new AdapterGeneric<>(
                        getActivity(), itemList));
            }

            // Replaced on each load, so taps index into the list that was just shown.
            categoryListView.getRefreshableView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Position is offset by the list header
                            Category category = categories.get(position - 1);
                            Intent intent = new Intent(getActivity(), CouponsByCategoryLocationActivity.class);
                            intent.putExtra(CouponsByCategoryLocationActivity.ID_CATEGORY, category.getId());
                            intent.putExtra(CouponsByCategoryLocationActivity.SUBTITLE, category.getNameCategory());
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Retry action for the inline connection message. It hides the message, shows the progress
     * dialog and fetches again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.loading));
            }
            progressDialog.show();

            goneMsg();
            ManagerData.getInstance(getActivity()).getCategories(
                    handlerResponseData);
        }
    };

    /**
     * Receives the result of ManagerData.getCategories for both the first load and every retry.
     */
    HandlerResponseData<List<Category>> handlerResponseData = new HandlerResponseData<List<Category>>() {

        @Override
        public void onSuccessResponse(List<Category> data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Null or empty data only closes the progress dialog, so the list keeps whatever it
            // showed before.
            if (data == null || data.isEmpty()) {
                // TODO Mostrar mensaje, de que no hay cuopons ???
            } else {
                categories = data;
                // Cached first, so the next onResume can build the list without a request.
                ResourceCuponStar.getInstance(getActivity()).setCategories(categories);
                // An answer that arrives after the user left this screen is only cached.
                if (isAdded()) {
                    loadListView(data);
                }

            }
        }

        @Override
        public void onErrorResponse(HandlerResponseData.TypeError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }

            // Connection errors get the inline reload message only while no categories exist. For
            // example, NO_INTERNET with categories already cached shows the no_internet dialog
            // instead. Other errors always go to a dialog.
            if ((error == HandlerResponseData.TypeError.NO_INTERNET
                    || error == HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE)
                    && (categories == null || categories.isEmpty())) {
                setMsg(R.string.lost_connection, R.string.press_screen_reload,
                        clickListener);
            } else {
                handlerErrorType(error);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still running when the user leaves takes its dialog with it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // A View can have only one parent, so the kept view must leave its old container before
        // onCreateView hands it out again.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
