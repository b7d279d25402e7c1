/*
 * Hosts the app's main screen: a sliding side menu that holds a MenuFragment, and a main frame
 * whose fragment can be swapped. onCreate sets up the action bar, builds the menu with sliding
 * turned off and picks the first fragment. init() then turns sliding on, shows that fragment and
 * sends one analytics event. switchContent only records the new fragment and closes the menu; the
 * menu's closed listener commits the swap through switchContentNow. A back press closes the menu,
 * goes to an installed listener, returns to the main fragment, or leaves the activity.
 */
package co.solvalor.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.Analytics;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.CompanyMain;
import co.solvalor.fragments.MenuFragment;
import co.solvalor.net.ConnectionsWSCuponStart;
import co.solvalor.resource.ResourceCuponStar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.slidingmenu.lib.SlidingFragmentActivity;
import com.slidingmenu.lib.internal.SlidingMenu;

public class MainActivity extends SlidingFragmentActivity {
	
	/**
	 * Fragment shown in the main frame, or waiting to be shown; switchContent sets it before any
	 * transaction runs.
	 */
	private Fragment content;
	/**
	 * Class of the fragment MenuFragment.getMainFragment returned at creation; onBackPressed
	 * checks against it to decide between going home and leaving.
	 */
	@SuppressWarnings("rawtypes")
	private Class mainFragmentClass;
	
	private SlidingMenu menu;
	/**
	 * Set by switchContent when the fragment changed; the closed listener clears it and commits
	 * the swap, so the replace happens once, after the menu has closed.
	 */
	private boolean changedFragment;
	
	private static DisplayImageOptions options;
	
	/**
	 * Guards init so a second call neither commits the fragment again nor resends the analytics
	 * event.
	 */
	private boolean initialised;
	
	/**
	 * When set, takes every back press that arrives while the menu is closed; null keeps the
	 * default handling.
	 */
	private OnBackPressedListener backPressedListener;
	
	private View containerMsg;
	private TextView tvMsgMain;
	private TextView tvMsgSecond;
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        // Supplies the menu_frame container that initMenu fills, so it must run before initMenu.
        setBehindContentView(R.layout.menu_frame);

		containerMsg = findViewById(R.id.container_msg_activity_main);
		tvMsgMain = (TextView) findViewById(R.id.tv_msg_main_activity_main);
		tvMsgSecond = (TextView) findViewById(R.id.tv_msg_second_activity_main);
		
        // These calls look up views in activity_main, so they need setContentView to have run
        // first.
        loadActionbarImageFromCms();
        
        setColorActionbarMenuIcon();
        
        initMenu();
        
		if (content == null) {
			content = MenuFragment.getMainFragment(this);
			mainFragmentClass = content.getClass();
		}
		
		// When this resource is false, the screen stays empty with sliding off until other code
		// calls init.
		if (getResources().getBoolean(R.bool.auto_init_main_activity)) {
			init();
		}
		
    }

    /**
     * Runs only once per instance. It enables sliding, puts content into the main frame with no
     * animation, and sends an open event whose label is the company name.
     */
    public void init() {
    	if (!initialised) {
    		initialised = true;
    		
	    	menu.setSlidingEnabled(true);
    		
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.main_frame_activity_main, content)
					.commit();
			
			 // Para el SDK de google analytics
		     EasyTracker gaInstance = EasyTracker.getInstance(this);
		     gaInstance.send(MapBuilder
		         .createEvent(Analytics.CATEGORIA_APERTURA,	// Category
		        			  Analytics.ACTION_APERTURA,		// Action
		              		  ManagerData.getInstance(getBaseContext()).getCompanyMainData().getName(), 	// Label
		              		  null)            							// Value
		         .build()); 


			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.cacheOnDisk(true)
					.build();
    	}
    }
    
	/**
	 * Tints the action-bar menu icon with the custom colour resource when the flag is set,
	 * otherwise with ResourceCuponStar's app colour.
	 */
	public void setColorActionbarMenuIcon() {
		int color;
		if (getResources().getBoolean(R.bool.menu_icon_custom_color)) {
			color = ContextCompat.getColor(this, R.color.menu_icon_custom_color);
		} else {
			color = ResourceCuponStar.getInstance(this).getColorAppBlack();
		}
		
		ImageView image = (ImageView) findViewById(R.id.iv_menu_actionbar);
		image.setColorFilter(color);

	}
	
	/**
	 * Loads the company logo from the URL ConnectionsWSCuponStart builds from the company's image.
	 * The image is cached in memory and on disk and stretched exactly to the view, and the load
	 * goes through ResourceCuponStar's action-bar listener.
	 */
	public void loadActionbarImageFromCms() {
        CompanyMain company = ManagerData.getInstance(this).getCompanyMainData();
        
        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheOnDisk(true)
				.build();
        
		ImageView imageView = (ImageView) findViewById(R.id.iv_logo_company_actionbar);
		ImageLoader.getInstance().displayImage(ConnectionsWSCuponStart.getUrlImage(company.getImage()), 
				   							   imageView, 
				   							   options, 
				   							   ResourceCuponStar.getActionBarImageResizeListener());
	}
	
	/**
	 * Shows the message overlay and marks content as not visible to the user. A null second
	 * message hides that line. The one listener handles clicks on both texts and on the container.
	 */
	public void setMsg(String msgMain, String msgSecond, View.OnClickListener onClickListener) {
		if (msgSecond == null) {
			tvMsgSecond.setVisibility(View.INVISIBLE);
		} else {
			tvMsgSecond.setVisibility(View.VISIBLE);
			tvMsgSecond.setText(msgSecond);
			tvMsgSecond.setOnClickListener(onClickListener);
		}
		content.setUserVisibleHint(false);
		containerMsg.setVisibility(View.VISIBLE);
		tvMsgMain.setText(msgMain);
		tvMsgMain.setOnClickListener(onClickListener);
		containerMsg.setOnClickListener(onClickListener);
	}
	
	/**
	 * Undoes setMsg: hides the overlay and marks content visible again.
	 */
	public void goneMsg() {
		containerMsg.setVisibility(View.INVISIBLE);
		content.setUserVisibleHint(true);
	}
	
	/**
	 * Always repaints the left header background, even when title is null. With a title it also
	 * hides the option button, so call setButton afterwards to show one.
	 */
	public void setTitleHeader(String title) {
		findViewById(R.id.container_header_left_main).setBackgroundColor(ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());
		if (title != null) {
			TextView titleTextView = (TextView) findViewById(R.id.tv_title_header_main);
			if (titleTextView != null)
				titleTextView.setText(title);
			TextView btnTextView = (TextView) findViewById(R.id.tv_option_header_main);
			if (btnTextView != null)
				btnTextView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * A null or blank name changes nothing. A null listener clears any earlier click handler on
	 * the button.
	 */
	public void setButton(String name, View.OnClickListener onClickListener) {
		if (name != null && !name.trim().equalsIgnoreCase("")) {
			TextView btnTextView = (TextView) findViewById(R.id.tv_option_header_main);
			if (btnTextView != null) {
				btnTextView.setText(name);
				btnTextView.setVisibility(View.VISIBLE);
				if (onClickListener != null)
					btnTextView.setOnClickListener(onClickListener);
				else
					btnTextView.setOnClickListener(null);
			}
		}
	}
	
	public void hideButton() {
		findViewById(R.id.tv_option_header_main).setVisibility(View.INVISIBLE);
	}

	/**
	 * Fills the behind view with a new MenuFragment and sets a 75 dp behind offset and a 0.35
	 * fade. The menu starts with sliding off, which init turns back on.
	 */
	private void initMenu() {
        MenuFragment menuFragment = new MenuFragment();
        getSupportFragmentManager()
        		.beginTransaction()
        		.replace(R.id.menu_frame, menuFragment)
        		.commit();
        
		menu = getSlidingMenu();
		menu.setBehindOffset(ResourceCuponStar.dpToPixels(this, 75));
		menu.setFadeDegree(0.35f);
		
		menu.setEnabled(false);
		menu.setSlidingEnabled(false);
		
		// Cuando el menu se contrae
    	menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				// The menu has finished closing; a fragment change that switchContent queued is
				// committed now.
				if (changedFragment) {
					changedFragment = false;
					switchContentNow();
				}
			}
		});
    	
    	// Clic de boton de menu en el actionbar
		findViewById(R.id.container_menu_actionbar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action-bar menu button opens the menu when closed and closes it when open.
				if (menu != null)
					menu.toggle();
			}
		});
	}
	
	
	/**
	 * Passing the fragment already shown only closes the menu. Any other fragment is stored and
	 * flagged, and the closed listener swaps it in.
	 */
	public void switchContent(Fragment fragment) {
		if (content == fragment)
			getSlidingMenu().showContent();
		else {
			content = fragment;
			changedFragment = true;
			getSlidingMenu().showContent();
		}
	}
	
	/**
	 * Replaces the main frame with content at once, fading between fragments.
	 */
	public void switchContentNow() {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(R.id.main_frame_activity_main, content)
				.commit();
	}
	
	@Override
	public void onBackPressed() {
		if (menu != null && menu.isMenuShowing()) {
			menu.showContent();
		} else {
			if (backPressedListener != null)
				backPressedListener.onBack();
			else {
				// On any fragment other than the main one, back brings a fresh main fragment
				// instead of leaving. On the main fragment itself, the default back behaviour
				// runs.
				if (content != null && !content.getClass().equals(mainFragmentClass)) {
					content = MenuFragment.getMainFragment(this);
					switchContentNow();
					backPressedListener = null;
				} else {
					super.onBackPressed();
				}
			}

		}
		
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the side menu and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_MENU && menu != null) {
			menu.toggle();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Pass null to bring back the default back-press handling.
	 */
	public void setBackPressedListener(OnBackPressedListener backPressedListener) {
		this.backPressedListener = backPressedListener;
	}
	
}
