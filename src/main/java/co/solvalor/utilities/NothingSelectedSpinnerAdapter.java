/*
 * Wraps another SpinnerAdapter and shifts all of its rows down by one, putting a prompt at
 * position 0. Each position-based method maps spinner position p to wrapped position p - EXTRA.
 * Data observers, stable ids and emptiness are passed straight to the wrapped adapter.
 */
package co.solvalor.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Puts a prompt row before the wrapped adapter's rows, so a spinner starts with nothing chosen
 * and its selected item is null until the user picks one.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter {

    /**
     * Number of rows placed before the wrapped ones; every index translation subtracts it.
     */
    private static final int EXTRA = 1;

    private final SpinnerAdapter adapter;
    private final int nothingSelectedLayout;
    private final LayoutInflater layoutInflater;
    private final String prompt;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout, Context context, String prompt) {
        this.adapter = adapter;
        this.nothingSelectedLayout = nothingSelectedLayout;
        this.layoutInflater = LayoutInflater.from(context);
        this.prompt = prompt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The prompt is inflated fresh each time. Because getViewTypeCount reports a single type,
        // a recycled convertView could be the prompt or a wrapped row, so it is never reused or
        // passed down.
        if (position == 0) {
            TextView promptView = (TextView) layoutInflater.inflate(nothingSelectedLayout, parent, false);
            promptView.setText(prompt);
            return promptView;
        }
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // In the drop-down the prompt is a blank View, so its text is not offered as a choice.
            return new View(layoutInflater.getContext());
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter keeps the count at 0 rather than 1, so no lone prompt is shown.
        // For 3 wrapped rows the count is 4.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        // A null item at position 0 is how callers detect that nothing is chosen.
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares one type, which is why both view methods pass null instead of
        // convertView.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The prompt row's id is 0 - 1 = -1. Position 2 returns the wrapped adapter's id for its
        // position 1.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Emptiness follows the wrapped adapter, matching getCount returning 0 only in that case.
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
