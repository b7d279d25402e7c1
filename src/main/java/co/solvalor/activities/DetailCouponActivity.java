/*
 * Shows one coupon and lets the user mark it as favourite, request it and open one of its offices
 * on a map. onCreate either takes the coupon from the intent or, when opened from a notification,
 * fetches it by id behind a progress dialog; both paths end in showCoupon. showCoupon fills the
 * views, stores the coupon in a field and starts the offices request. The favourite and offices
 * answers arrive through the two handler fields, which read and write the shared favorite and
 * coupon fields, and onMapClick passes the chosen office and the coupon to the map screen.
 */
package co.solvalor.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.Analytics;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.dialog.ConfirmBenefitsDialog;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.OfficeCoupon;
import co.solvalor.item.ItemLocation;
import co.solvalor.notification.MessageParser;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Detail of a coupon: its data and legal text, the favourite switch, the request of the benefit
 * and its offices. The coupon comes in the "coupon" extra, or is loaded by id when the activity
 * is opened from a notification.
 */
public class DetailCouponActivity extends BaseActivity implements ItemLocation.ItemLocationClickListener {

	/**
	 * Intent extra keys. USED and VISIBLE_BUTTONS only decide whether the request view is shown,
	 * and FAVORITE forces the favourite state on.
	 */
	public static final String COUPON = "coupon";
	public static final String USED = "used";
	public static final String FAVORITE = "favorite";
	public static final String VISIBLE_BUTTONS = "VISIBLE_BUTTONS";

	/**
	 * Set by showCoupon before any handler or click listener can read it; officesHandler and
	 * onMapClick rely on it being non-null.
	 */
	private Coupon coupon;
	private boolean favorite;
	private TextView favoriteTextView;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_coupon);
		initBaseWidgets();
		favoriteTextView = (TextView) findViewById(R.id.tv_favorite_detail_coupon);

		// A notification carries only an id, so the coupon is fetched. The dialog is dismissed in
		// both callbacks, and on error the activity finishes once the error dialog is clicked,
		// since there is no coupon to show.
		if (getIntent().getBooleanExtra(MessageParser.FROM_NOTIFICATION, false)) {
			progressDialog = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading));
			ManagerData.getInstance(this).getCouponsById(getIntent().getStringExtra(MessageParser.NOTIFICATION_OBJECT_ID),
					new HandlerResponseData<Coupon>() {
						@Override
						public void onSuccessResponse(Coupon result) {
							progressDialog.dismiss();
							showCoupon(result);
						}

						@Override
						public void onErrorResponse(TypeError error) {
							progressDialog.dismiss();
							handlerErrorType(error, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
						}
					});
		} else {
			// The extra must hold a Coupon with a company, because showCoupon reads
			// coupon.getCompany().getName() straight away.
			showCoupon((Coupon) getIntent().getSerializableExtra(COUPON));
		}
	}

	private void showCoupon(final Coupon coupon) {
		this.coupon = coupon;
		String name = coupon.getCompany().getName();
		setTitleHeader(name);
		((TextView) findViewById(R.id.tv_percentage_detail_coupon)).setText(coupon.getPercentage());
		((TextView) findViewById(R.id.tv_description_detail_coupon)).setText(Html.fromHtml(coupon.getDescription().isEmpty()
				? coupon.getDescriptionShort() : coupon.getDescription()));
		((TextView) findViewById(R.id.tv_legal_detail_coupon)).setText(Html.fromHtml(coupon.getLegal()));
		// Falls back to the main photo when the landscape one is empty, just as the short
		// description above is used when the long one is empty.
		ImageLoader.getInstance().displayImage(coupon.getPhotoLandscape().isEmpty() ? coupon.getPhotoMain()
				: coupon.getPhotoLandscape(), (ImageView) findViewById(R.id.iv_photo_detail_coupon));

		// Either source makes it a favourite: FAVORITE=false with a coupon already saved still
		// gives true, and FAVORITE=true short-circuits so the stored state is not read.
		favorite = getIntent().getBooleanExtra(FAVORITE, false) || ManagerData.getInstance(this).isFavorite(coupon);
		showFavorite();
		favoriteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler's Boolean result, not this click, updates favorite, so the label
				// changes only after ManagerData answers.
				if (favorite) {
					ManagerData.getInstance(DetailCouponActivity.this).removeFavoriteCoupon(coupon, favoriteHandler);
				} else {
					ManagerData.getInstance(DetailCouponActivity.this).saveFavoriteCoupon(coupon, favoriteHandler);
				}
			}
		});

		// A coupon already requested, or one shown without buttons, cannot be requested here.
		View requestView = findViewById(R.id.tv_request_detail_coupon);
		// USED defaults to false and VISIBLE_BUTTONS to true, so an intent with neither extra
		// shows the view, while USED=true hides it whatever VISIBLE_BUTTONS says.
		boolean requestable = !getIntent().getBooleanExtra(USED, false) && getIntent().getBooleanExtra(VISIBLE_BUTTONS, true);
		requestView.setVisibility(requestable ? View.VISIBLE : View.GONE);
		requestView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gets the server id as a string together with the company name.
				ConfirmBenefitsDialog confirmBenefitsDialog = new ConfirmBenefitsDialog(DetailCouponActivity.this);
				confirmBenefitsDialog.setIdCoupon(String.valueOf(coupon.getId()));
				confirmBenefitsDialog.setName(coupon.getCompany().getName());
				confirmBenefitsDialog.show();
			}
		});

		// Issued after this.coupon is set, because officesHandler writes the answer into that
		// field.
		ManagerData.getInstance(this).getOfficeCoupon(officesHandler, coupon.getId());

		// Sent on every call to showCoupon, with the company name as the event label.
		EasyTracker.getInstance(this).send(MapBuilder.createEvent(Analytics.CATEGORIA_VISITA,
				Analytics.ACTION_VISITA_CUPON, name, null).build());
	}

	private void showFavorite() {
		favoriteTextView.setText(favorite ? R.string.remove_favorite : R.string.add_favorite);
	}

	/**
	 * Built with the activity, so it exists before any click; an error leaves favorite and the
	 * label unchanged.
	 */
	private HandlerResponseData<Boolean> favoriteHandler = new HandlerResponseData<Boolean>() {
		@Override
		public void onSuccessResponse(Boolean result) {
			favorite = result;
			showFavorite();
		}

		@Override
		public void onErrorResponse(TypeError error) {
			handlerErrorType(error);
		}
	};

	private HandlerResponseData<List<OfficeCoupon>> officesHandler = new HandlerResponseData<List<OfficeCoupon>>() {
		@Override
		public void onSuccessResponse(List<OfficeCoupon> offices) {
			coupon.setOfficeCoupons(offices);
			LinearLayout container = (LinearLayout) findViewById(R.id.container_offices_detail_coupon);
			// Cleared first so that a repeated answer does not duplicate the rows.
			container.removeAllViews();
			ItemLocation item = null;
			for (OfficeCoupon office : offices) {
				item = new ItemLocation(DetailCouponActivity.this, DetailCouponActivity.this, office);
				container.addView(item.getView());
			}
			// item holds the last row built, so only that row gets isLast; an empty list adds no
			// rows and skips the call.
			if (item != null) {
				item.isLast();
			}
		}

		@Override
		public void onErrorResponse(TypeError error) {
			// A coupon without offices simply shows none.
			if (error != TypeError.NO_DATA) {
				handlerErrorType(error);
			}
		}
	};

	@Override
	public void onMapClick(OfficeCoupon office) {
		// The map screen receives both the tapped office and the coupon, whose office list
		// officesHandler has filled if its answer has arrived.
		Intent intent = new Intent(this, MapOfficeActivity.class);
		intent.putExtra(MapOfficeActivity.SELECTED_OFFICE, office);
		intent.putExtra(MapOfficeActivity.COUPON, coupon);
		startActivity(intent);
	}
}
