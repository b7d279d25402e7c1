/*
 * Lists featured coupons page by page in a pull-to-refresh list. onResume either redraws coupons
 * already loaded or requests the current page. Pull-up asks for the next page and pull-down
 * reloads from page 1. One shared response handler merges each page into the coupons list and
 * rebuilds the rows. The page counter and the reset flag are shared by the refresh listener, the
 * retry click listener and that handler; reset decides whether a page replaces or extends the
 * list. Tapping a row opens DetailCouponActivity with that coupon, and the inflated view is cached
 * and detached from its parent in onDestroyView.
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
import android.widget.ListView;

import co.solvalor.R;
import co.solvalor.activities.DetailCouponActivity;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Coupon;
import co.solvalor.item.ItemCoupon;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MainBenefitsFragment extends BaseFragment {

    private List<Coupon> coupons;
    private ProgressDialog progressDialog;
    private PullToRefreshListView mainBenefitslistView;

    private View view;
    /**
     * Next page to request. It starts at 1, and the success handler increments it after each
     * page received.
     */
    private int page = 1;
    /**
     * Pull-down sets this flag so the next successful non-empty page replaces the list instead of
     * appending to it. That page clears it, and so does any error.
     */
    private boolean reset = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Page and coupons are reset only when this instance first builds its view. A view
            // re-created from the cached field keeps the loaded coupons and the next page.
            page = 1;
            if (coupons != null)
                coupons.clear();
            coupons = new ArrayList<Coupon>();
            view = inflater.inflate(R.layout.fragment_list_coupon, null);

            mainBenefitslistView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
            // BOTH allows pull-down to reload and pull-up to load the next page. The error handler
            // narrows this to pull-down only when the server reports no more data.
            mainBenefitslistView.setMode(PullToRefreshBase.Mode.BOTH);

            mainBenefitslistView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    reset = true;
                    // Page 1 is requested directly, and the page field is left alone until the
                    // response arrives. A pull-up made before then still uses the old next page.
                    ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, 1);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // page is already the next page to load: after page 1, pull-up requests page 2.
                    ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
                }
            });

        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        setTitleHeader(R.string.main_benefits);
        goneMsg();
        // Returning with coupons already loaded redraws them without a request. An empty list
        // loads the current page, which is 1 right after onCreateView.
        if (coupons != null && !coupons.isEmpty())
            loadListView(coupons);
        else {
            // The dialog object is created once and shown again on later resumes.
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            progressDialog.show();
            ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
        }

        // A section-visit event is sent on every resume, including returns from
        // DetailCouponActivity.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_DESTACADOS, "", null).build());
    }

    private void loadListView(List<Coupon> coupons) {
        // An empty list leaves the current rows and click listener as they are.
        if (!coupons.isEmpty()) {

            final List<ItemCoupon> itemList = new ArrayList<ItemCoupon>();
            for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
                Coupon coupon = coupons.get(indexCoupon);

                // Each item gets its index in the coupons list.
                final ItemCoupon item = new ItemCoupon(getContext(), coupon, indexCoupon);

                itemList.add(item);
            }

            mainBenefitslistView.getRefreshableView().setSelector(android.R.color.transparent);
            mainBenefitslistView.getRefreshableView().setDividerHeight(0);
            // If the list already has an adapter wrapped in a HeaderViewListAdapter, the existing
            // AdapterGeneric is refilled. Before the first load getAdapter gives null, so the
            // unwrap throws and the catch installs a new adapter.
            try {
                HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) mainBenefitslistView.getRefreshableView().getAdapter();
                AdapterGeneric adapter =
                        (AdapterGeneric) hvlAdapter.getWrappedAdapter();
                adapter.setItemsList(itemList);
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                //catch just if not exist the adapter
                mainBenefitslistView.setAdapter(new AdapterGeneric<ItemCoupon>(getContext(), itemList));
            }

            //accion click
            mainBenefitslistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // The pull-to-refresh list keeps a header row at position 0, so the first
                    // coupon is tapped as position 1 and is itemList index 0.
                    int posAux = pos -1;
                    if (itemList.get(posAux).getData() != null) {
                        Coupon coupon = itemList.get(posAux).getData();

                        Intent intent = new Intent(getActivity(),
                                DetailCouponActivity.class);
                        intent.putExtra(DetailCouponActivity.COUPON, coupon);
                        startActivity(intent);

                    }

                }
            });
        }

    }


    HandlerResponseData<List<Coupon>> handlerResponseData = new HandlerResponseData<List<Coupon>>() {
        @Override
        public void onSuccessResponse(List<Coupon> data) {
            if (progressDialog != null)
                progressDialog.dismiss();
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }
            // Ends the pull animation for both directions. A null or empty page changes nothing
            // else, so page keeps its value.
            mainBenefitslistView.onRefreshComplete();
            if (data != null && !data.isEmpty()) {
                // Re-enables pull-up if a NO_DATA error had limited the list to pull-down.
                mainBenefitslistView.setMode(PullToRefreshBase.Mode.BOTH);


                // Worked example: after pages 1 and 2 load, page is 3. A pull-down requests page
                // 1; its success sets page to 1, clears the list, then increments page to 2. The
                // next pull-up therefore asks for page 2.
                if (reset) {
                    page = 1;
                    reset = false;
                    coupons.clear();
                }

                page++;
                coupons.addAll(data);
                loadListView(coupons);


            }
        }

        @Override
        public void onErrorResponse(TypeError error) {
            mainBenefitslistView.onRefreshComplete();
            reset = false;
            if (progressDialog != null)
                progressDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            // NO_DATA means there is no further page, so only pull-down stays available until a
            // non-empty page restores BOTH.
            if (error == TypeError.NO_DATA) {
                mainBenefitslistView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else if ((error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) && (coupons == null || coupons.isEmpty())) {
                setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);

            } else {
                handlerErrorType(error);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is only passed to setMsg when the list has no coupons. Restarting at
            // page 1 and appending the response therefore builds a fresh list.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            goneMsg();
            page = 1;
            ManagerData.getInstance(getActivity()).getCouponsImportant(handlerResponseData, page);
        }
    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view is detached from its container so a later onCreateView can hand it to a
        // new one.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
}
