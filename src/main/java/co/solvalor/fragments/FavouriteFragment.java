/*
 * Shows the user's favourite coupons and opens a coupon's detail screen, flagged as a favourite,
 * when one is tapped. It keeps no coupon cache: every onResume shows the loading dialog and
 * fetches the favourites again, and handlerResponseData passes a non-empty answer to loadListView.
 * On an error the list is emptied first, and then an empty-state, reload or base-class error
 * message is shown. The root view is inflated once and detached from its parent in onDestroyView
 * so it can be returned again.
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
import co.solvalor.item.ItemCoupon;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends BaseFragment{
	
	private PullToRefreshListView couponFavoritelistView;
	private View view;
	private ProgressDialog progressDialog;
	
	/**
	 * Tap action of the lost-connection message: it hides the message and fetches the favourites
	 * again.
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
			ManagerData.getInstance(getActivity()).getCouponsFavorite(handlerResponseData);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once with pull-to-refresh off; later calls return the same view.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_list_coupon, null);
			couponFavoritelistView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
			couponFavoritelistView.setMode(Mode.DISABLED);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setTitleHeader(R.string.favourite);
		// With no cache, every resume refetches, so the list matches the favourites as they are at
		// that moment.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name), getString(R.string.loading));
		}
		progressDialog.show();
		ManagerData.getInstance(getActivity()).getCouponsFavorite(handlerResponseData);
		
		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
        easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_FAVORITO, "", null).build());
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
			// A message from an earlier error is hidden even when the answer is empty; in that
			// case the list stays as it was.
			goneMsg();
			if (data != null && !data.isEmpty()) {
				loadListView(data);
			}
		}
		@Override
		public void onErrorResponse(TypeError error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			
			// An empty list replaces the shown items, so old favourites are not left beside the
			// error message.
			loadListView(new ArrayList<Coupon>());
			if (error == TypeError.NO_DATA) {
				setMsg(R.string.no_favorite);
			}else if(error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE){
				setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
			}else{
				handlerErrorType(error);
			}
			
		}
	};
	
	private void loadListView(List<Coupon> coupons){
		// There is no empty check here, so an empty input clears the adapter's items. Each call
		// builds a new list that the click listener below captures.
		final List<ItemCoupon> itemList = new ArrayList<ItemCoupon>();
		for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
			Coupon coupon = coupons.get(indexCoupon);
			ItemCoupon item = new ItemCoupon(getContext(), coupon, indexCoupon);
			itemList.add(item);
		}
		couponFavoritelistView.getRefreshableView().setSelector(android.R.color.transparent);
		couponFavoritelistView.getRefreshableView().setDividerHeight(0);
		// With no adapter set yet, unwrapping throws and the catch installs a new AdapterGeneric;
		// afterwards the existing one gets the new items.
		try {
			HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) couponFavoritelistView.getRefreshableView().getAdapter();
			@SuppressWarnings("unchecked")
			AdapterGeneric<ItemCoupon> adapter = (AdapterGeneric<ItemCoupon>) hvlAdapter.getWrappedAdapter();
			adapter.setItemsList(itemList);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			couponFavoritelistView.setAdapter(new AdapterGeneric<ItemCoupon>(getActivity(), itemList));
		}
		couponFavoritelistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is treated as the header row, so tap position 1 is item 0.
				int posAux = pos - 1;
				if (itemList.get(posAux).getData() != null) {
					Coupon coupon = itemList.get(posAux).getData();
					Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
					intent.putExtra(DetailCouponActivity.FAVORITE, true);
					intent.putExtra(DetailCouponActivity.COUPON, coupon);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the parent lets the cached view be attached again by the next onCreateView.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
	}
}
