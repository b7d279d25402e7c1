/*
 * Builds one coupon row whose header image and discount badge sit on the left or the right
 * depending on the row position, so neighbouring rows alternate sides. The constructor inflates
 * the coupon layout through Item and tints the two triangle pointers. It shows only the header and
 * triangle for the chosen side and loads the main photo into that side with the shared image
 * options. The company name, the short description rendered from HTML and the app colors from
 * ResourceCuponStar fill the rest of the row.
 */
package co.solvalor.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Coupon;
import co.solvalor.resource.ResourceCuponStar;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemCoupon extends Item<Coupon> {

    /**
     * Static, so each new row replaces both drawables; they are reloaded and retinted from the
     * context on every construction.
     */
    private static Drawable triangleLeftDrawable;
    private static Drawable triangleRightDrawable;

    public ItemCoupon(Context context, Coupon data, int position) {
        super(context, data, R.layout.item_coupon);

        triangleLeftDrawable = ContextCompat.getDrawable(context, R.drawable.triangle_left);
        // MULTIPLY blends the triangle with the app's black color from ResourceCuponStar, matching
        // the company name text.
        triangleLeftDrawable.setColorFilter(new PorterDuffColorFilter(ResourceCuponStar.getInstance(context).getColorAppBlack(), PorterDuff.Mode.MULTIPLY));

        triangleRightDrawable = ContextCompat.getDrawable(context, R.drawable.triangle_right);
        triangleRightDrawable.setColorFilter(new PorterDuffColorFilter(ResourceCuponStar.getInstance(context).getColorAppBlack(), PorterDuff.Mode.MULTIPLY));

        TextView tvCompanyCoupon = (TextView) view.findViewById(R.id.tv_company_coupon_item);
        TextView tvDescriptionCoupon = (TextView) view.findViewById(R.id.tv_description_coupon_item);

        View containerHeaderLeft = view.findViewById(R.id.container_header_left_coupon_item);
        View containerHeaderRight = view.findViewById(R.id.container_header_right_coupon_item);

        ImageView ivCouponLeft = (ImageView) containerHeaderLeft.findViewById(R.id.iv_promo_coupon_item);
        View containerPercentageLeft = containerHeaderLeft.findViewById(R.id.container_percentage_coupon_item);
        TextView tvPercentageLeft = (TextView) containerHeaderLeft.findViewById(R.id.tv_percentage_coupon_item);

        ImageView ivCouponRight = (ImageView) containerHeaderRight.findViewById(R.id.iv_promo_coupon_item);
        View containerPercentageRight = containerHeaderRight.findViewById(R.id.container_percentage_coupon_item);
        TextView tvPercentageRight = (TextView) containerHeaderRight.findViewById(R.id.tv_percentage_coupon_item);

        ImageView triangleLeft = (ImageView) view.findViewById(R.id.iv_triangle_left);
        ImageView triangleRight = (ImageView) view.findViewById(R.id.iv_triangle_right);

        triangleLeft.setImageDrawable(triangleLeftDrawable);
        triangleRight.setImageDrawable(triangleRightDrawable);

        View viewLineBottom = view.findViewById(R.id.view_line_bottom);

        // Even positions show the right header and triangle, odd ones the left: position 0 puts
        // the photo on the right and position 3 on the left, so neighbouring rows alternate.
        if (position % 2 == 0) {
            // INVISIBLE rather than GONE, so the unused side still takes its place in the layout.
            containerHeaderLeft.setVisibility(View.INVISIBLE);
            containerHeaderRight.setVisibility(View.VISIBLE);
            triangleLeft.setVisibility(View.INVISIBLE);
            triangleRight.setVisibility(View.VISIBLE);
            tvPercentageRight.setText(data.getPercentage());
            ImageLoader.getInstance().displayImage(data.getPhotoMain(), ivCouponRight, options);
        } else {
            triangleLeft.setVisibility(View.VISIBLE);
            triangleRight.setVisibility(View.INVISIBLE);
            containerHeaderLeft.setVisibility(View.VISIBLE);
            containerHeaderRight.setVisibility(View.INVISIBLE);
            tvPercentageLeft.setText(data.getPercentage());
            ImageLoader.getInstance().displayImage(data.getPhotoMain(), ivCouponLeft, options);
        }

        tvCompanyCoupon.setText(data.getCompany().getName());
        // The short description may hold HTML markup, which Html.fromHtml turns into styled text.
        tvDescriptionCoupon.setText(Html.fromHtml(data.getDescriptionShort()));

        viewLineBottom.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        // Both badges are colored whichever side is showing, so the hidden one needs no separate
        // case.
        containerPercentageLeft.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());
        containerPercentageRight.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());
        tvCompanyCoupon.setTextColor(ResourceCuponStar.getInstance(context).getColorAppBlack());
    }
}
