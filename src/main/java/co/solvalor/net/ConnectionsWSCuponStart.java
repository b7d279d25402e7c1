/*
 * Builds every URL and form body that the benefits service takes and hands them to
 * ManagerConnection, whose handler gets the answer. One instance is shared. It keeps the base URL,
 * read from resources when first built, and the document and microsite that initValues copies from
 * ManagerData. initValues therefore has to run after the login data is stored and before any call
 * that sends dni or micrositio. GET calls build their parameters with query and POST calls with
 * form, and the two encode differently.
 */
package co.solvalor.net;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import co.solvalor.R;
import co.solvalor.data.ManagerData;
import co.solvalor.net.ManagerConnection.ConnectionHandlerResponseBody;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Requests to the benefits web service, whose base URL is the ws_url string resource. The
 * user's document and microsite are taken by initValues() and sent where the service needs them.
 */
public class ConnectionsWSCuponStart {

    /**
     * Created lazily by getInstance. baseUrl is static so the static getUrlImage can use it, but
     * it is only filled once an instance exists.
     */
    private static ConnectionsWSCuponStart INSTANCE;
    private static String baseUrl = "";

    private final Context context;
    private String dni = "";
    private String micrositeId = "";

    private ConnectionsWSCuponStart(Context context) {
        // The application context is kept so that the shared instance does not hold an activity.
        this.context = context.getApplicationContext();
        baseUrl = context.getString(R.string.ws_url);
    }

    public static ConnectionsWSCuponStart getInstance(Context context) {
        // Double-checked: the lock is taken only while no instance exists, and the second check
        // stops two threads from each building one.
        if (INSTANCE == null) {
            synchronized (ConnectionsWSCuponStart.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConnectionsWSCuponStart(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Takes the stored user's document and the company's microsite for the requests that follow.
     */
    public void initValues() {
        ManagerData managerData = ManagerData.getInstance(context);
        // Until this runs both fields are empty strings, and query still sends them, so a call
        // made earlier gets micrositio= with no value.
        dni = managerData.getUserData().getDoc().trim();
        micrositeId = managerData.getCompanyMainData().getMicrosite();
    }

    public String getDNICode() {
        return dni;
    }

    /**
     * A path starting with http is returned as is; any other path, or null, is put under baseUrl
     * plus imagenes/, so "logo.png" gives baseUrl + "imagenes/logo.png" and null gives baseUrl +
     * "imagenes/".
     */
    public static String getUrlImage(String path) {
        if (path != null && path.startsWith("http")) {
            return path;
        }
        return baseUrl + "imagenes/" + (path == null ? "" : path);
    }

    public String getUrlGoogleMapsStatics() {
        return context.getString(R.string.google_maps_statics_url);
    }

    public String getRafflesURL() {
        // Only builds the URL; nothing is requested here.
        return baseUrl + "sorteos" + query("dni", dni);
    }

    public void postLogin(ConnectionHandlerResponseBody handler, String phone, String doc, String registrationId,
                          String sex, String micrositeId) {
        // Uses its document and microsite arguments, not the fields set by initValues, so it works
        // before initValues has run.
        ManagerConnection.post(baseUrl + "login", form("telefono", phone, "dni", doc, "regid", registrationId,
                "sexo", sex, "micrositio", micrositeId), handler);
    }

    public void postSendSMS(ConnectionHandlerResponseBody handler, String message, String areaCode, String number,
                            String operator) {
        ManagerConnection.post(baseUrl + "sms", form("mensaje", message, "cod_area", areaCode, "numero", number,
                "operadora", operator), handler);
    }

    public void getFilter(ConnectionHandlerResponseBody handler) {
        ManagerConnection.get(baseUrl + "filtros" + query("micrositio", micrositeId), handler);
    }

    public void getFilter(ConnectionHandlerResponseBody handler, int idCategory) {
        // The category is always sent here, -1 included, unlike in getCouponByFilter.
        ManagerConnection.get(baseUrl + "filtros" + query("micrositio", micrositeId, "categoria", String.valueOf(idCategory)), handler);
    }

    public void getFAQ(ConnectionHandlerResponseBody handler) {
        ManagerConnection.get(baseUrl + "faq" + query("micrositio", micrositeId), handler);
    }

    public void getCategories(ConnectionHandlerResponseBody handler) {
        ManagerConnection.get(baseUrl + "categorias" + query("micrositio", micrositeId), handler);
    }

    public void getCouponsImportant(ConnectionHandlerResponseBody handler, int page) {
        ManagerConnection.get(baseUrl + "cupones/destacados" + query("micrositio", micrositeId, "page", String.valueOf(page)), handler);
    }

    public void getCouponsExclusive(ConnectionHandlerResponseBody handler, int page) {
        ManagerConnection.get(baseUrl + "cupones/exclusivos" + query("micrositio", micrositeId, "page", String.valueOf(page)), handler);
    }

    public void getOfficeCoupons(ConnectionHandlerResponseBody handler, int idCoupon) {
        ManagerConnection.get(baseUrl + "sucursales" + query("cupon", String.valueOf(idCoupon)), handler);
    }

    /**
     * A null value leaves its filter out. The discount comes with its '%' already escaped.
     */
    public void getCouponByFilter(ConnectionHandlerResponseBody handler, int category, int page, String province,
                                  String locality, String district, String discount) {
        // A category of -1 becomes null and drops out along with the other null filters, while
        // page is always sent. For example, micrositeId "7", category -1, page 1 and only province
        // "X" give ?micrositio=7&page=1&provincia=X.
        ManagerConnection.get(baseUrl + "cupones/filtro" + query("micrositio", micrositeId,
                "categoria", category == -1 ? null : String.valueOf(category), "page", String.valueOf(page),
                "provincia", province, "localidad", locality, "barrio", district, "descuento", discount), handler);
    }

    public void getCouponsReceived(ConnectionHandlerResponseBody handler) {
        ManagerConnection.get(baseUrl + "cupones/utilizados" + query("dni", dni), handler);
    }

    public void postRequestCoupon(ConnectionHandlerResponseBody handler, String idCoupon, String areaCode, String phone,
                                  String operator) {
        // Sends the stored dni, so initValues must have run; null arguments are sent as empty
        // values.
        ManagerConnection.post(baseUrl + "cupones/solicitar", form("cupon", idCoupon, "dni", dni, "cod_area", areaCode,
                "telefono", phone, "operadora", operator), handler);
    }

    public void getCouponsByIds(List<String> ids, ConnectionHandlerResponseBody handler) {
        // The ids are joined with commas and each comma is then percent-encoded, so ["3","5"]
        // gives ?ids=3%2C5 and an empty list gives ?ids=.
        ManagerConnection.get(baseUrl + "cupones/ids" + query("ids", TextUtils.join(",", ids)), handler);
    }

    public void getCouponsById(String id, ConnectionHandlerResponseBody handler) {
        // The id is encoded as a single path segment, so a '/' in it becomes %2F.
        ManagerConnection.get(baseUrl + "cupones/" + Uri.encode(id), handler);
    }

    public void postSuggestion(ConnectionHandlerResponseBody handler, String name, String lastName, String email,
                               String suggestion) {
        ManagerConnection.post(baseUrl + "sugerencias", form("nombre", name, "apellido", lastName, "email", email,
                "sugerencia", suggestion, "dni", dni), handler);
    }

    /**
     * Query string of the name and value pairs whose value is not null; '%' is kept as it comes.
     */
    private static String query(String... pairs) {
        StringBuilder query = new StringBuilder();
        // pairs must alternate names and values; an odd count makes pairs[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                // Names go in unencoded and values through Uri.encode with '%' allowed, so "20%25"
                // stays as it is while "a b" becomes a%20b. Example:
                // ("micrositio","7","categoria",null,"page","2") gives ?micrositio=7&page=2, and
                // if every value is null the result is an empty string with no '?'.
                query.append(query.length() == 0 ? "?" : "&").append(pairs[i]).append("=")
                        .append(Uri.encode(pairs[i + 1], "%"));
            }
        }
        return query.toString();
    }

    private static String form(String... pairs) {
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                if (i > 0) {
                    form.append("&");
                }
                // Unlike query, a null value is kept as an empty value, and URLEncoder
                // form-encodes, turning a space into '+': ("a","x y","b",null) gives a=x+y&b=.
                form.append(pairs[i]).append("=").append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
