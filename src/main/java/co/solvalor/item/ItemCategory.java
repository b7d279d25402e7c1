/*
 * Row for a Category: inflates the category layout through Item and writes the category's name
 * into its single text view.
 */
package co.solvalor.item;

import android.content.Context;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Category;

public class ItemCategory extends Item<Category> {

    public ItemCategory(Context context, Category data) {
        super(context, data, R.layout.item_category);

        TextView tvNameCategory = (TextView) view.findViewById(R.id.tv_name_category_item);

        tvNameCategory.setText(data.getNameCategory());
    }
}
