/*
 * Process-wide holder for shared app state. A single instance keeps the current user, the category
 * list and the splash activity in memory, and wraps a private SharedPreferences file for a daily
 * counter and named date strings. The two brand colours are read from the company data in
 * ManagerData on each call, falling back to app colour resources when they cannot be parsed. It
 * also offers a dp-to-pixel helper and an image loading listener. Once an action bar image has
 * loaded, that listener gives it a right margin if it is narrow enough to fit beside one side
 * button.
 */
package co.solvalor.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import co.solvalor.R;
import co.solvalor.activities.SplashLoginActivity;
import co.solvalor.data.ManagerData;
import co.solvalor.entities.Category;
import co.solvalor.entities.CompanyMain;
import co.solvalor.entities.User;
import co.solvalor.utilities.DebugLog;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ResourceCuponStar {

    /**
     * Preference key under which the daily counter is stored.
     */
    private static String COUNTER_TODAY = "counterToday";

    /**
     * Created lazily by getInstance. The Context from the first call is kept for the instance's
     * lifetime, and the contexts passed by later callers are ignored.
     */
    private static ResourceCuponStar INSTANCE = null;
    private User user;
    private List<Category> categories;

    private SharedPreferences sharedPreferences;

    /**
     * Set by the splash screen so the broadcast receiver can close its Google dialog. It stays
     * null until set and is held until replaced.
     */
    private SplashLoginActivity splashLoginActivity = null;

    private Context context;

    private static int defaultColorAppLight = 1026283;
    private static int defaultColorAppBlack = 1592956;

    // Constructor
    private ResourceCuponStar(Context context) {
        String preferencesName = "ResourceCupon";
        this.sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.context = context;
    }

    // Metodo para construir instancia unica
    public static ResourceCuponStar getInstance(Context context){
        if(INSTANCE == null){
            synchronized (ResourceCuponStar.class){
                INSTANCE = new ResourceCuponStar(context);
            }
        }
        return INSTANCE;
    }

    public void saveTodayCounter(int counter) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putInt(COUNTER_TODAY, counter);
        // commit writes synchronously, so the value is on disk when this returns.
        prefsEditor.commit();
    }

    public int getTodayCounter() {
        return sharedPreferences.getInt(COUNTER_TODAY, 0);
    }

    public void saveDate(String nameDate, String date) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(nameDate, date);
        prefsEditor.commit();
    }

    public String getDate(String nameDate) {
        // Returns an empty string when no date was saved under that name.
        return sharedPreferences.getString(nameDate, "");
    }

    @ColorInt
    public int getColorAppBlack() {

        int colorAppBlack;

        CompanyMain company = ManagerData.getInstance(context).getCompanyMainData();

        // Any exception selects the colour resource instead, whether it comes from missing company
        // data, a null colour or a string that Color.parseColor rejects.
        try {
            colorAppBlack = Color.parseColor(company.getColor().trim());
        } catch (Exception e) {
            colorAppBlack = context.getResources().getColor(R.color.color_1);
        }

        return colorAppBlack;
    }

    @ColorInt
    public int getColorAppLight() {

        int colorAppLight;

        CompanyMain company = ManagerData.getInstance(context).getCompanyMainData();

        try {
            colorAppLight = Color.parseColor(company.getColor2().trim());
        } catch (Exception e) {
            colorAppLight = context.getResources().getColor(R.color.color_2);
        }

        return colorAppLight;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public SplashLoginActivity getSplashLoginActivity() {
        return splashLoginActivity;
    }

    public void setSplashLoginActivity(SplashLoginActivity splashLoginActivity) {
        this.splashLoginActivity = splashLoginActivity;
    }

    /**
     * Convert dp into pixels based on the screen density
     */
    public static int dpToPixels(Context ctx, int dp) {
        Resources r = ctx.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static ActionBarImageResize getActionBarImageResizeListener() {
        return new ActionBarImageResize();
    }

    private static class ActionBarImageResize implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            // Worked example at density 2.0 on a 1080 px wide screen: 50 dp is 100 px and 10 dp is
            // 20 px. That makes actionBarWidth 1080 - 120 = 960 and realActionBarWidth 960 - 100 =
            // 860. A bitmap narrower than 860 px therefore gets a 100 px right margin.
            int rightMarginITUS = dpToPixels(view.getContext(), 50);
            int rightMarginEditTextFilter = dpToPixels(view.getContext(), 10);

            int realButtonRightMargin = rightMarginITUS + rightMarginEditTextFilter;

            DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
            int actionBarWidth = displayMetrics.widthPixels - realButtonRightMargin; // 2 Botones laterales

            int realActionBarWidth = actionBarWidth - rightMarginITUS; // 1 Boton lateral

            int imageWidth = bitmap.getWidth();

            DebugLog.e("DIMENS", rightMarginITUS + " " + actionBarWidth + " " + realActionBarWidth + " " + imageWidth);

            //check if image will fit in the actionbar
            if (imageWidth < realActionBarWidth) {
                // Assumes the image view sits in a LinearLayout, since its layout params are cast
                // to that type.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
                lp.setMargins(0, 0, rightMarginITUS, 0);
                view.refreshDrawableState();
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    }
}
