/*
 * Lists the corporate benefit pillars fetched through ManagerData and opens
 * PillarBenefitsListActivity for the pillar a user taps. The pillars field caches the fetched
 * list, so the network request runs only on a resume while that list is empty; otherwise the
 * cached items are redrawn. Each resume also sends a section-visit event to analytics. The
 * inflated view is kept across view recreation and is detached from its old parent when the view
 * is destroyed.
 */
package co.solvalor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import co.solvalor.R;
import co.solvalor.activities.PillarBenefitsListActivity;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Pillar;
import co.solvalor.item.ItemPillar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PillarsFragment extends BaseFragment {

    private View view;

    private PullToRefreshListView pillarsListView;
    private ProgressDialog progressDialog;
    /**
     * Survives view recreation together with the cached view and is filled only by
     * responseHandler; its order is the order that positions map to in the click handler.
     */
    private ArrayList<Pillar> pillars = new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_coupon, null);
            pillarsListView = ((PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment));
            pillarsListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleHeader(R.string.corporative_benefits);
        goneMsg();
        // An empty result counts as not loaded, so a request that returned no pillars is made
        // again on the next resume.
        if (pillars.isEmpty()) {
            // The dialog is created once and reshown on each resume with an empty list; the handler
            // dismisses it on both success and error.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
            }
            progressDialog.show();
            ManagerData.getInstance(getActivity()).getPillars(responseHandler);
        } else{
            loadListView();
        }

        // Sent on every resume, whether the data came from the cache or the network.
        EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_PILARES, "", null).build());
    }

    private HandlerResponseData<List<Pillar>> responseHandler = new HandlerResponseData<List<Pillar>>() {
        @Override
        public void onSuccessResponse(List<Pillar> pillars) {
            // Dismissed before the isAdded check so the dialog does not stay up when the fragment
            // is gone.
            progressDialog.dismiss();
            // An answer that arrives after the user left this screen has nothing to show.
            if (!isAdded()) {
                return;
            }
            // Results replace the list, so overlapping requests do not list a pillar twice.
            PillarsFragment.this.pillars.clear();
            PillarsFragment.this.pillars.addAll(pillars);
            loadListView();
        }

        @Override
        public void onErrorResponse(TypeError error) {
            progressDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            setMsg(R.string.no_corporative_benefits);
        }
    };

    private void loadListView() {
        List<ItemPillar> itemList = new ArrayList<ItemPillar>();
        for (Pillar pillar : pillars) {
            itemList.add(new ItemPillar(getContext(), pillar));
        }
        pillarsListView.getRefreshableView().setSelector(android.R.color.transparent);
        pillarsListView.getRefreshableView().setDividerHeight(0);
        // Reuses the adapter inside the HeaderViewListAdapter the list returns; on the first load,
        // or if this chain throws, the catch sets a fresh AdapterGeneric.
        try {
            HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) pillarsListView.getRefreshableView()
                    .getAdapter();
            AdapterGeneric adapter = (AdapterGeneric) hvlAdapter.getWrappedAdapter();
            adapter.setItemsList(itemList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            pillarsListView.setAdapter(new AdapterGeneric<ItemPillar>(
                    getActivity(), itemList));
        }
        // Replaced on each load; it reads the pillars field at click time, so it sees the current
        // list.
        pillarsListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView,
                                    int position, long id) {
                // List positions include one header row before the items, so position 1 is the
                // first pillar at index 0.
                Pillar pillar = pillars.get(position - 1);
                Intent intent = new Intent(getActivity(), PillarBenefitsListActivity.class);
                intent.putExtra(PillarBenefitsListActivity.PILLAR, pillar);
                startActivity(intent);
            }
        });
        // The empty message is decided after the adapter is updated, so an empty success still
        // shows no_corporative_benefits.
        if (pillars.isEmpty()) {
            setMsg(R.string.no_corporative_benefits);
        } else {
            goneMsg();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                // Detaching here lets the next onCreateView return the cached view; a view that
                // still has a parent cannot be added to a new container.
                parentViewGroup.removeAllViews();
            }
        }
    }
}
