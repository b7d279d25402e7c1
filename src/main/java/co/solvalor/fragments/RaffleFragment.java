/*
 * Raffle screen built on WebViewFragment: the start URL comes from ManagerData, whether other
 * hosts are blocked comes from a boolean resource, and the title is set once the activity exists.
 */
package co.solvalor.fragments;

import android.os.Bundle;

import co.solvalor.R;
import co.solvalor.data.ManagerData;

public class RaffleFragment extends WebViewFragment {

	@Override
	protected String getMainUrl() {
		return ManagerData.getInstance(getContext()).getRafflesURL();
	}

	@Override
	protected boolean getDenyOtherHosts() {
		return getContext().getResources().getBoolean(R.bool.raffles_section_deny_other_hosts);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitleHeader(R.string.raffles);
	}
}
