/*
 * Builds one pillar benefit row whose header sits on the right for even positions and on the left
 * for odd ones. The benefit's own color, or the app black when it cannot be parsed, tints the
 * visible triangle and fills the background behind the logo. The same color is used for the title
 * and the bottom line. The logo image loads with the shared image options.
 */
package co.solvalor.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.resource.ResourceCuponStar;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemPillarBenefit extends Item<PillarBenefit> {

    public ItemPillarBenefit(Context context, PillarBenefit data, int position) {
        super(context, data, R.layout.item_pillar_benefit);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_pillar_benefit_title);
        View viewLineBottom = view.findViewById(R.id.view_line_bottom);

        View containerHeaderLeft = view.findViewById(R.id.container_header_left_pillar_benefit_item);
        View containerHeaderRight = view.findViewById(R.id.container_header_right_pillar_benefit_item);

        ImageView triangleLeft = (ImageView) view.findViewById(R.id.iv_triangle_left);
        ImageView triangleRight = (ImageView) view.findViewById(R.id.iv_triangle_right);

        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB"; a missing or other value falls back to
        // the app color, as the app color getters do.
        int color;
        try {
            color = Color.parseColor(data.getColor());
        } catch (Exception e) {
            color = ResourceCuponStar.getInstance(context).getColorAppBlack();
        }

        // Position 4 shows the right header and triangle, position 5 the left; only the visible
        // side gets its drawable, logo and background.
        if (position % 2 == 0) {
            // Each row loads its own triangle drawable and tints it with this row's color by
            // multiplying.
            Drawable triangleRightDrawable = ContextCompat.getDrawable(context, R.drawable.triangle_right);
            triangleRightDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            ImageView imageViewRight = (ImageView) containerHeaderRight.findViewById(R.id.iv_pillar_benefit_logo);
            // The background view sits in the same header container as the logo and is filled with
            // the benefit color.
            View viewBackgroundRight = containerHeaderRight.findViewById(R.id.iv_pillar_benefit_background);
            triangleRight.setImageDrawable(triangleRightDrawable);
            // The hidden side is INVISIBLE, not GONE, so it keeps its place in the layout.
            containerHeaderLeft.setVisibility(View.INVISIBLE);
            containerHeaderRight.setVisibility(View.VISIBLE);
            triangleLeft.setVisibility(View.INVISIBLE);
            triangleRight.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.getImage(), imageViewRight, options);
            viewBackgroundRight.setBackgroundColor(color);
        } else {

            Drawable triangleLeftDrawable = ContextCompat.getDrawable(context, R.drawable.triangle_left);
            triangleLeftDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));

            ImageView imageViewLeft = (ImageView) containerHeaderLeft.findViewById(R.id.iv_pillar_benefit_logo);
            View viewBackgroundLeft = containerHeaderLeft.findViewById(R.id.iv_pillar_benefit_background);
            triangleLeft.setImageDrawable(triangleLeftDrawable);
            triangleLeft.setVisibility(View.VISIBLE);
            triangleRight.setVisibility(View.INVISIBLE);
            containerHeaderLeft.setVisibility(View.VISIBLE);
            containerHeaderRight.setVisibility(View.INVISIBLE);
            ImageLoader.getInstance().displayImage(data.getImage(), imageViewLeft, options);
            viewBackgroundLeft.setBackgroundColor(color);
        }

        // The title text and the bottom line take the same color as the header, whichever side is
        // shown.
        tvTitle.setText(data.getDescription());

        tvTitle.setTextColor(color);

        viewLineBottom.setBackgroundColor(color);
    }
}
