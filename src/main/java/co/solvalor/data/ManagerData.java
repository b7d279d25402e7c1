package co.solvalor.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.widget.Toast;

import co.solvalor.BuildConfig;
import co.solvalor.R;
import co.solvalor.data.HandlerResponseData.TypeError;
import co.solvalor.entities.Category;
import co.solvalor.entities.CompanyMain;
import co.solvalor.entities.Coupon;
import co.solvalor.entities.Filter;
import co.solvalor.entities.Notification;
import co.solvalor.entities.OfficeCoupon;
import co.solvalor.entities.Pillar;
import co.solvalor.entities.PillarBenefit;
import co.solvalor.entities.Question;
import co.solvalor.entities.User;
import co.solvalor.entities.parser.JsonParser;
import co.solvalor.net.ConnectionsWSCuponStart;
import co.solvalor.net.ManagerConnection;
import co.solvalor.net.ManagerConnection.ConnectionHandlerResponseBody;
import co.solvalor.net.PillarsAPI;
import co.solvalor.utilities.DebugLog;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every write in this class uses commit(), which writes to disk synchronously on the calling
 * thread.
 */
@SuppressLint("CommitPrefEdits")
public class ManagerData {

    private static final String TAG = "ManagerData";
    private static volatile ManagerData INSTANCE;
    private SharedPreferences preferences;

    private static final String KEY_SMS = "key_sms";
    private static final String REGISTERED = "registered";

    //Usuario
    private static final String IMAGE_USER = "imageUser";
    private static final String DOC_USER = "docUser";
    private static final String NUMBER_USER = "numberUser";
    private static final String AREA_CODE_USER = "areaCodeUser";
    private static final String OPERATOR_USER = "operatorUser";
    private static final String SEX_USER = "sexUser";
    private static final String NAME_USER = "nameUser";
    private static final String COMPANY_USER = "companyUser";
    private static final String USER_CODE = "codeUser";
    private static final String CITY_USER = "cityUser";

    //Compañia
    private static final String ID_COMPANY = "id";
    private static final String ACCESSTYPE_ID_COMPANY = "accesstype_id";
    private static final String EMAIL_COMPANY = "email";
    private static final String COLOR_COMPANY = "color";
    private static final String COLOR_2_COMPANY = "color2";
    private static final String MICROSITE_COMPANY = "microsite";
    private static final String NAME_COMPANY = "name";
    private static final String IMAGE_COMPANY = "image";
    private static final String MICROSITE_ID = "MICROSITE_ID";

    private static final String SUGGESTION_LAST = "suggestion_last";
    private static final String SUGGESTION_COUNT = "suggestion_count";

    private static final String NEW_FILE = "NEW_FILE"; // variable added to identify when the new implementation of shared preferences has been used
    private static final String SHARED_PREFERENCES_FILENAME = "cuponstar";

    /**
     * Public so preference listeners can recognise changes to the unread counter by key.
     */
    public static final String NEW_NOTIFICATIONS = "new_notifications";

    private Context context;
    private Storage localStorage;
    private ConnectionsWSCuponStart conWsCuponStart;
    private PillarsAPI pillarsAPI;
    /**
     * Holds the SMS code in memory between sendSms calls; it is not read back from preferences.
     */
    private String key;

    private ManagerData(Context context) {
        this.context = context;
        conWsCuponStart = ConnectionsWSCuponStart.getInstance(context);
        // The pillars service URL comes from a string resource.
        pillarsAPI = new PillarsAPI(context.getString(R.string.pillars_api_url));
        localStorage = new Storage(context);
        preferences = context.getSharedPreferences(SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
        // Must run after preferences is assigned, because the migration writes into that file.
        checkForOldPreferencesFile();
    }

    /**
     * Double-checked locking on a volatile field: only the first caller's context is kept, and
     * contexts passed on later calls are ignored.
     */
    public static ManagerData getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ManagerData.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ManagerData(context);
                }
            }
        }
        return INSTANCE;
    }

    public void initValueCall() {
        conWsCuponStart.initValues();
    }

    public boolean isRegistered() {
        return preferences.getBoolean(REGISTERED, false);
    }

    public void setRegistered(boolean registered) {
        // User and company data are cleared before the REGISTERED flag is written, and each of the
        // three steps is its own commit.
        if (!registered) {
            saveCompanyData(new CompanyMain());
            saveUserData(new User());
            // saveUserData keeps the stored value of a blank field, so these are cleared here.
            preferences.edit().remove(NAME_USER).remove(COMPANY_USER).remove(AREA_CODE_USER)
                    .remove(USER_CODE).remove(CITY_USER).commit();
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(REGISTERED, registered);
        editor.commit();

    }

    /**
     * Obtiene la url para obtener el mapa estatico de Google Map
     * @return URL Final para el mapa estatico
     */
    public String getUrlGoogleMapStatic(double latitude, double longitude) {
        // Replaces the *ADRESS* placeholder with "lat,lon"; for example 4.6 and -74.08 give
        // "4.6,-74.08". Java prints very small magnitudes in exponent form, such as 1.0E-4.
        return conWsCuponStart.getUrlGoogleMapsStatics().replace("*ADRESS*", latitude + "," + longitude);
    }

    /**
     * Obtiene todos los valores del arreglo para ordenar los Cupones
     *
     * @return Arreglo del orden
     */
    public List<String> getFilterOrderBy() {
        //Resive un arreglo de valores
        String[] myResArray = context.getResources().getStringArray(R.array.order_array);
        // Se convierte en lista
        return Arrays.asList(myResArray);
    }

    /**
     * Every network method here follows the same contract: NO_INTERNET is reported synchronously
     * before any request, a blank body or unparsable JSON gives NO_DATA, and a transport failure
     * gives NO_RESPONSE_WEB_SERVICE. Each path calls the handler exactly once.
     */
    public void getFilters(final HandlerResponseData<Filter> handlerResponseData) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {
            //Se conecta al Servicio Web
            conWsCuponStart.getFilter(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {

                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONObject jsonObject = new JSONObject(response);

                            // Se obtiene el Objeto Filter
                            Filter filter = JsonParser.parserFilter(jsonObject, context);

                            // Se le pasa el objeto al método que solicito la Data
                            handlerResponseData.onSuccessResponse(filter);

                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    // Ocurrio un problema al conectarse con el Servicio Web
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        }

    }

    /**
     * Same flow as getFilters above, with the category id passed on to the service.
     */
    public void getFilters(final HandlerResponseData<Filter> handlerResponseData, int idCategory) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {
            //Se conecta al Servicio Web
            conWsCuponStart.getFilter(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {

                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONObject jsonObject = new JSONObject(response);

                            // Se obtiene el Objeto Filter
                            Filter filter = JsonParser.parserFilter(jsonObject, context);

                            // Se le pasa el objeto al método que solicito la Data
                            handlerResponseData.onSuccessResponse(filter);

                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    // Ocurrio un problema al conectarse con el Servicio Web
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            }, idCategory);
        }

    }

    public boolean isCorrectKey(String key) {
        // Compares, ignoring case, against the code stored by sendSms.
        return preferences.getString(KEY_SMS, "").equalsIgnoreCase(key);
    }

    /**
     * Envia un SMS con la Clave al Celular del Usuario
     *
     * @param number              numero a Enviar el SMS
     * @param areaCode            Código de área
     * @param operator            operador del Celular
     * @param handlerResponseData Interface de respuesta Asincronos
     */
    public void sendSms(String number, String areaCode,
                        String operator, final HandlerResponseData<Void> handlerResponseData) {

        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else { //Se encuentra conectado a internet

            // The code is created once and kept in this field for the life of the singleton, so
            // repeated calls send the same code until the process ends.
            if (key == null || key.isEmpty()) {
                //Si no existe la clave
                key = getSessionId();

                // Keeps the first four decimal digits; for example 8452016397... becomes "8452".
                // Since the leading digit is never 0, a four-digit code lies between 1000 and
                // 9999, and a drawn value with fewer than four digits is kept whole.
                if (key.length() > 4) {
                    key = key.substring(0, 4);
                }
            }

            //Se guarda la clave
            SharedPreferences.Editor editor = preferences.edit();
            // Stored upper-cased and checked case-insensitively by isCorrectKey; with a digit-only
            // code the case change has no effect.
            editor.putString(KEY_SMS, key.toUpperCase());
            editor.commit();

            //se guardo la Clave

            //Se creo el mensaje a enviar
            String sms = context.getString(R.string.send_sms_msg) + " "  + key;

            // In debug builds the code is shown on screen and success is reported without calling
            // the web service; the code is still stored above, so isCorrectKey keeps working.
            if (BuildConfig.DEBUG_MODE) {
                Toast.makeText(context,"CODE SMS: "+key,Toast.LENGTH_SHORT).show();
                handlerResponseData.onSuccessResponse(null);
            }else {
                //Se conecta con el servicio Web
                conWsCuponStart.postSendSMS(new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {

                        if (response.trim().isEmpty()) { //El response viene vacio
                            // Si no se obtuvo ningún valor no se completo El response del servicio web
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                        } else { //El response viene con valores
                            DebugLog.i(TAG, "Send SMS " + response);

                            try {
                                //Se convierte en objeto
                                JSONObject jsonObject = new JSONObject(response);

                                // Se inicializa la variable para obtener la condición
                                String success = jsonObject.optString("success", "");

                                //Si la Condición es vacia significa que no se mando adecuadamente el mensaje
                                if (success.equalsIgnoreCase("")) {
                                    handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                } else {
                                    //Si se mando
                                    handlerResponseData.onSuccessResponse(null);
                                }

                            } catch (JSONException e) {
                                //Ocurrio un error intentando decodificar el mensaje a Json
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(String response) {
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                }, sms, areaCode.trim(), number.trim(), operator.trim());
            }
        }
    }

    public void saveFavoriteCoupon(Coupon coupon, final HandlerResponseData<Boolean> handlerResponseData) {
        //Intenta guardar los favoritos del cupon
        if (localStorage.saveFavorite(coupon)) {
            //Guardo correctamente lo Favoritos
            handlerResponseData.onSuccessResponse(true);

        } else {
            //Ocurrio un problema la clave ya se encuentra almacenada
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.DATA_ALREADY_STORED);
        }
    }

    public void removeFavoriteCoupon(Coupon couponFavorite, HandlerResponseData<Boolean> handlerResponseData) {
        //Evalua que coupon no sea null
        if (couponFavorite == null) {
            handlerResponseData.onErrorResponse(TypeError.ERROR_INPUT);
        } else {
            //Intenta eliminar los Favoritos
            if (localStorage.deleteFavorite(couponFavorite)) {
                //El Cupon se elimino correctamente como favorito
                handlerResponseData.onSuccessResponse(false);

            } else {
                //Ocurrio un problema al eliminar el cupon como favorito por que no se encontro
                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
            }
        }
    }

    /**
     * @param handlerResponseData Callback
     */
    public void postLogin(final HandlerResponseData<Void> handlerResponseData,
                          String phone, String doc,
                          String registrationId, String sex) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);

        } else {
            //Se encuentra Conectado a internet
            String sexString;
            // Only "femenino", ignoring case and surrounding spaces, maps to "female"; everything
            // else, including an empty string, is sent as "male", which matches the "Masculino"
            // default in getUserData.
            if (sex.trim().equalsIgnoreCase("femenino")) {
                sexString = "female";
            } else {
                sexString = "male";
            }
            //Realiza el Login
            conWsCuponStart.postLogin(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {

                    if (response.trim().isEmpty()) { //El Response Viene vacio
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {  //El Response Viene con valores

                        try {
                            //Se convierte en objeto
                            JSONObject jsonObject = new JSONObject(response);

                            //Se obtiene el valor del objeto que indica sí el usuario ingreso correctamente a la aplicación
                            int responseWS = jsonObject.optInt("response", -1);

                            // Only response code 2 is a rejection; any other value, including the
                            // -1 for a missing field, is treated as a successful login.
                            switch (responseWS) {

                                case 2: //El usuario no es correcto no ingresa
                                    handlerResponseData.onErrorResponse(TypeError.USER_WRONG);
                                    break;

                                default: //Pasa Correctamente el Response
                                    //Genera el Objeto CompanyMain
                                    CompanyMain company = JsonParser.parserCompanyMain(context, jsonObject);

                                    //Guarda el CompanyMain
                                    saveCompanyData(company);


                                    //Se Finaliza exitosamente
                                    handlerResponseData.onSuccessResponse(null);

                                    break;

                            }

                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            //Se finaliza con un error
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    // Ocurrio un problema al conectarse con el Servicio Web
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            }, phone, doc, registrationId, sexString, getMicrositeId());

        }
    }

    public void getQuestions(final HandlerResponseData<List<Question>> handlerResponseData) {

        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {
            //se encuentra conectado a internet
            conWsCuponStart.getFAQ(new ConnectionHandlerResponseBody() {

                @Override
                public void onSuccess(String response) {

                    //Evalua sí el response viene vacio
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {

                        try {
                            //Se convierte en un Objeto Json
                            JSONObject jsonArray = new JSONObject(response);

                            //Se genera la lista de Question
                            List<Question> questionList = JsonParser.parserQuestions(jsonArray);

                            //Finaliza correctamente retornando los Question
                            handlerResponseData.onSuccessResponse(questionList);

                        } catch (JSONException e) {

                            //Ocurrio un problema al procesar Question
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(String response) {
                    // Ocurrio un problema al conectarse con el Servicio Web
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        }
    }

    public void getCategories(final HandlerResponseData<List<Category>> handlerResponseData) {

        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {
            //se encuentra conectado a internet
            conWsCuponStart.getCategories(new ConnectionHandlerResponseBody() {

                @Override
                public void onSuccess(String response) {

                    //Evalua sí el response viene vacio
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {

                        try {

                            JSONArray jsonArray = new JSONArray(response);

                            //Se genera la lista de Category
                            List<Category> categories = JsonParser.parserCategories(jsonArray);

                            //Envía las categorias con exito
                            handlerResponseData.onSuccessResponse(categories);

                        } catch (JSONException e) {

                            //Ocurrio un problema al procesar a Category
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onError(String response) {
                    // Ocurrio un problema al conectarse con el Servicio Web
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        }
    }

    public void getCouponsImportant(final HandlerResponseData<List<Coupon>> handlerResponseData, int page) {

        //Determina si la página es valida
        if (page < 1) {
            //No se puede obtener el dato no es valido
            handlerResponseData.onErrorResponse(TypeError.ERROR_INPUT);

        } else {
            //La página es valida

            //Determina si se encuentra conectado a Internet
            if (!ManagerConnection.checkInternetConnection(context)) {
                //No se encuentra conectado a internet
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            } else {
                //se encuentra conectado a internet

                conWsCuponStart.getCouponsImportant(new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {

                        //Evalua sí el response viene vacio
                        if (response.trim().isEmpty()) {
                            // Si no se obtuvo ningún valor no se completo El response del servicio web
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                        } else {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                //Se genera la lista de Coupons
                                List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);

                                // An empty list is reported as NO_DATA, so the handler never
                                // receives an empty list from this method.
                                if (coupons.isEmpty()) { //Si la lista de cupones viene vacia
                                    handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                } else {
                                    //Envía los cupones con exito
                                    handlerResponseData.onSuccessResponse(coupons);
                                }


                            } catch (JSONException e) {

                                //Ocurrio un problema al procesar a Coupon
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(String response) {
                        // Ocurrio un problema al conectarse con el Servicio Web
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                }, page);
            }

        }
    }

    public void getCouponsExclusive(final HandlerResponseData<List<Coupon>> handlerResponseData, int page) {

        //Determina si la página es valida
        if (page < 1) {
            //No se puede obtener el dato no es valido
            handlerResponseData.onErrorResponse(TypeError.ERROR_INPUT);

        } else {
            //La página es valida

            //Determina si se encuentra conectado a Internet
            if (!ManagerConnection.checkInternetConnection(context)) {
                //No se encuentra conectado a internet
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            } else {
                //se encuentra conectado a internet

                conWsCuponStart.getCouponsExclusive(new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {

                        //Evalua sí el response viene vacio
                        if (response.trim().isEmpty()) {
                            // Si no se obtuvo ningún valor no se completo El response del servicio web
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                        } else {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                //Se genera la lista de Coupons
                                List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);

                                if (coupons.isEmpty()) { //Si la lista de cupones viene vacia
                                    handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                } else {
                                    //Envía los cupones con exito
                                    handlerResponseData.onSuccessResponse(coupons);
                                }


                            } catch (JSONException e) {

                                //Ocurrio un problema al procesar a Coupon
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(String response) {
                        // Ocurrio un problema al conectarse con el Servicio Web
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                }, page);
            }

        }
    }

    public void getOfficeCoupon(final HandlerResponseData<List<OfficeCoupon>> handlerResponseData, int idCoupon) {

        //Determina si el id del cupón es valido
        if (idCoupon < 1) {
            //No se puede obtener el dato no es valido
            handlerResponseData.onErrorResponse(TypeError.ERROR_INPUT);

        } else {
            //El id del cupón es valido

            //Determina si se encuentra conectado a Internet
            if (!ManagerConnection.checkInternetConnection(context)) {
                //No se encuentra conectado a internet
                handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
            } else {
                //se encuentra conectado a internet
                conWsCuponStart.getOfficeCoupons(new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {

                        //Evalua sí el response viene vacio
                        if (response.trim().isEmpty()) {
                            // Si no se obtuvo ningún valor no se completo El response del servicio web
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                        } else {

                            try {

                                JSONArray jsonArray = new JSONArray(response);

                                List<OfficeCoupon> officeCoupons = JsonParser.parserOfficeCoupons(jsonArray);

                                if (officeCoupons.isEmpty()) { //Si la lista de OfficeCoupon viene vacia
                                    handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                } else {
                                    //Envía la listas de OfficeCoupons con exito
                                    handlerResponseData.onSuccessResponse(officeCoupons);
                                }

                            } catch (JSONException e) {

                                //Ocurrio un problema al procesar a OfficeCoupon
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(String response) {
                        // Ocurrio un problema al conectarse con el Servicio Web
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                }, idCoupon);
            }

        }
    }

    public void getCouponsByFilters(int category, int page, String province, String district,
                                    String locality, String discount,
                                    final HandlerResponseData<List<Coupon>> handlerResponseData) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {

            if (discount != null) {

                // Escapes '%' as "%25" so a literal percent sign survives in the request URL, for
                // example "20%" becomes "20%25"; no other character is escaped here.
                discount = discount.replaceAll("%", "%25");
            }

            //Se conecta al Servicio Web
            conWsCuponStart.getCouponByFilter(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    // Se comprueba que se completo el response
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONObject jsonObject = new JSONObject(response);

                            //Se genera la lista de Coupons
                            List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);


                            if (coupons.isEmpty()) { //Si la lista de cupones viene vacia
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            } else {
                                //Envía los cupones con exito
                                handlerResponseData.onSuccessResponse(coupons);
                            }


                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            }, category, page, province, locality, district, discount);

        }
    }

    public void getCouponsUsed(final HandlerResponseData<List<Coupon>> handlerResponseData) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {

            //Se conecta al Servicio Web
            conWsCuponStart.getCouponsReceived(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    // Se comprueba que se completo el response
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONObject jsonObject = new JSONObject(response);

                            //Se genera la lista de Coupons
                            List<Coupon> coupons = JsonParser.parserCoupons(jsonObject);


                            if (coupons.isEmpty()) { //Si la lista de cupones viene vacia
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            } else {
                                //Envía los cupones con exito
                                handlerResponseData.onSuccessResponse(coupons);
                            }


                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });

        }
    }

    public void requestCoupon(String idCoupon, String areaCode, String phone, String operator, final HandlerResponseData<Void> handlerResponseData) {
        DebugLog.i(TAG, "Request Coupon Datos: ID= " + idCoupon + " code= " + areaCode + " Phone= " + phone + " Operador=" + operator);
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {

            // In debug builds success is reported without calling the web service.
            if (BuildConfig.DEBUG_MODE) {
                handlerResponseData.onSuccessResponse(null);
            }else {
                //Se conecta al Servicio Web
                conWsCuponStart.postRequestCoupon(new ConnectionHandlerResponseBody() {
                    @Override
                    public void onSuccess(String response) {
                        DebugLog.i(TAG, "Response: " + response);

                        // Se comprueba que se completo el response
                        if (response.trim().isEmpty()) {
                            // Si no se obtuvo ningún valor no se completo El response del servicio web
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                        } else {
                            try {

                                // Se convierte en un Objeto Json
                                JSONObject jsonObject = new JSONObject(response);

                                //{"error":"Usuario no autentificado"}
                                // Verificar si contiene el Campo "success"
                                String success = jsonObject.optString("success", "");

                                // A missing or empty "success" field means the request was
                                // refused.
                                if (success.equalsIgnoreCase("")) { // El usuario no ingreso correctamente a la aplicación

                                    String error = jsonObject.optString("error", "");

                                    // The server's error message is matched as a whole, ignoring
                                    // case; any other message, or none, is reported as
                                    // NO_RESPONSE_WEB_SERVICE.
                                    if (error.equalsIgnoreCase("Usuario no autentificado")) {
                                        handlerResponseData.onErrorResponse(TypeError.USER_WRONG);
                                    } else {
                                        //Se finaliza incorrectamente
                                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                                    }

                                } else { //El usuario logro ingresar correctamente a la aplicación

                                    //Se finaliza exitosamente
                                    handlerResponseData.onSuccessResponse(null);
                                }


                            } catch (JSONException e) {
                                // Ocurrio un problema al decodificar la Información
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String response) {
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                    }
                }, idCoupon, areaCode, phone, operator);

            }
        }
    }

    public void getCouponsFavorite(final HandlerResponseData<List<Coupon>> handlerResponseData) {

        //Obtiene La lista de Favoritos desde LocalStorage
        List<Coupon> listCoupons = localStorage.getFavorites();

        // With no local favorites the call ends with NO_DATA before any network request.
        if (listCoupons.isEmpty()) { //Si la lista de Coupons favoritos esta vacia
            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
        } else {

            //Almacena los id de los Cupones
            List<String> listIdCoupons = new ArrayList<>();

            //Recorre la lista de Cupones y obtiene los Ids de cada cupón
            for (Coupon coupon : listCoupons) {
                listIdCoupons.add(coupon.getId() + "");
            }


            //Obtiene los datos en forma de Cupón desde webservices
            conWsCuponStart.getCouponsByIds(listIdCoupons, new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    // Se comprueba que se completo el response
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONArray jsonArray = new JSONArray(response);

                            //Se genera la lista de Coupons
                            List<Coupon> coupons = JsonParser.parserCoupons(jsonArray);


                            if (coupons.isEmpty()) { //Si la lista de cupones viene vacia
                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            } else {
                                //Envía los cupones con exito
                                handlerResponseData.onSuccessResponse(coupons);
                            }


                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        }
    }

    public void getCouponsById(String id, HandlerResponseData<Coupon> handlerResponseData) {
        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {

            //Obtiene los datos en forma de Cupón desde webservices
            conWsCuponStart.getCouponsById(id, new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    // Se comprueba que se completo el response
                    if (response.trim().isEmpty()) {
                        // Si no se obtuvo ningún valor no se completo El response del servicio web
                        handlerResponseData.onErrorResponse(TypeError.NO_DATA);

                    } else {
                        try {

                            // Se convierte en un Objeto Json
                            JSONObject jsonObject = new JSONObject(response);

                            // Any "error" key, whatever its value, is treated as no data.
                            if (jsonObject.has("error")) { //Si la devolución viene con un error

                                handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            } else { //no viene con  algún tipo de error
                                Coupon coupon = JsonParser.parserCoupon(jsonObject);

                                if (coupon == null) { //Si no se pudo obtener el cupón
                                    handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                                } else {
                                    //Envía el cupón con exito
                                    handlerResponseData.onSuccessResponse(coupon);
                                }

                            }

                        } catch (JSONException e) {
                            // Ocurrio un problema al decodificar la Información
                            handlerResponseData.onErrorResponse(TypeError.NO_DATA);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String response) {
                    handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            });
        }
    }

    /**
     * Envia una Sugerencia al servidor
     *
     * @param name      Nombre de la persona que envía la sugerencia
     * @param lastName  Apellido de la Persona que envía la sugerencia
     * @param email     Email de la Persona que envía la sugerencia
     * @param suggestion Sugerencia del usuario
     * @param handlerResponseData Callback
     */
    public void postSuggestion(String name, String lastName, String email, String suggestion, final HandlerResponseData<Void> handlerResponseData) {

        //Determina si se encuentra conectado a Internet
        if (!ManagerConnection.checkInternetConnection(context)) {
            //No se encuentra conectado a internet
            handlerResponseData.onErrorResponse(HandlerResponseData.TypeError.NO_INTERNET);
        } else {

            //Envía la sugerencia al servicio web
            conWsCuponStart.postSuggestion(new ConnectionHandlerResponseBody() {
                @Override
                public void onSuccess(String response) {
                    // The body is only logged; any response that reaches onSuccess counts as a
                    // sent suggestion.
                    DebugLog.e(TAG, response);
                    handlerResponseData.onSuccessResponse(null);
                }

                @Override
                public void onError(String response) {
                        handlerResponseData.onErrorResponse(TypeError.NO_RESPONSE_WEB_SERVICE);
                }
            }, name, lastName, email, suggestion);

        }
    }

    public void getPillars(final HandlerResponseData<List<Pillar>> responseHandler) {
        if (!ManagerConnection.checkInternetConnection(context)) {
            responseHandler.onErrorResponse(TypeError.NO_INTERNET);
        }else {
            // The handler is passed on, so pillarsAPI reports success or failure itself; this
            // method reports only NO_INTERNET.
            pillarsAPI.pillars(responseHandler, conWsCuponStart.getDNICode());
        }
    }

    public void getPillarsBenefits(final HandlerResponseData<List<PillarBenefit>> responseHandler, final String pillarId) {
        if (!ManagerConnection.checkInternetConnection(context)) {
            responseHandler.onErrorResponse(TypeError.NO_INTERNET);
        }else {
            // Same as getPillars, with the pillar id passed through to the benefits request.
            pillarsAPI.benefits(responseHandler, conWsCuponStart.getDNICode(), pillarId);
        }
    }

    //region User
    public User getUserData() {

        // Se inicializa el Objeto User vacio para que en el método lo llene con los datos
        User user = new User();

        //Se guarda los valores
        user.setName(preferences.getString(NAME_USER, ""));
        user.setCompany(preferences.getString(COMPANY_USER, ""));
        user.setNumberPhone(preferences.getString(NUMBER_USER, ""));
        user.setAreaCode(preferences.getString(AREA_CODE_USER, ""));
        // Defaults used when no operator or sex has been saved yet.
        user.setOperator(preferences.getString(OPERATOR_USER, "Movistar"));
        user.setSex(preferences.getString(SEX_USER, "Masculino"));
        user.setPathImage(preferences.getString(IMAGE_USER, ""));
        user.setUserCode(preferences.getString(USER_CODE, ""));
        user.setDoc(preferences.getString(DOC_USER, ""));
        user.setCity(preferences.getString(CITY_USER, ""));

        //Se envia el Objeto
        return user;

    }

    public CompanyMain getCompanyMainData() {

        // Se inicializa el Objeto CompanyMain vacio para que en el método lo llene con los datos
        CompanyMain companyMain = new CompanyMain();

        //Se guarda los valores
        companyMain.setName(preferences.getString(NAME_COMPANY, ""));
        // -1 marks that no company id has been stored.
        companyMain.setId(preferences.getInt(ID_COMPANY, -1));
        companyMain.setAccesstype_id(preferences.getInt(ACCESSTYPE_ID_COMPANY, -1));
        companyMain.setEmail(preferences.getString(EMAIL_COMPANY, ""));
        companyMain.setImage(preferences.getString(IMAGE_COMPANY, ""));
        companyMain.setColor(preferences.getString(COLOR_COMPANY, ""));
        // Falls back to the micrositio_id resource when no microsite has been stored.
        companyMain.setMicrosite(preferences.getString(MICROSITE_COMPANY, context.getString(R.string.micrositio_id)));
        companyMain.setColor2(preferences.getString(COLOR_2_COMPANY, ""));

        //Se envia el Objeto
        return companyMain;

    }

    private void saveCompanyData(CompanyMain companyMain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(ID_COMPANY, companyMain.getId());
        editor.putInt(ACCESSTYPE_ID_COMPANY, companyMain.getAccesstype_id());
        editor.putString(EMAIL_COMPANY, companyMain.getEmail());
        editor.putString(IMAGE_COMPANY, companyMain.getImage());
        editor.putString(COLOR_COMPANY, companyMain.getColor());
        editor.putString(MICROSITE_COMPANY, companyMain.getMicrosite());
        editor.putString(COLOR_2_COMPANY, companyMain.getColor2());
        editor.putString(NAME_COMPANY, companyMain.getName());

        editor.commit();
    }

    public void getUserData(HandlerResponseData<User> handlerResponseData) {
        // The handler is called synchronously with the stored data and never receives an error.
        handlerResponseData.onSuccessResponse(getUserData());
    }

    /**
     * Image, document and phone number are always overwritten, even with empty strings; the other
     * fields are written only when non-blank, so a blank value leaves the stored one in place.
     * Every getter checked below must return non-null, because trim() is called on it.
     */
    public void saveUserData(User user) {
        // Se crea El editor para guardar los datos del Usuario
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(IMAGE_USER, user.getPathImage());
        editor.putString(DOC_USER, user.getDoc());
        editor.putString(NUMBER_USER, user.getNumberPhone());

        //Se Guardan los datos que estén llenos
        if (!user.getOperator().trim().isEmpty()) {
            editor.putString(OPERATOR_USER, user.getOperator());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getSex().trim().isEmpty()) {
            editor.putString(SEX_USER, user.getSex());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getName().trim().isEmpty()) {
            editor.putString(NAME_USER, user.getName());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getCompany().trim().isEmpty()) {
            editor.putString(COMPANY_USER, user.getCompany());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getAreaCode().trim().isEmpty()) {
            editor.putString(AREA_CODE_USER, user.getAreaCode());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getUserCode().trim().isEmpty()) {
            editor.putString(USER_CODE, user.getUserCode());
        }

        //Se Guardan los datos que estén llenos
        if (!user.getCity().trim().isEmpty()) {
            editor.putString(CITY_USER, user.getCity());
        }


        //Guarda los Cambios
        editor.commit();
    }

    public String getRafflesURL() {
        return conWsCuponStart.getRafflesURL();
    }

    //endregion

    private String getMicrositeId() {
        // Falls back to the micrositio_id resource when no id has been saved.
        return preferences.getString(MICROSITE_ID, context.getString(R.string.micrositio_id));
    }

    public void saveMicrositeId(String micrositeId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(MICROSITE_ID, micrositeId);
        editor.commit();
    }

    /**
     * Genera un código aleatorio.
     *
     * @return Código aleatorio en base 10
     */
    private String getSessionId() {
        SecureRandom random = new SecureRandom();

        // Draws a uniformly random value in [0, 2^130) and prints it in decimal, so the result has
        // up to 40 digits, holds only the digits 0-9, and has no leading zero unless the value
        // itself is 0.
        return new BigInteger(130,
                random).toString(10);
    }

    /**
     * Checks to see if data from the app can be found in an older shared preferences file.
     * If it can be found, the values are copied to the Shared Preferences file named
     * SHARED_PREFERENCES_FILENAME.
     */
    private void checkForOldPreferencesFile() {
        // Only do this once, if NEW_FILE flag has not been set
        if(preferences.getBoolean(NEW_FILE, false) == false) {

            // Android keeps each preferences file as <name>.xml in this directory under the app's
            // data directory.
            File prefsDir= new File(context.getApplicationInfo().dataDir, "shared_prefs");
            String filename = "";

            if(prefsDir.exists() && prefsDir.isDirectory()) {
                String[] files = prefsDir.list();

                // Loop over files, check for filename variable, which are the shared preferences
                for (String file : files) {
                    // The first file whose name ends with this suffix is taken as the old
                    // preferences file; later matches are ignored.
                    if (file.endsWith(".data.ManagerData.xml") == true) {
                        DebugLog.e("File ok", file);
                        // filename starts empty and the loop stops at the first match, so this
                        // leaves exactly that one name.
                        filename += file;
                        break; // Found the one we are looking for, stop here
                    }
                }

                // If filename has value, copy shared preference values to variable, then set flag
                if(filename.isEmpty() == false) {
                    // getSharedPreferences takes a name without the .xml extension, so the
                    // extension is stripped before the old file is opened.
                    copySharedPreferences(filename.replace(".xml", ""));
                    // This runs after the copy has committed, so getMicrositeId returns a copied
                    // MICROSITE_ID if the old file had one, otherwise the resource default, and
                    // that value is then stored explicitly. NEW_FILE is set only here, so while no
                    // old file is found the directory scan repeats on every construction of this
                    // class.
                    preferences.edit().putBoolean(NEW_FILE, true).putString(MICROSITE_ID, getMicrositeId()).commit();
                }

            }

        }
    }

    /**
     * Copies the values of another shared preferences file into the current preferences
     * @param filename - Old filename to transfer data over from
     */
    private void copySharedPreferences (String filename) {

        SharedPreferences oldPrefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Object v;
        String key;

        // Only String, Integer, Long, Float and Boolean values are carried over; any other value
        // type, such as a string set, is skipped. Old values overwrite keys that already exist in
        // the current file.
        for (Map.Entry<String, ?> entry : oldPrefs.getAll().entrySet()) {
            v = entry.getValue();
            key = entry.getKey();

            if (v instanceof String) {
                editor.putString(key, (String) v);
            }
            else if (v instanceof Integer) {
                editor.putInt(key, (Integer) v);
            }
            else if (v instanceof Long) {
                editor.putLong(key, (Long) v);
            }
            else if (v instanceof Float) {
                editor.putFloat(key, (Float) v);
            }
            else if (v instanceof Boolean) {
                editor.putBoolean(key, (Boolean) v);
            }

        }
        // All copied values are written in this single commit.
        editor.commit();
    }

    /**
     * Reading the notifications resets the unread counter to zero, so calling this marks them all
     * as read.
     */
    public List<Notification> getNotifications() {

        //resetea las notifiaciones n
        preferences.edit().putInt(NEW_NOTIFICATIONS, 0).commit();

        // A null result from storage is replaced by an empty list, so callers never get null.
        List<Notification> notifications = localStorage.getNotifications();
        if (notifications == null) {
            notifications = new ArrayList<>();
        }
        return notifications;
    }

    /**
     * Each saved notification raises the unread counter by one.
     */
    public void saveNotification(Notification notification) {
        localStorage.saveNotification(notification);

        //obtiene el contador n
        int notifCounts = preferences.getInt(NEW_NOTIFICATIONS, 0);

        //incrementa en 1 el contandor de notificaciones no leidas
        preferences.edit().putInt(NEW_NOTIFICATIONS, notifCounts + 1).commit();
    }

    public int unreadNotifications() {
        return preferences.getInt(NEW_NOTIFICATIONS, 0);
    }

    /**
     * Deleting does not change the unread counter.
     */
    public void deleteNotification(Notification notification) {
        localStorage.deleteNotification(notification);
    }

    /**
     * Deleting all notifications leaves the unread counter as it is.
     */
    public void deleteNotifications() {
        localStorage.deleteNotifications();
    }

    public boolean isFavorite(Coupon coupon) {
        return localStorage.isFavorite(coupon);
    }

    /**
     * SharedPreferences does not hold a strong reference to the listener, so the caller must keep
     * its own reference to keep receiving changes.
     */
    public void registerPreferencesListener(OnSharedPreferenceChangeListener preferenceChangeListener) {
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    public void unregisterPreferencesListener(OnSharedPreferenceChangeListener preferenceChangeListener) {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    /**
     * Milliseconds since the epoch of the last saved suggestion; 0 when none has been saved.
     */
    public long getSuggestionTimeLast() {
        return preferences.getLong(SUGGESTION_LAST, 0);
    }

    public int  getSuggestionCount() {
        return preferences.getInt(SUGGESTION_COUNT, 0);
    }

    public void saveSuggestionTimeLast() {
        // Stores the current time in milliseconds since the epoch.
        preferences.edit().putLong(SUGGESTION_LAST, System.currentTimeMillis()).commit();
    }

    /**
     * Stores the count as given; incrementing is left to the caller.
     */
    public void saveSuggestionCount(int count) {
        preferences.edit().putInt(SUGGESTION_COUNT, count).commit();
    }
}
