/*
 * Lists the benefits of one pillar passed as a Parcelable extra. onCreate sets the header text and
 * colour from the pillar, shows a progress dialog and asks ManagerData for the pillar's benefits.
 * responseHandler appends the result and builds the rows, or shows a no-benefits message on error.
 * Tapping a row opens DetailPillarBenefitActivity with that benefit. Without the extra, nothing is
 * requested and the list stays empty with no message.
 */
package co.solvalor.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.adapter.AdapterGeneric;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Pillar;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.item.ItemPillarBenefit;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PillarBenefitsListActivity extends BaseActivity {

	public static final String PILLAR = "co.solvalor.pillar";
	
	private PullToRefreshListView pillarBenefitsList;
	private Pillar pillar;
	
	/**
	 * Backing data for the rows; row indices match list positions minus the header.
	 */
	private ArrayList<PillarBenefit> pillarBenefits = new ArrayList<PillarBenefit>();
	
	private ProgressDialog progressDialog;
	
	private View containerMsg;
	private TextView tvMsgMain;
	private TextView tvMsgSecond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		
		containerMsg = findViewById(R.id.container_msg_activity_list);
		tvMsgMain = (TextView) findViewById(R.id.tv_msg_main_activity_main);
		tvMsgSecond = (TextView) findViewById(R.id.tv_msg_second_activity_main);
		
		pillarBenefitsList = (PullToRefreshListView) findViewById(R.id.lv_coupons_by_category_activity);
		// Nothing reloads this list, so pulling it is off.
		pillarBenefitsList.setMode(PullToRefreshBase.Mode.DISABLED);

		
		initBaseWidgets();
		
		pillar = getIntent().getParcelableExtra(PILLAR);
		
		if (pillar != null) {
			setTitleHeader(pillar.getDescription());
			setTitleBackgroundColor(pillar.getColor());
			
			// Dismissed by responseHandler on success or error, or in onDestroy if still open.
			progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading));
			
			ManagerData.getInstance(this).getPillarsBenefits(responseHandler, pillar.getId());
		}
		
	}
	
	/**
	 * Builds one ItemPillarBenefit per benefit, passing its index, then updates the existing
	 * adapter or installs a new one.
	 */
	private void loadListView() {
		List<ItemPillarBenefit> itemList = new ArrayList<ItemPillarBenefit>();
		
		for (int i = 0; i < pillarBenefits.size(); i++) {
			PillarBenefit pillarBenefit = pillarBenefits.get(i);
			ItemPillarBenefit item = new ItemPillarBenefit(this, pillarBenefit, i);
			itemList.add(item);
		}
		
		pillarBenefitsList.getRefreshableView().setSelector(android.R.color.transparent);
		pillarBenefitsList.getRefreshableView().setDividerHeight(0);
		
		// PullToRefreshListView adds a header, so once an adapter is set the inner ListView
		// returns a HeaderViewListAdapter wrapping the AdapterGeneric. On the first load there is
		// no adapter, the lookup throws, and the catch installs a new one.
		try {
			HeaderViewListAdapter hvlAdapter = (HeaderViewListAdapter) pillarBenefitsList.getRefreshableView().getAdapter();
			AdapterGeneric adapter = (AdapterGeneric) hvlAdapter.getWrappedAdapter();
			adapter.setItemsList(itemList);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			pillarBenefitsList.setAdapter(new AdapterGeneric<ItemPillarBenefit>(this, itemList));
		}
		
		pillarBenefitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(PillarBenefitsListActivity.this, DetailPillarBenefitActivity.class);
				// The header occupies position 0, so the first benefit is at position 1, which
				// maps to index 0.
				intent.putExtra(DetailPillarBenefitActivity.PILLAR_BENEFIT, pillarBenefits.get(position - 1));
				startActivity(intent);
			}
		});
		
		// An empty result hides the list and shows the no-benefits message instead.
		if (pillarBenefits.isEmpty()) {
			setMsg(R.string.no_corporative_benefits);
		} else {
			goneMsg();
		}
		
	}

	private HandlerResponseData<List<PillarBenefit>> responseHandler = new HandlerResponseData<List<PillarBenefit>>() {
		
		@Override
		public void onSuccessResponse(List<PillarBenefit> data) {
			// Appends to the list rather than replacing it. The rows are built before the dialog
			// is dismissed.
			pillarBenefits.addAll(data);
			
			loadListView();
			
			progressDialog.dismiss();
		}
		
		@Override
		public void onErrorResponse(HandlerResponseData.TypeError error) {
			progressDialog.dismiss();
			// On any error type, the same no-benefits message is shown and the list is hidden.
			setMsg(R.string.no_corporative_benefits);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Hides the list and the second message line, showing only the main text.
	 */
	public void setMsg(int msgMain) {
		tvMsgSecond.setVisibility(View.INVISIBLE);
		containerMsg.setVisibility(View.VISIBLE);
		tvMsgMain.setText(msgMain);
		pillarBenefitsList.setVisibility(View.INVISIBLE);
	}
	
	public void goneMsg() {
		containerMsg.setVisibility(View.INVISIBLE);
		pillarBenefitsList.setVisibility(View.VISIBLE);
	}
	

}
