package co.solvalor;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader that every list row and header uses.
 */
public class CuponStarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity starts, so ImageLoader is initialised before the first
        // displayImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
