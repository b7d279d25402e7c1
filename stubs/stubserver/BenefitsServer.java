package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the benefits web service and the pillars API, servers that can't be had here.
 * It answers the requests of ConnectionsWSCuponStart (under /ws/) and PillarsAPI (under
 * /pillars/) in the shapes JsonParser reads, computing each answer from the request and from
 * stubs/stubserver/data.json. It keeps the SMS it is asked to send in an outbox that a run reads
 * at /stub/outbox (as a phone would receive them), the suggestions and the coupons each user
 * requested; POST /stub/reset forgets them.
 *
 * Run alone with: java -cp target/classes:ANDROID_ALL_JAR stubserver.BenefitsServer [port]
 */
public class BenefitsServer {

    public static final int PORT = 8089;
    private static final int PAGE_SIZE = 5;

    private final JSONObject data;
    private final List<JSONObject> outbox = new ArrayList<>();
    private final List<JSONObject> suggestions = new ArrayList<>();
    private final Map<String, List<JSONObject>> requested = new HashMap<>();
    private final byte[] placeholder;

    private BenefitsServer(Path folder) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(folder.resolve("data.json")), StandardCharsets.UTF_8));
        placeholder = Files.readAllBytes(folder.resolve("placeholder.png"));
    }

    /**
     * Starts the server on this machine's loopback, unless one already answers on the port.
     */
    public static void start(int port) throws IOException, JSONException {
        BenefitsServer server = new BenefitsServer(folder());
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        } catch (BindException alreadyRunning) {
            return;
        }
        http.createContext("/", exchange -> {
            try {
                server.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "benefits-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stand-in server on http://localhost:" + (args.length > 0 ? args[0] : PORT) + "/");
        Thread.currentThread().join();
    }

    private static Path folder() {
        return Paths.get("stubs", "stubserver");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Object answer;
        if (path.startsWith("/ws/imagenes/") || path.equals("/ws/staticmap")) {
            send(exchange, 200, "image/png", placeholder);
            return;
        }
        switch (path) {
            case "/ws/login":
                answer = login(params);
                break;
            case "/ws/sms":
                outbox.add(new JSONObject(params));
                answer = new JSONObject().put("success", "SMS enviado");
                break;
            case "/ws/filtros":
                answer = filters(params.get("categoria"));
                break;
            case "/ws/faq":
                JSONArray faq = new JSONArray();
                for (JSONObject question : list(data.getJSONArray("faq"))) {
                    faq.put(new JSONObject().put("faq", question));
                }
                answer = new JSONObject().put("response", faq);
                break;
            case "/ws/categorias":
                answer = data.getJSONArray("categories");
                break;
            case "/ws/cupones/destacados":
            case "/ws/cupones/exclusivos":
                String flag = path.endsWith("destacados") ? "destacado" : "exclusivo";
                List<JSONObject> flagged = new ArrayList<>();
                for (JSONObject coupon : list(data.getJSONArray("coupons"))) {
                    if (coupon.optBoolean(flag)) {
                        flagged.add(coupon);
                    }
                }
                answer = page(flagged, params.get("page"), host);
                break;
            case "/ws/cupones/filtro":
                answer = page(filtered(params), params.get("page"), host);
                break;
            case "/ws/sucursales":
                JSONObject withOffices = coupon(params.get("cupon"));
                answer = withOffices == null ? new JSONArray() : withOffices.getJSONArray("sucursales");
                break;
            case "/ws/cupones/utilizados":
                JSONArray used = new JSONArray();
                List<JSONObject> requests = requested.get(params.get("dni"));
                for (int i = requests == null ? -1 : requests.size() - 1; i >= 0; i--) {
                    JSONObject request = requests.get(i);
                    used.put(couponJson(coupon(request.getString("cupon")), host)
                            .put("envio", new JSONObject().put("fecha", request.getString("fecha"))));
                }
                answer = new JSONObject().put("results", used);
                break;
            case "/ws/cupones/solicitar":
                answer = requestCoupon(params);
                break;
            case "/ws/cupones/ids":
                JSONArray byIds = new JSONArray();
                for (String id : params.getOrDefault("ids", "").split(",")) {
                    if (coupon(id) != null) {
                        byIds.put(couponJson(coupon(id), host));
                    }
                }
                answer = byIds;
                break;
            case "/ws/sugerencias":
                suggestions.add(new JSONObject(params));
                answer = new JSONObject().put("success", "Sugerencia recibida");
                break;
            case "/ws/sorteos":
                JSONObject user = user(params.get("dni"));
                html(exchange, "Sorteos", user == null ? "Ingresá para ver tus sorteos."
                        : "Sorteos del mes para " + user.getString("name") + ".");
                return;
            case "/ws/sitio":
            case "/ws/novedades":
                html(exchange, path.endsWith("sitio") ? "Sitio web" : "Novedades", "Página de la empresa.");
                return;
            case "/pillars/pillars":
                answer = new JSONObject().put("pillars", user(params.get("dni")) == null ? new JSONArray() : pillars(null, host));
                break;
            case "/pillars/benefits":
                answer = new JSONObject().put("benefits", user(params.get("dni")) == null ? new JSONArray()
                        : pillars(params.get("pillar"), host));
                break;
            case "/stub/outbox":
                answer = new JSONArray(outbox);
                break;
            case "/stub/suggestions":
                answer = new JSONArray(suggestions);
                break;
            case "/stub/reset":
                outbox.clear();
                suggestions.clear();
                requested.clear();
                answer = new JSONObject().put("success", "ok");
                break;
            default:
                if (path.startsWith("/ws/cupones/")) {
                    JSONObject coupon = coupon(path.substring("/ws/cupones/".length()));
                    answer = coupon == null ? new JSONObject().put("error", "Cupón inexistente") : couponJson(coupon, host);
                    break;
                }
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        if (user(params.get("dni")) == null) {
            return new JSONObject().put("response", 2);
        }
        JSONObject company = new JSONObject(data.getJSONObject("company").toString());
        return new JSONObject().put("response", 1).put("data", new JSONObject().put("company", company));
    }

    private JSONObject requestCoupon(Map<String, String> params) throws JSONException {
        if (user(params.get("dni")) == null) {
            return new JSONObject().put("error", "Usuario no autentificado");
        }
        if (coupon(params.get("cupon")) == null) {
            return new JSONObject().put("error", "Cupón inexistente");
        }
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        requested.computeIfAbsent(params.get("dni"), doc -> new ArrayList<>())
                .add(new JSONObject().put("cupon", params.get("cupon")).put("fecha", date));
        outbox.add(new JSONObject().put("cod_area", params.get("cod_area")).put("numero", params.get("telefono"))
                .put("operadora", params.get("operadora")).put("mensaje", "Tu beneficio " + params.get("cupon") + " fue enviado"));
        return new JSONObject().put("success", "Beneficio solicitado");
    }

    /**
     * Discounts and locations of the coupons (of one category when given), locations as
     * province, then locality, then its districts.
     */
    private JSONObject filters(String category) throws JSONException {
        Set<String> discounts = new TreeSet<>();
        Map<String, Map<String, Set<String>>> places = new TreeMap<>();
        JSONArray importants = new JSONArray();
        for (JSONObject coupon : list(data.getJSONArray("coupons"))) {
            if (category != null && !category.equals(String.valueOf(coupon.getInt("categoria")))) {
                continue;
            }
            discounts.add(coupon.getString("descuento"));
            places.computeIfAbsent(coupon.getString("provincia"), p -> new TreeMap<>())
                    .computeIfAbsent(coupon.getString("localidad"), l -> new TreeSet<>()).add(coupon.getString("barrio"));
            if (coupon.optBoolean("destacado")) {
                importants.put(coupon.getString("empresa"));
            }
        }
        JSONArray discountArray = new JSONArray();
        for (String discount : discounts) {
            discountArray.put(new JSONObject().put("microtag", discount));
        }
        JSONArray categories = new JSONArray();
        for (JSONObject each : list(data.getJSONArray("categories"))) {
            categories.put(each.getString("nombre"));
        }
        JSONObject location = new JSONObject();
        for (Map.Entry<String, Map<String, Set<String>>> province : places.entrySet()) {
            JSONObject localities = new JSONObject();
            for (Map.Entry<String, Set<String>> locality : province.getValue().entrySet()) {
                localities.put(locality.getKey(), new JSONArray(locality.getValue()));
            }
            location.put(province.getKey(), localities);
        }
        return new JSONObject().put("destacado", importants).put("categoria", categories)
                .put("descuento", discountArray).put("ubicacion", location);
    }

    private List<JSONObject> filtered(Map<String, String> params) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject coupon : list(data.getJSONArray("coupons"))) {
            if (matches(params.get("categoria"), String.valueOf(coupon.getInt("categoria")))
                    && matches(params.get("provincia"), coupon.getString("provincia"))
                    && matches(params.get("localidad"), coupon.getString("localidad"))
                    && matches(params.get("barrio"), coupon.getString("barrio"))
                    && matches(params.get("descuento"), coupon.getString("descuento"))) {
                result.add(coupon);
            }
        }
        return result;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value);
    }

    /**
     * The given page (from 1) of the coupons; a page past the last one has no results.
     */
    private JSONObject page(List<JSONObject> coupons, String page, String host) throws JSONException {
        int number = page == null ? 1 : Integer.parseInt(page);
        JSONArray results = new JSONArray();
        for (int i = (number - 1) * PAGE_SIZE; number > 0 && i < Math.min(coupons.size(), number * PAGE_SIZE); i++) {
            results.put(couponJson(coupons.get(i), host));
        }
        return new JSONObject().put("results", results).put("page", number).put("total", coupons.size());
    }

    private JSONObject couponJson(JSONObject coupon, String host) throws JSONException {
        String photo = host + "/ws/imagenes/cupon" + coupon.getInt("id") + ".png";
        return new JSONObject()
                .put("id", coupon.getInt("id"))
                .put("fecha", "2026-01-01 00:00:00")
                .put("empresa", new JSONObject().put("id", coupon.getInt("id") * 10)
                        .put("nombre", coupon.getString("empresa")).put("logo_thumbnail", photo))
                .put("descuento", coupon.getString("descuento"))
                .put("descripcion_breve", coupon.getString("descripcion_breve"))
                .put("descripcion_micrositio", coupon.getString("descripcion_breve") + " en " + coupon.getString("localidad") + ".")
                .put("legales", coupon.getString("legales"))
                .put("foto_principal", new JSONObject().put("90x90", photo))
                .put("foto_apaisada", new JSONObject().put("280x190", photo))
                .put("foto_thumbnail", new JSONObject().put("90x90", photo));
    }

    /**
     * The pillars, or with a pillar id that pillar's benefits, each with a picture.
     */
    private JSONArray pillars(String pillarId, String host) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject pillar : list(data.getJSONArray("pillars"))) {
            if (pillarId == null) {
                result.put(new JSONObject().put("id", pillar.getString("id"))
                        .put("description", pillar.getString("description")).put("color", pillar.getString("color")));
            } else if (pillarId.equals(pillar.getString("id"))) {
                for (JSONObject benefit : list(pillar.getJSONArray("benefits"))) {
                    result.put(new JSONObject(benefit.toString())
                            .put("image", host + "/ws/imagenes/" + benefit.getString("id") + ".png"));
                }
            }
        }
        return result;
    }

    private JSONObject coupon(String id) throws JSONException {
        for (JSONObject coupon : list(data.getJSONArray("coupons"))) {
            if (String.valueOf(coupon.getInt("id")).equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    private JSONObject user(String doc) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (user.getString("doc").equals(doc == null ? null : doc.trim())) {
                return user;
            }
        }
        return null;
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void html(HttpExchange exchange, String title, String text) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
