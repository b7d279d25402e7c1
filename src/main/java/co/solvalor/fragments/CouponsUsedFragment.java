/*
 * Shows the user's used coupons in a list with pull-to-refresh turned off, and opens a coupon's
 * detail screen when one is tapped. onResume either redraws the list from the coupons cached in
 * the fragment, or shows a loading dialog and asks ManagerData for them. handlerResponseData
 * receives the answer, copies it into the cache and calls loadListView. The root view is inflated
 * once and kept, so onDestroyView detaches it from its parent before a later onCreateView returns
 * it again.
 */
package co.solvalor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HeaderViewListAdapter;

import co.solvalor.R;
import co.solvalor.activities.DetailCouponActivity;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.HandlerResponseData.TypeError;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Coupon;
import co.solvalor.item.ItemCouponUsed;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CouponsUsedFragment extends BaseFragment{
	
	private PullToRefreshListView couponUsedListView;
	private View view;
	private ProgressDialog progressDialog;
	/**
	 * Cache of the last non-empty result. It outlives view recreation, so onResume can redraw
	 * without a new request.
	 */
	private List<Coupon> coupons;
	
	/**
	 * This list is reused across loads and read by the item click listener, so a tap indexes the
	 * items of the latest load.
	 */
	private List<ItemCouponUsed> itemList;

	/**
	 * Tap action of the lost-connection message: it hides the message and fetches again behind the
	 * loading dialog.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			goneMsg();
			ManagerData.getInstance(getActivity()).getCouponsUsed(handlerResponseData);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and the cache are built only on the first call; later calls hand back the same
		// view with its list state.
		if(view == null){
			coupons = new ArrayList<Coupon>();
			view = inflater.inflate(R.layout.fragment_list_coupon, null);
			couponUsedListView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
			couponUsedListView.setMode(Mode.DISABLED);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitleHeader(R.string.coupons);
		goneMsg();
		// With cached coupons no request is made, so coming back to this screen redraws the
		// earlier result.
		if(coupons != null && !coupons.isEmpty()){
			loadListView(coupons);
		}else{
			// The dialog is created once and reshown on later fetches.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
			}
			progressDialog.show();
			ManagerData.getInstance(getActivity()).getCouponsUsed(handlerResponseData);	
		}

		// Records one section-visit event on each resume.
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_CUPONES_USADOS, "", null).build());
	}
	
	HandlerResponseData<List<Coupon>> handlerResponseData = new HandlerResponseData<List<Coupon>>() {
		@Override
		public void onSuccessResponse(List<Coupon> data) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An answer that arrives after the user left this screen has nothing to show.
			if (!isAdded()) {
				return;
			}
			couponUsedListView.onRefreshComplete();
			// A null or empty answer leaves the shown list and the cache as they are; otherwise
			// the cache is replaced, not appended to.
			if (data != null && !data.isEmpty()) {
				coupons.clear();
				coupons.addAll(data);
				loadListView(data);
			}
		}
		
		@Override
		public void onErrorResponse(TypeError error) {
			couponUsedListView.onRefreshComplete();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			// NO_DATA shows the empty-state text. A connection failure offers tap-to-reload only
			// when nothing is cached, because cached coupons are still on screen. Other errors go
			// to the base class handler.
			if (error == TypeError.NO_DATA) {
				couponUsedListView.setMode(Mode.DISABLED);
				setMsg(R.string.no_used_coupons);
			}else if((error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) && (coupons == null || coupons.isEmpty())){
				setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
			}else{
				handlerErrorType(error);
			}
		}
	};
	
	private void loadListView(List<Coupon> coupons){
		// Empty input changes nothing, so the previous list stays visible.
		if(!coupons.isEmpty()){
			if(itemList == null){
				itemList = new ArrayList<ItemCouponUsed>();
			}
			else{
				itemList.clear();
			}
			for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
				Coupon coupon = coupons.get(indexCoupon);
				ItemCouponUsed item = new ItemCouponUsed(getContext(), coupon);
				itemList.add(item);
			}
			couponUsedListView.getRefreshableView().setSelector(android.R.color.transparent);
			couponUsedListView.getRefreshableView().setDividerHeight(0);
			// Before the first setAdapter the list has no adapter, so getWrappedAdapter throws and
			// the catch installs a new AdapterGeneric. Later loads swap the items into the
			// existing adapter.
			try {
				HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) couponUsedListView.getRefreshableView().getAdapter();
				@SuppressWarnings("unchecked")
				AdapterGeneric<ItemCouponUsed> adapter = (AdapterGeneric<ItemCouponUsed>) hvlAdapter.getWrappedAdapter();
				adapter.setItemsList(itemList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				couponUsedListView.setAdapter(new AdapterGeneric<ItemCouponUsed>(getActivity(), itemList));
			}
			couponUsedListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The code treats position 0 as the header row of the wrapped list, so tap
					// position 1 maps to item 0.
					int posAux = pos - 1;
					if (itemList.get(posAux).getData() != null) {
						Coupon coupon = itemList.get(posAux).getData();
						Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
						intent.putExtra(DetailCouponActivity.COUPON, coupon);
						intent.putExtra(DetailCouponActivity.USED, true);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view can have only one parent; clearing the parent here lets onCreateView return the
		// cached view again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
	}

}
