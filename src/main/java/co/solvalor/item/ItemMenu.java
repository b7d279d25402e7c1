/*
 * Menu option row built from a Data holder that gives the name and icon resource. A notifications
 * variant makes its title and icon tint follow the unread count from ManagerData. isLast hides the
 * divider on the last option.
 */
package co.solvalor.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.ManagerData;
import co.solvalor.resource.ResourceCuponStar;

public class ItemMenu extends Item<ItemMenu.Data> {

    /**
     * Protected so that the notifications variant can rewrite the title and tint the icon after
     * construction.
     */
    protected TextView name;
    protected ImageView icon;

    public ItemMenu(Context context, Data data) {
        super(context, data, R.layout.item_menu_option);

        name = (TextView) view.findViewById(R.id.option_title);
        icon = (ImageView) view.findViewById(R.id.option_icon);

        View lineDivider = view.findViewById(R.id.line_divider);

        lineDivider.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());
        name.setText(data.getName());
        icon.setImageResource(data.getIcon());
    }

    @Override
    public void isLast() {
        View lineDivider = view.findViewById(R.id.line_divider);
        lineDivider.setVisibility(View.INVISIBLE);
    }

    /**
     * Plain holder for one menu option; the rows here read only the name and icon, and the action
     * string is just stored and returned.
     */
    public static class Data {

        private String action;

        private int icon;

        private String name;


        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class ItemMenuNotifications extends ItemMenu {

        public ItemMenuNotifications(Context context, Data data) {
            super(context, data);
            refresh();
        }

        /**
         * Can be called again after construction to update the row when the unread count changes.
         */
        public void refresh() {

            int number = ManagerData.getInstance(context).unreadNotifications();

            // Zero shows the plain title and removes any tint; a count of 3 formats the
            // new-notifications string with 3 and tints the icon in the light app color.
            if (number == 0) {
                name.setText(context.getString(R.string.notifications));
                icon.clearColorFilter();
            } else {
                name.setText(context.getString(R.string.new_notifications, number));
                icon.setColorFilter(ResourceCuponStar.getInstance(context).getColorAppLight(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
