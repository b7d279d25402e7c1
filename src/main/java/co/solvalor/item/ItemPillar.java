/*
 * Row for a Pillar: reuses the category layout and writes the pillar's description into its name
 * text view.
 */
package co.solvalor.item;

import android.content.Context;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Pillar;

public class ItemPillar extends Item<Pillar> {

    public ItemPillar(Context context, Pillar data) {
        super(context, data, R.layout.item_category);
        TextView tvNameCategory = (TextView) view.findViewById(R.id.tv_name_category_item);

        tvNameCategory.setText(data.getDescription());
    }
}
