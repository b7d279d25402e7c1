/*
 * Lets the user drill down through up to three levels of locations taken from a Filter fetched
 * once through ManagerData. Level one is filter.getLocations(), level two is the sub-locations of
 * the tapped row, held in locality, and level three is held in district. While a lower level is
 * showing, the fragment registers itself with MainActivity as the back listener, so onBack climbs
 * one level instead of leaving the screen. A tap on a row that opens no deeper list starts
 * CouponsByCategoryLocationActivity with the location name and a level constant.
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
import co.solvalor.activities.OnBackPressedListener;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Filter;
import co.solvalor.entities.Location;
import co.solvalor.item.ItemZone;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BenefitsZoneFragment extends BaseFragment implements OnBackPressedListener {

    private PullToRefreshListView zoneListView;
    private View view;
    private ProgressDialog progressDialog;
    /**
     * Stays null until a fetch returns data. A non-null filter stops onResume from fetching again.
     */
    private Filter filter = null;
    /**
     * Non-null while the second level is showing, or after the third one was opened.
     */
    private List<Location> locality = null;
    /**
     * Non-null only while the third level is showing.
     */
    private List<Location> district = null;

    @SuppressWarnings("rawtypes")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_list_coupon, null);
            zoneListView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
            zoneListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleHeader(R.string.benefits_by_zone);
        goneMsg();

        // Back handling is registered again on each resume to match the depth held in the level
        // fields.
        if (locality == null && district == null) {
            setBackPressedListener(null);
        } else {
            setBackPressedListener(this);
        }

        if (filter == null) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.loading));
            }
            progressDialog.show();

            ManagerData.getInstance(getActivity()).getFilters(handlerResponseData);
        } else {
            // Shows the deepest level reached. For example, after opening a province and then one
            // of its localities, district is set and its list is shown.
            List<Location> location = filter.getLocations();
            if (district != null) {
                location = district;
            } else if (locality != null) {
                location = locality;
            }
            loadListView(location);
        }

        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder
                .createEvent(Analytics.CATEGORIA_VISITA_SECCION,     // Category
                        Analytics.ACTION_VISITA_ZONA,                    // Action (Funcionalidad)
                        "", // Label (item)
                        null)            // Value
                .build()
        );
    }

    /**
     * Null shows nothing new. An empty list empties the adapter.
     */
    private void loadListView(final List<Location> locations) {
        if (locations != null) {
            // final because the click listener looks up tapped rows in this exact list.
            final List<ItemZone> itemList = new ArrayList<>();
            for (Location location : locations) {
                ItemZone item = new ItemZone(getContext(), location);
                itemList.add(item);
            }

            zoneListView.getRefreshableView().setSelector(
                    android.R.color.transparent);
            zoneListView.getRefreshableView().setDividerHeight(0);
            try {
                HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) zoneListView
                        .getRefreshableView().getAdapter();
                AdapterGeneric adapter = (AdapterGeneric) hvlAdapter
                        .getWrappedAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                zoneListView.setAdapter(new AdapterGeneric<>(
                        getActivity(), itemList));
            }

            zoneListView.getRefreshableView().setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // Position is offset by the list header
                            ItemZone itemZone = itemList.get(position - 1);
                            Location location = itemZone.getData();
                            List<Location> listLocation = null;
                            // At the top level, the tap fills locality. At the second level, it
                            // fills district. At the third level, both are set, listLocation stays
                            // null and every tap opens coupons. An empty sub-list is still
                            // non-null, so it is loaded as an empty level.
                            if (locality == null) {
                                setBackPressedListener(BenefitsZoneFragment.this);
                                locality = location.getSubLocation();
                                listLocation = locality;
                            } else if (district == null) {
                                district = location.getSubLocation();
                                listLocation = district;
                            }


                            // Set after the level fields change: a tap on a district row gives
                            // DISTRICT, a tap on a top location with no sub-locations gives PROVINCE
                            // when getSubLocation returned null, otherwise LOCALITY.
                            int locationValue;
                            if (district != null) {
                                locationValue = CouponsByCategoryLocationActivity.DISTRICT;
                            } else if (locality != null) {
                                locationValue = CouponsByCategoryLocationActivity.LOCALITY;
                            } else {
                                locationValue = CouponsByCategoryLocationActivity.PROVINCE;
                            }
                            // A null list means the tapped location has no deeper level, so
                            // coupons open for it. Otherwise the next level replaces the list.
                            if (listLocation == null) {
                                Intent intent = new Intent(getActivity(), CouponsByCategoryLocationActivity.class);
                                intent.putExtra(CouponsByCategoryLocationActivity.LOCATION, location.getName());
                                intent.putExtra(CouponsByCategoryLocationActivity.SUBTITLE, location.getName());
                                intent.putExtra(CouponsByCategoryLocationActivity.VALUE_LOCATION, locationValue);
                                startActivity(intent);
                            } else {
                                loadListView(listLocation);
                            }

                        }
                    });
        }
    }

    /**
     * Retry action for the inline connection message. It hides the message and fetches the filter
     * again.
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
            ManagerData.getInstance(getActivity()).getFilters(handlerResponseData);
        }
    };

    HandlerResponseData<Filter> handlerResponseData = new HandlerResponseData<Filter>() {

        @Override
        public void onSuccessResponse(Filter data) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }

            // A null result leaves filter null, so the next resume fetches again.
            if (data != null) {
                filter = data;
                loadListView(filter.getLocations());
            }
        }

        @Override
        public void onErrorResponse(HandlerResponseData.TypeError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (!isAdded()) {
                return;
            }

            // The inline reload message appears only before any filter has loaded. After that,
            // connection errors show as dialogs.
            if ((error == HandlerResponseData.TypeError.NO_INTERNET
                    || error == HandlerResponseData.TypeError.NO_RESPONSE_WEB_SERVICE)
                    && filter == null) {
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
        // Detaches the kept view so the next onCreateView can return it to a new container.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onBack() {
        if (district != null) {
            district = null;
            loadListView(locality);
        } else if (locality != null) {
            locality = null;
            loadListView(filter.getLocations());
            setBackPressedListener(null);
        }
    }
}
