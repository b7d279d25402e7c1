/*
 * Row for a Location: reuses the category layout and writes the location's name into its name text
 * view.
 */
package co.solvalor.item;

import android.content.Context;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Location;

public class ItemZone extends Item<Location> {

    public ItemZone(Context context, Location data) {
        super(context, data, R.layout.item_category);

        TextView tvNameCategory = (TextView) view.findViewById(R.id.tv_name_category_item);

        tvNameCategory.setText(data.getName());
    }
}
