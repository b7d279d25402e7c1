/*
 * Row for one office location of a coupon: it shows the address, name and phone, and loads a
 * static map image when coordinates are set. Tapping the map hands the office data to an
 * ItemLocationClickListener supplied by the caller. Tapping the data area opens the dialer for the
 * office phone, first asking which number when the field lists several. isLast hides the divider
 * line under the last row.
 */
package co.solvalor.item;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.OfficeCoupon;
import co.solvalor.resource.ResourceCuponStar;
import co.solvalor.utilities.DebugLog;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ItemLocation extends Item<OfficeCoupon> {

    /**
     * Callback for map taps; the row itself only forwards its data.
     */
    public interface ItemLocationClickListener {

        void onMapClick(OfficeCoupon data);
    }


    public ItemLocation(final Context ctx, final ItemLocationClickListener listener, OfficeCoupon data) {

        super(ctx, data, R.layout.item_location);

        ImageView ivMap = (ImageView) view.findViewById(R.id.iv_map_location_coupon_item);
        TextView tvAdress = (TextView) view.findViewById(R.id.tv_address_location_coupon_item);
        TextView tvCity = (TextView) view.findViewById(R.id.tv_city_location_coupon_item);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_number_phone_location_coupon_item);

        View viewLine = view.findViewById(R.id.view_line_location_coupon_item);
        View containerPin = view.findViewById(R.id.container_pin_location_coupon_item);
        View containerData = view.findViewById(R.id.container_data_location_coupon_item);

        tvAdress.setText(data.getAddress());
        tvCity.setText(data.getName());
        tvPhone.setText(data.getNumberPhone());

        tvCity.setTextColor(ResourceCuponStar.getInstance(context).getColorAppLight());
        viewLine.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        // Coordinates of exactly 0,0 count as no location: the map is removed from the layout, and
        // the pin is hidden but still takes its space.
        if (data.getLatitude() == 0 && data.getLongitude() == 0) {
            ivMap.setVisibility(View.GONE);
            containerPin.setVisibility(View.INVISIBLE);
        } else {

            ivMap.setVisibility(View.VISIBLE);
            containerPin.setVisibility(View.VISIBLE);

            // ManagerData builds the static map image URL from the coordinates, and the image
            // loader fetches it with the shared options.
            ImageLoader.getInstance().displayImage(ManagerData.getInstance(ctx).getUrlGoogleMapStatic(data.getLatitude(), data.getLongitude()), ivMap, options);

        }
        ivMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMapClick(getData());
            }
        });

        containerData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call(context, ItemLocation.this.data.getNumberPhone());
            }

            // Dials the number directly, or lets the user choose when several are listed
            private void call(Context context, String phonenumber) {
                try {

                    // ACTION_DIAL opens the dialer with the number filled in rather than placing
                    // the call; the intent is final so the chooser callback can reuse it.
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // Numbers in the field are separated by two spaces; pieces that are blank
                    // after trimming are dropped below.
                    String[] arrayTemp = phonenumber.split("  ");

                    ArrayList<String> array = new ArrayList<>();

                    for (String aTemp : arrayTemp) {
                        if (!aTemp.trim().equalsIgnoreCase("")) {
                            array.add(aTemp);
                        }
                    }

                    final String[] arrayCorrect = new String[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        String cadena = array.get(i);
                        // Letters, parentheses, hyphens and spaces are removed, so a piece reading
                        // Tel (011) 4444-5555 becomes 01144445555; any other characters stay.
                        cadena = cadena.replaceAll("[a-zA-Z]", "").replace(")", "").replace("(", "").replace("-", "").replace(" ", "");
                        arrayCorrect[i] = cadena;
                    }

                    // A single number is dialed at once; several numbers open a chooser, and so
                    // does a field with no usable piece, which yields an empty list.
                    if (arrayCorrect.length == 1) {

                        callIntent.setData(Uri.parse("tel:" + arrayCorrect[0]));
                        context.startActivity(callIntent);

                    } else {

                        final Context dialogContext = context;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.select_phone)
                                .setItems(arrayCorrect, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // which is the index of the tapped entry in arrayCorrect.
                                        callIntent.setData(Uri.parse("tel:" + arrayCorrect[which]));
                                        dialogContext.startActivity(callIntent);
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    }

                } catch (Exception callException) {
                    // Any failure, such as a null phone field or no app to handle the dial intent,
                    // is only logged.
                    DebugLog.e("dialing", "Call failed", callException);
                }
            }
        });

    }

    @Override
    public void isLast() {
        // Called on the last row so that no divider shows below it.
        View viewLine = view.findViewById(R.id.view_line_location_coupon_item);
        viewLine.setVisibility(View.INVISIBLE);
    }
}
