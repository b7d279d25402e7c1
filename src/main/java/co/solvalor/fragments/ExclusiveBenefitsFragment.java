/*
 * Lists exclusive-benefit coupons page by page in a pull-to-refresh list: pulling down reloads
 * from page 1 and pulling up fetches the next page. The page counter and reset flag are shared by
 * the refresh listener, the reload listener, onResume and handlerResponseData. handlerResponseData
 * advances the page on each non-empty answer and appends to the coupon cache, then loadListView
 * rebuilds the whole list. The root view is inflated once and detached in onDestroyView so it can
 * be returned again. Tapping a coupon opens its detail screen with the buttons hidden.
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
import android.widget.ListView;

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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveBenefitsFragment extends BaseFragment {
	private PullToRefreshListView exclusiveBenefitsListView;
	private View view;
	private ProgressDialog progressDialog;
	private List<Coupon> coupons;
	/**
	 * Next page to request. It starts at 1 and grows by one after each non-empty answer.
	 */
	private int page = 1;
	/**
	 * Set by pull-down so that the next successful answer replaces the cache instead of appending
	 * to it.
	 */
	private boolean reset = false;

	/**
	 * Tap action of the lost-connection message. That message appears only when the cache is
	 * empty, so restarting at page 1 needs no reset flag.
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
			page = 1;
			ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A newly built view starts with page 1 and an empty cache; a kept view keeps both.
		if(view==null){
			page = 1;
			if(coupons != null){
				coupons.clear();
			}
			coupons = new ArrayList<Coupon>();
			view = inflater.inflate(R.layout.fragment_list_coupon, null);
			exclusiveBenefitsListView = (PullToRefreshListView) view.findViewById(R.id.lv_couponstar_fragment);
			exclusiveBenefitsListView.setMode(Mode.BOTH);
			exclusiveBenefitsListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Page 1 is requested directly, so the counter still points past the loaded
					// pages if this request fails.
					reset = true;
					ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, 1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);
				}
			});
		}
		return view;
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
			exclusiveBenefitsListView.onRefreshComplete();
			// Trace: the first load asks for page 1 and the answer moves page to 2. A pull-up asks
			// for 2, and page becomes 3. A pull-down asks for 1 with reset set, so page goes to 1
			// and then 2, and the list holds only the fresh first page.
			if (data != null && !data.isEmpty()) {
				// Turns pull-up back on after a NO_DATA answer switched it off.
				exclusiveBenefitsListView.setMode(Mode.BOTH);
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
			exclusiveBenefitsListView.onRefreshComplete();
			// Clearing the flag here keeps a failed pull-down from making the next pull-up answer
			// wipe the list.
			reset = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!isAdded()) {
				return;
			}
			if (error == TypeError.NO_DATA) {
				// NO_DATA is taken as the end of the pages, so only pull-down stays available.
				exclusiveBenefitsListView.setMode(Mode.PULL_FROM_START);
			}else if((error == TypeError.NO_INTERNET || error == TypeError.NO_RESPONSE_WEB_SERVICE) && (coupons == null || coupons.isEmpty())){
				setMsg(R.string.lost_connection, R.string.press_screen_reload, clickListener);
			}else{
				handlerErrorType(error);
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		setTitleHeader(R.string.exclusive_benefits_title);
		goneMsg();
		// Cached coupons are redrawn without a request; otherwise the current page is fetched
		// behind the loading dialog.
		if(coupons != null && !coupons.isEmpty()){
			loadListView(coupons);
		}
		else{
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.app_name),
						getString(R.string.loading));
			}
			progressDialog.show();
			ManagerData.getInstance(getActivity()).getCouponsExclusive(handlerResponseData, page);
		}

		EasyTracker easyTracker = EasyTracker.getInstance(getActivity());
		easyTracker.send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA_SECCION, Analytics.ACTION_VISITA_DESTACADOS, "", null).build());
	}
	
	private void loadListView(List<Coupon> coupons){
		if(!coupons.isEmpty()){
			// Each call builds a fresh item list, and the click listener below captures it, so
			// every load installs a listener bound to the items just shown.
			final List<ItemCoupon> itemList = new ArrayList<ItemCoupon>();
			for (int indexCoupon = 0; indexCoupon < coupons.size(); indexCoupon++) {
				Coupon coupon = coupons.get(indexCoupon);
				ItemCoupon item = new ItemCoupon(getContext(), coupon, indexCoupon);
				itemList.add(item);
			}
			exclusiveBenefitsListView.getRefreshableView().setSelector(android.R.color.transparent);
			exclusiveBenefitsListView.getRefreshableView().setDividerHeight(0);
			// Before the first setAdapter there is no adapter to unwrap, so the exception path
			// creates one. Later loads reuse the wrapped AdapterGeneric.
			try {
				HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) exclusiveBenefitsListView.getRefreshableView().getAdapter();
				@SuppressWarnings("unchecked")
				AdapterGeneric<ItemCoupon> adapter = (AdapterGeneric<ItemCoupon>) hvlAdapter.getWrappedAdapter();
				adapter.setItemsList(itemList);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				exclusiveBenefitsListView.setAdapter(new AdapterGeneric<ItemCoupon>(getActivity(), itemList));
			}
			exclusiveBenefitsListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Position 0 is treated as the header row, so tap position 1 is item 0.
					int posAux = pos - 1;
					if (itemList.get(posAux).getData() != null) {
						Coupon coupon = itemList.get(posAux).getData();
						// The coupon is tagged as exclusive, and the detail screen opens without
						// its action buttons.
						coupon.setTipo("exclusivo");
						Intent intent = new Intent(getActivity(), DetailCouponActivity.class);
						intent.putExtra(DetailCouponActivity.COUPON, coupon);
						intent.putExtra(DetailCouponActivity.VISIBLE_BUTTONS, false);
						startActivity(intent);
					}
				}
			});
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
	}
}
