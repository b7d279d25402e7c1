/*
 * Shows a Google map with one marker for each office of a coupon passed in the intent, then
 * focuses on the selected office. onCreate reads both extras and sets the header from the coupon's
 * company. onResume gets the map from the layout's SupportMapFragment until one is available.
 * setUpMap then adds the markers, centres on the selected office and, after a delay, zooms in and
 * opens its info window.
 */
package co.solvalor.activities;

import android.os.Bundle;
import android.os.Handler;

import co.solvalor.R;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.OfficeCoupon;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapOfficeActivity extends BaseActivity {
	
	public static final String SELECTED_OFFICE = "selected_office";
	public static final String COUPON = "coupon";

	private GoogleMap mMap;
	
	private Coupon coupon;
	private OfficeCoupon selectedOffice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.selectedOffice = (OfficeCoupon) getIntent().getExtras().get(SELECTED_OFFICE);
		this.coupon = (Coupon) getIntent().getSerializableExtra(COUPON);
		
		setContentView(R.layout.activity_map_office);
		
		// The title uses the coupon's company, so the coupon extra must be present.
		setTitleHeader(getString(R.string.sucursales)+ ": " + coupon.getCompany().getName());
		
		initBaseWidgets();
		
	}	
	
	@Override
	protected void onResume() {
	    super.onResume();
	    initMapIfNeeded();
	}
	
	private void initMapIfNeeded() {
	    // Once mMap is set, later resumes skip this, so markers are added only once.
	    if (mMap == null) {
	        // getMap can return null, for example while Google Play services are unavailable; the
	        // next onResume tries again.
	        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	        if (mMap != null) {
	            setUpMap();	            
	        }
	    }
	}
	
	private void setUpMap() {
	    if (mMap != null) {
	    	Marker selectedOfficeMarker  = null;
	    	for (OfficeCoupon office: coupon.getOfficeCoupons()) {
	    		LatLng officeCoord = new LatLng(office.getLatitude(), office.getLongitude());
	    		MarkerOptions markerOptions = new MarkerOptions()
            											.position(officeCoord)
            											.title(office.getName() + ": " + office.getAddress());
	    		Marker marker = mMap.addMarker(markerOptions);
	    		// OfficeCoupon.equals picks the marker. If no office matches, the marker stays
	    		// null and no info window opens, though the camera still moves.
	    		if (office.equals(selectedOffice)) {
	    			selectedOfficeMarker = marker;
	    		}
	    	}
	    	final LatLng selectedOfficeCoordF  = new LatLng(selectedOffice.getLatitude(), selectedOffice.getLongitude());
	    	final Marker selectedOfficeMarkerF = selectedOfficeMarker ;
	    	mMap.moveCamera(CameraUpdateFactory.newLatLng(selectedOfficeCoordF ));
	    	// One second after centring, the camera animates to zoom 15. The info window opens
	    	// only when that animation finishes, not when it is cancelled.
	    	Handler handler = new Handler(this.getMainLooper());
	    	handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							selectedOfficeCoordF , 15f), new GoogleMap.CancelableCallback() {
								@Override
								public void onFinish() {
									if (selectedOfficeMarkerF != null) {
										selectedOfficeMarkerF.showInfoWindow();
									}
								}

								@Override
								public void onCancel() {
								}
					});
				}
			}, 1000);
	        
	    }
	}
	

}
