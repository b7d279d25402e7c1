/*
 * Shows the page whose URL and header title are passed in the fragment arguments, letting links
 * lead to any host.
 */
package co.solvalor.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;

public class UrlWebViewFragment extends WebViewFragment {
    /**
     * Argument keys; both must be present in the arguments, which are read on creation.
     */
    public static final String URL = "co.solvalor.URL";
    public static final String TITLE = "co.solvalor.TITLE";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleHeader(getArguments().getString(TITLE));
    }

    @Override
    protected boolean getDenyOtherHosts() {
        return false;
    }

    @Override
    protected String getMainUrl() {
        return getArguments().getString(URL);
    }
}
