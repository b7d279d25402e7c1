/*
 * Base for list rows: the constructor keeps the context and data and inflates the given layout,
 * then each subclass constructor finds widgets in that view and fills them from the data. getData
 * and getView hand both back.
 */
package co.solvalor.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public abstract class Item<T> {

    protected final LayoutInflater inflater;
    /**
     * Static and shared by every row; it is built only on the first construction, with memory and
     * disk caching, and later rows reuse it.
     */
    protected static DisplayImageOptions options;
    protected final Context context;
    protected final View view;
    protected final T data;

    protected Item(Context context, T data, @LayoutRes int layout) {

        this.context = context;
        this.data = data;

        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .cacheOnDisk(true)
                    .build();
        }

        // Each Item inflates with the context it is built with.
        inflater = LayoutInflater.from(context);

        // Inflated without a parent, so the view comes back unattached.
        view = inflater.inflate(layout, null);
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return view;
    }


    /**
     * To mark the last Item in the adapter
     */
    public void isLast() {

    }


}
