package co.solvalor.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.solvalor.activities.DetailCouponActivity;
import co.solvalor.activities.SplashLoginActivity;

/**
 * Maps a push payload Bundle to the Intent to open and the text to show.
 */
public class MessageParser {

    private final static String MESSAGE_KEY = "message"; // Tag para el mensaje nuevo devuelto por el gcm
    private final static String OLD_MESSAGE_KEY = "price"; // tag para el mensaje anterior devuelto por el servidor en el gcm
    private final static String OBJECT_ID_KEY = "object_id"; // Tag para el id en los datos de extra del gcm, ahora identifica el id del cupon
    private final static String VIEW_KEY = "view"; // Tag identica el activity al que se redirecciona
    private final static String COUPON_VIEW = "coupon"; // Identifica el detalle del cupon
    public final static String NOTIFICATION_OBJECT_ID = "notification_coupon_id"; // Id intent para enviar a cupon;
    public final static String FROM_NOTIFICATION = "from_notification"; // Indica si es una redireccion de una notificacion

    /**
     * The object id is copied even when it is absent, so receivers can get a null
     * NOTIFICATION_OBJECT_ID.
     */
    public static Intent getIntent(Context ctx, Bundle bundle) {
        // Obtener la clase que abrira nuestra actividad
        Intent intentChild = new Intent(ctx, getActivityClass(bundle.getString(VIEW_KEY)));
        // Target activities read this flag to tell that they were opened from a notification.
        intentChild.putExtra(FROM_NOTIFICATION, true);
        // El view puede enviar id en algunos casos, se lo pasamos al intent
        intentChild.putExtra(NOTIFICATION_OBJECT_ID, bundle.getString(OBJECT_ID_KEY));
        return intentChild;
    }

    /**
     * Obtiene el mensaje dentro del gcm
     */
    public static String getMessage(Bundle bundle){

        // Payloads that use the newer key take precedence. If neither key is present, the result
        // is null.
        String message = bundle.getString(MESSAGE_KEY);
        if (message == null) {
            message = bundle.getString(OLD_MESSAGE_KEY);
        }
        return message;
    }

    /**
     * Obtiene la actividad que se abrira dependiendo del id enviado por el servicio
     * */
    private static Class getActivityClass(String activityId){

        // A missing view, or one that is not "coupon", falls back to the splash screen. Switching
        // on a null String would throw, so null is checked first.
        if(activityId == null)
            return SplashLoginActivity.class;

        switch (activityId){
            case COUPON_VIEW:
                return DetailCouponActivity.class;
            default:
                return SplashLoginActivity.class;
        }

    }
}
