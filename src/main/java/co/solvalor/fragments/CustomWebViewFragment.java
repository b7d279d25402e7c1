package co.solvalor.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import co.solvalor.R;

/**
 * Custom web view fragment, used to open
 * a web url defined in string resources
 * 
 * @see {@link WebViewFragment} 
 */
public class CustomWebViewFragment extends WebViewFragment {
	
	/**
	 * Handle onActivityCreated.
	 * Launch default app to open web url.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Opens the configured URL in an external app instead of this fragment's web view, then
		// leaves the fragment with a back press so it does not stay open and empty.
		super.onActivityCreated(savedInstanceState);
		
		String url = getMainUrl();
		Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(webIntent);
		getActivity().onBackPressed();
	}

	/**
	 * Get the main web url.
	 * Value must be defined in strings.
	 */
	@Override
	protected String getMainUrl() {
		// Used both as the external link and as the main URL the base web view fragment asks for.
		return getString(R.string.custom_web_view_url);
	}

	/**
	 * Get value to check if other hosts page are allowed.
	 * Value must be defined in bools.
	 */
	@Override
	protected boolean getDenyOtherHosts() {
		return getResources().getBoolean(R.bool.custom_web_view_deny_other_hosts);
	}

}
