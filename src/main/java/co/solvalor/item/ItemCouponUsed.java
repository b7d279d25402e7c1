/*
 * Row for a used coupon: it shows the company name, the percentage on an app-colored background,
 * the thumbnail loaded with the shared image options and, when a shipment is attached, the
 * shipment date.
 */
package co.solvalor.item;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Shipment;
import co.solvalor.resource.ResourceCuponStar;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ItemCouponUsed extends Item<Coupon> {

    public ItemCouponUsed(Context context, Coupon data) {
        super(context, data, R.layout.item_coupon_used);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name_coupon_used_item);
        ImageView imgLogo = (ImageView) view.findViewById(R.id.iv_logo_coupon_used_item);
        TextView tvPercentage = (TextView) view.findViewById(R.id.tv_percentage_coupon_used_item);
        TextView tvDate = (TextView) view.findViewById(R.id.tv_date_coupon_used_item);

        tvName.setText(data.getCompany().getName());
        tvPercentage.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        Shipment shipment = data.getShipment();

        // Without a shipment the date view keeps whatever text the layout gives it.
        if (shipment != null) {

            // Parsing and formatting with one pattern and one time zone gives back text in that
            // same pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("America/Buenos_Aires"));

            try {
                Calendar c = Calendar.getInstance();
                // A date string that does not match the pattern, or a null one, throws; the catch
                // then shows the raw string unchanged.
                c.setTime(dateFormat.parse(shipment.getDate()));
                tvDate.setText(dateFormat.format(c.getTime()));
            } catch (Exception e) {
                tvDate.setText(shipment.getDate());
                e.printStackTrace();
            }

        }

        tvPercentage.setText(data.getPercentage());

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.displayImage(data.getPhotoThumnail(), imgLogo, options);
    }
}
