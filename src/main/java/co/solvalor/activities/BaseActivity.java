/*
 * Supplies shared screen behaviour for the activities that extend it: error dialogs chosen by
 * response error type, a non-cancelable alert with a single accept button, and a header bar whose
 * title, optional text button, background colour, company logo and menu icon tint it sets.
 * Subclasses must call setContentView with a layout that holds the header views before
 * initBaseWidgets or the header setters, because each of them looks views up by id.
 * initBaseWidgets turns the menu icon into a back arrow wired to onBackPressed. Colours come from
 * the app colour held by ResourceCuponStar unless a resource flag or a parsed colour string
 * overrides them.
 */
package co.solvalor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.data.HandlerResponseData;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.CompanyMain;
import co.solvalor.net.ConnectionsWSCuponStart;
import co.solvalor.resource.ResourceCuponStar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class BaseActivity extends FragmentActivity {

    /**
     * Shows the given string resource in the standard dialog, for messages that have no matching
     * error type.
     */
    protected void handlerErrorType(int messageId) {
        showDialogCustom(messageId);
    }

    protected void handlerErrorType(HandlerResponseData.TypeError typeError) {
        handlerErrorType(typeError, null);
    }

    /**
     * Maps each listed error type to its string and shows it in the standard dialog. The listener
     * is passed through so the caller can act once the user accepts. A type not listed in the
     * switch shows no dialog.
     */
    protected void handlerErrorType(HandlerResponseData.TypeError typeError, DialogInterface.OnClickListener onClickListener) {
        switch (typeError) {
            case ERROR_INPUT:
                showDialogCustom(R.string.error_input, onClickListener);
                break;
            case NO_DATA:
                showDialogCustom(R.string.no_data, onClickListener);
                break;
            case NO_INTERNET:
                showDialogCustom(R.string.no_internet, onClickListener);
                break;
            case NO_RESPONSE_WEB_SERVICE:
                showDialogCustom(R.string.no_response_web_service, onClickListener);
                break;
            case USER_WRONG:
                showDialogCustom(R.string.user_wrong, onClickListener);
                break;
        }
    }

    /**
     * Muestra un dialogo generico.
     *
     * @param stringMessage resource id del mensaje.
     */
    protected void showDialogCustom(int stringMessage, final DialogInterface.OnClickListener onClickListener) {
        // The dialog cannot be closed by back or by an outside tap, so the accept button is the
        // only way out, and the listener, when one is given, runs as it closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stringMessage)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setNeutralButton(R.string.acept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog is closed first, then the caller's listener gets the same
                        // dialog and button id.
                        dialog.cancel();
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, id);
                        }
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Muestra un dialogo generico.
     *
     * @param stringMessage resource id del mensaje.
     */
    protected void showDialogCustom(int stringMessage) {
        showDialogCustom(stringMessage, null);
    }

    /**
     * Coloca titulo en la cabezera de la coupons actual.
     *
     * @param title <code>String</code> titulo a colocar.
     */
    protected void setTitleHeader(@NonNull String title) {
        // Relies on the layout holding the header title view; without it this throws a
        // NullPointerException.
        TextView titleTextView = (TextView) findViewById(R.id.tv_title_header_main);
        titleTextView.setText(title);
    }

    /**
     * Cambia el boton de la acton bar con un texto personalizado.
     *
     * @param titleId         resource id del texto del boton.
     * @param onClickListener listener para el click del boton.
     */
    protected void setButtonHeader(@StringRes int titleId, @Nullable View.OnClickListener onClickListener) {
        TextView buttonTextView = (TextView) findViewById(R.id.tv_option_header_main);
        // Unlike the other header helpers, this one accepts a layout without the option button and
        // then does nothing. A null listener clears any earlier one, so the button stays visible
        // but does nothing when tapped.
        if (buttonTextView != null) {
            buttonTextView.setVisibility(View.VISIBLE);
            buttonTextView.setText(getString(titleId));
            if (onClickListener != null) {
                buttonTextView.setOnClickListener(onClickListener);
            } else {
                buttonTextView.setOnClickListener(null);
            }
        }
    }

    /**
     * Must run after setContentView. Paints the header with the app colour, loads the company logo
     * and tints the menu icon. It then replaces that icon with a back arrow whose container calls
     * onBackPressed, so the menu area works as back navigation.
     */
    protected void initBaseWidgets() {
        findViewById(R.id.container_header_left_main).setBackgroundColor(ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack());
        loadActionbarImageFromCms();
        setColorActionbarMenuIcon();
        ((ImageView) findViewById(R.id.iv_menu_actionbar)).setImageResource(R.drawable.icon_arrow_left);
        findViewById(R.id.container_menu_actionbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Cambia el color del titulo de la actionbar y su background
     *
     * @param color color para el fondo en formato hexadecimal (#FFFFFF).
     */
    protected void setTitleBackgroundColor(String color) {
        // A colour Color.parseColor does not accept, such as a missing one, falls back to the app
        // colour. The same colour also tints the menu icon so both match.
        int icolor;
        try {
            icolor = Color.parseColor(color);
        } catch (Exception e) {
            icolor = ResourceCuponStar.getInstance(getApplicationContext()).getColorAppBlack();
        }
        findViewById(R.id.container_header_left_main).setBackgroundColor(icolor);
        setColorActionbarMenuIcon(icolor);
    }

    protected void setColorActionbarMenuIcon(@ColorInt int color) {
        ImageView image = (ImageView) findViewById(R.id.iv_menu_actionbar);
        image.setColorFilter(color);
    }

    public void setColorActionbarMenuIcon() {
        int color;
        // The bool resource selects a fixed icon colour. Otherwise the app colour from
        // ResourceCuponStar is used, so the icon matches the default header background set in
        // initBaseWidgets.
        if (getResources().getBoolean(R.bool.menu_icon_custom_color)) {
            color = ContextCompat.getColor(this, R.color.menu_icon_custom_color);
        } else {
            color = ResourceCuponStar.getInstance(this).getColorAppBlack();
        }
        setColorActionbarMenuIcon(color);
    }

    public void loadActionbarImageFromCms() {
        // The company record comes from ManagerData, and ConnectionsWSCuponStart turns its image
        // name into a full URL. The image is cached in memory and on disk, stretched to the view
        // size and passed through the shared resize listener.
        CompanyMain company = ManagerData.getInstance(this).getCompanyMainData();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true)
                .build();
        ImageView imageView = (ImageView) findViewById(R.id.iv_logo_company_actionbar);
        ImageLoader.getInstance().displayImage(
                ConnectionsWSCuponStart.getUrlImage(company.getImage()),
                imageView, options,
                ResourceCuponStar.getActionBarImageResizeListener()
        );
    }
}
