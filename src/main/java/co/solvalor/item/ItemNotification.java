/*
 * Notification row that shows the message, how long ago it arrived and a delete icon; a tap on the
 * icon is passed to an OnDeleteListener.
 */
package co.solvalor.item;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import co.solvalor.R;
import co.solvalor.entities.Notification;
import co.solvalor.resource.ResourceCuponStar;

public class ItemNotification extends Item<Notification> {
    public ItemNotification(@NonNull Context context, @NonNull final OnDeleteListener listener, @NonNull final Notification data) {
        super(context, data, R.layout.item_notification);

        TextView notificationText = (TextView) view.findViewById(R.id.notificationText);
        TextView notificationDate = (TextView) view.findViewById(R.id.notificationDate);

        View dividerLine = view.findViewById(R.id.line_divider);
        View deleteIcon = view.findViewById(R.id.delete_icon);

        notificationText.setText(data.getMessage());
        // The time is shown relative to now at minute resolution with abbreviated units, so a
        // message received five minutes earlier reads as a five-minute span instead of a date.
        notificationDate.setText(DateUtils.getRelativeTimeSpanString(data.getReceived_at().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        dividerLine.setBackgroundColor(ResourceCuponStar.getInstance(context).getColorAppLight());

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row does not remove itself; the listener decides what deletion does.
                listener.onDelete(data);
            }
        });
    }

    public interface OnDeleteListener {
        void onDelete(Notification notification);
    }
}
