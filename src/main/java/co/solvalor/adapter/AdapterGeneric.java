/*
 * Lets a list show any list of Items, taking the count and every row from the list it holds.
 */
package co.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.solvalor.item.Item;

import java.util.List;

/**
 * List adapter whose rows are Items: each row is the view its Item inflated and bound.
 */
public class AdapterGeneric<T extends Item> extends BaseAdapter {

    private List<T> itemsList;

    public AdapterGeneric(Context context, List<T> itemsList) {
        this.itemsList = itemsList;
    }

    /**
     * Swaps the backing list; the adapter still has to be notified before the list redraws.
     */
    public void setItemsList(List<T> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public int getCount() {
        return itemsList.size();
    }

    @Override
    public T getItem(int position) {
        return itemsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return itemsList.get(position).getView();
    }
}
