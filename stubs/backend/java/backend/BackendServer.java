// Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that answers every path the app's requests post to.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes by URL path (hosts are ignored; repeated slashes count as one). Form posts and JSON bodies are read
 * alike into one field map. Authorized calls are checked by id (or contractNumber) and "password", the
 * session token. Errors are answered as {"Error":true,"Message":"..."}. Catalogue data and the values of
 * services it can't be (speed limits, scores, ranks, detection, videos) come from the data file.
 * <p>
 * Run alone: {@code java -cp target/classes:$(cat cp.txt) backend.BackendServer 8080 [stubs/backend/data.json]}.
 * In a test: {@code BackendServer server = BackendServer.start(0); server.baseUrl(); server.stop();}
 * Google login reads the account's e-mail from the id token's JWT payload (header.payload.signature,
 * payload base64url JSON with "email"); the signature is not checked.
 */
public final class BackendServer {

    public static final String DEFAULT_DATA_FILE = "stubs/backend/data.json";

    /** A failed call: answered as {"Error":true,"Message":message}. */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    /** One call: the fields sent, the JSON body if any, and the caller once checked. */
    final class Call {
        final Map<String, String> p = new HashMap<>();
        JsonObject json;

        String get(String key) {
            return p.get(key);
        }

        String need(String key) {
            String value = p.get(key);
            if (value == null || value.isEmpty()) {
                throw new Fail("Missing field " + key);
            }
            return value;
        }

        /** The caller named by id/contractNumber, or by the JSON "token" "id%password%...". */
        Store.User user() {
            String id = p.containsKey("id") ? p.get("id") : p.get("contractNumber");
            String secret = p.get("password");
            if (id == null && p.containsKey("token")) {
                String[] parts = p.get("token").split("%", -1);
                id = parts[0];
                secret = parts.length > 1 ? parts[1] : null;
            }
            Store.User user = id == null ? null : store.users.get(id);
            if (user == null || !user.accepts(secret)) {
                throw new Fail("Wrong login or password");
            }
            return user;
        }
    }

    interface Handler {
        Object answer(Call call);
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Store store = new Store();
    private final JsonObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();

    private BackendServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement vehicle : array("stolenVehicles")) {
            store.addStolenVehicle(vehicle.getAsJsonObject());
        }
        for (JsonElement line : array("busLines")) {
            JsonObject l = line.getAsJsonObject();
            store.busRoutes.put(l.get("busName").getAsString() + "|" + l.get("busDirection").getAsString(),
                    l.has("route") ? l.getAsJsonArray("route") : new JsonArray());
        }
        userRoutes();
        vehicleRoutes();
        tripRoutes();
        otherRoutes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on the port (0 = any free port) with the default data file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, DEFAULT_DATA_FILE);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            return new BackendServer(port, JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    /** e.g. "http://127.0.0.1:8080", the value for the app's "elliscar.backend" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The state, for tests to seed (users, vehicles, stolen vehicles) and to read what was stored. */
    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String out;
        try {
            // The raw target, not URI.getPath(): a path starting "//" would be read as a host.
            String path = exchange.getRequestURI().toString().replaceFirst("[?#].*$", "")
                    .replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceAll("/{2,}", "/");
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Call call = new Call();
            readForm(exchange.getRequestURI().getRawQuery(), call.p);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                call.json = JsonParser.parseString(body).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        call.p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                readForm(body, call.p);
            }
            Handler handler = routes.get(path);
            Object answer;
            if (handler == null) {
                status = 404;
                answer = error("No route for " + path);
            } else {
                try {
                    synchronized (store) {
                        answer = handler.answer(call);
                    }
                } catch (Fail fail) {
                    answer = error(fail.getMessage());
                }
            }
            out = answer instanceof String ? (String) answer : answer.toString();
            exchange.getResponseHeaders().set("Content-Type",
                    answer instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            status = 400;
            out = error(String.valueOf(e)).toString();
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void readForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", false);
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", true);
        o.addProperty("Message", message);
        return o;
    }

    private JsonArray array(String key) {
        return data.has(key) ? data.getAsJsonArray(key) : new JsonArray();
    }

    private JsonObject object(String key) {
        return data.has(key) ? data.getAsJsonObject(key) : new JsonObject();
    }

    /** The fields of a call minus the credentials, as a record. */
    private static JsonObject fields(Call call) {
        JsonObject o = call.json != null ? call.json.deepCopy() : new JsonObject();
        for (Map.Entry<String, String> e : call.p.entrySet()) {
            if (!o.has(e.getKey())) {
                o.addProperty(e.getKey(), e.getValue());
            }
        }
        o.remove("password");
        o.remove("token");
        return o;
    }

    /** Generic handler: store what the caller sent under kind and answer OK. */
    private Handler record(String kind) {
        return call -> {
            store.record(call.user(), kind, fields(call));
            return ok("Saved");
        };
    }

    /** Generic handler: answer OK with the entries of one object of the data file. */
    private Handler catalogue(String key, boolean authorized) {
        return call -> {
            if (authorized) {
                call.user();
            }
            JsonObject o = ok("");
            for (Map.Entry<String, JsonElement> e : object(key).entrySet()) {
                o.add(e.getKey(), e.getValue());
            }
            return o;
        };
    }

    private void route(Handler handler, String... paths) {
        for (String path : paths) {
            routes.put(path, handler);
        }
    }

    // ---------------------------------------------------------------- users

    private JsonObject loginAnswer(Store.User user) {
        JsonObject o = ok("");
        JsonObject vehicle = user.vehicles.isEmpty() ? new JsonObject() : user.vehicles.get(0);
        o.addProperty("firstName", text(user.profile, "firstName"));
        o.addProperty("lastName", text(user.profile, "lastName"));
        o.addProperty("Brand", text(vehicle, "make"));
        o.addProperty("Model", text(vehicle, "model"));
        o.addProperty("Created", text(user.profile, "created"));
        o.addProperty("Account Type", text(user.profile, "accountType"));
        return o;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Social login: finds or creates the user and hands out a session token as "Password". */
    private JsonObject socialLogin(String id, String firstName, String lastName) {
        Store.User user = store.users.get(id);
        if (user == null) {
            user = store.addUser(id, UUID.randomUUID().toString());
            user.profile.addProperty("firstName", firstName == null ? "" : firstName);
            user.profile.addProperty("lastName", lastName == null ? "" : lastName);
        }
        String token = UUID.randomUUID().toString();
        user.tokens.add(token);
        JsonObject o = loginAnswer(user);
        o.addProperty("Password", token);
        return o;
    }

    private void userRoutes() {
        route(call -> {
            String id = call.need("id");
            if (store.users.containsKey(id)) {
                throw new Fail("This account already exists");
            }
            Store.User user = store.addUser(id, call.need("password"));
            for (String key : new String[]{"firstName", "lastName", "age", "typeOfCar", "idTypObj"}) {
                if (call.get(key) != null) {
                    user.profile.addProperty(key, call.get(key));
                }
            }
            return ok("Account created");
        }, "/users/register");
        route(call -> {
            Store.User user = call.user();
            for (String key : new String[]{"type", "phoneModel", "phoneMake", "phoneOSVersion"}) {
                if (call.get(key) != null) {
                    user.profile.addProperty(key, call.get(key));
                }
            }
            return loginAnswer(user);
        }, "/users/login", "/users/xeeLogin");
        route(call -> {
            // A Google id token is a JWT; its payload names the account (not verified here).
            String id = call.get("id");
            String first = null;
            String last = null;
            String[] jwt = call.need("token").split("\\.");
            if (jwt.length == 3) {
                try {
                    JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    id = claims.has("email") ? claims.get("email").getAsString() : id;
                    first = text(claims, "given_name");
                    last = text(claims, "family_name");
                } catch (RuntimeException ignored) {
                    // not a readable token: fall back to the id field
                }
            }
            if (id == null || id.isEmpty()) {
                throw new Fail("Invalid Google token");
            }
            return socialLogin(id, first, last);
        }, "/users/googleLogin");
        route(call -> {
            call.need("token");
            return socialLogin(call.need("id"), call.get("firstName"), call.get("lastName"));
        }, "/users/facebookLogin");
        route(call -> {
            String id = call.p.containsKey("id") ? call.get("id") : call.get("contractNumber");
            Store.User user = id == null ? null : store.users.get(id);
            if (user == null || !user.accepts(call.get("oldPassword"))) {
                throw new Fail("Wrong login or password");
            }
            user.password = call.need("newPassword");
            return ok("Password changed");
        }, "/users/changePassword");
        route(call -> {
            Store.User user = store.users.get(call.need("id"));
            if (user == null) {
                throw new Fail("Unknown e-mail address");
            }
            store.record(user, "forgotPassword", fields(call));
            return ok("An e-mail has been sent");
        }, "/users/forgotPassword");
        route(call -> {
            call.user().profile.addProperty("language", call.need("language"));
            return ok("Language saved");
        }, "/user/setLanguage");
        route(call -> {
            Store.User user = call.user();
            JsonObject o = ok("");
            o.addProperty("Status", user.profile.has("emailWeeklyReport")
                    ? user.profile.get("emailWeeklyReport").getAsString() : "true");
            return o;
        }, "/email/get");
        route(call -> {
            call.user().profile.addProperty("emailWeeklyReport", call.need("emailWeeklyReport"));
            return ok("E-mail preferences saved");
        }, "/email/set");
        route(call -> {
            call.user();
            JsonObject o = ok("");
            o.addProperty("advancedStats", object("settings").has("advancedStats")
                    && object("settings").get("advancedStats").getAsBoolean());
            return o;
        }, "/user/getSettings");
        route(catalogue("appVersions", false), "/users/getVersions/2");
        route(call -> {
            JsonObject o = ok("");
            o.addProperty("Xee", text(call.user().profile, "xee"));
            return o;
        }, "/users/getStatus");
        route(record("registrationToken"), "/user/notification/registrationToken/insert");
        route(record("appReview"), "/driver/appReview");
        route(record("ticket"), "/driver/createTicket");
    }

    // ---------------------------------------------------------------- vehicles

    private JsonObject vehicleType(String id) {
        for (JsonElement e : array("vehicleTypes")) {
            if (e.getAsJsonObject().get("vehicleTypeID").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean same(JsonObject o, String key, String value) {
        return value == null || (o.has(key) && o.get(key).getAsString().equalsIgnoreCase(value));
    }

    private static boolean isVehicle(JsonObject vehicle, String major, String minor) {
        return same(vehicle, "beaconMajor", major) && same(vehicle, "beaconMinor", minor);
    }

    private void vehicleRoutes() {
        route(call -> {
            JsonObject o = ok("");
            o.add("Driver_Vehicles", toArray(call.user().vehicles));
            return o;
        }, "/driver/getVehicles");
        route(call -> {
            call.user();
            JsonObject o = ok("");
            o.add("stolenVehicles", toArray(store.stolenVehicles));
            return o;
        }, "/vehicle/stolenVehicles");
        route(call -> {
            Store.User user = call.user();
            JsonObject stolen = null;
            for (JsonObject vehicle : store.stolenVehicles) {
                if (isVehicle(vehicle, call.need("beaconMajor"), call.need("beaconMinor"))) {
                    stolen = vehicle;
                }
            }
            if (stolen == null) {
                throw new Fail("This vehicle is not reported stolen");
            }
            JsonObject found = fields(call);
            store.record(user, "foundNotification", found);
            stolen.add("found", found);
            return ok("Thank you, the owner has been told");
        }, "/vehicle/foundNotification");
        route(call -> {
            Store.User user = call.user();
            String beacon = call.need("beacon");
            for (int i = user.points.size() - 1; i >= 0; i--) {
                Store.Point point = user.points.get(i);
                if (beacon.equals(point.beacon)) {
                    JsonObject o = ok("");
                    o.addProperty("beacon", beacon);
                    o.addProperty("datetimeEnd", point.datetime);
                    o.addProperty("lastPosition", point.latitude + "," + point.longitude);
                    return o;
                }
            }
            throw new Fail("This vehicle has not been driven yet");
        }, "/vehicle/getLastPosition");
        route(call -> {
            call.user();
            Set<String> makes = new LinkedHashSet<>();
            for (JsonElement e : array("vehicleTypes")) {
                makes.add(e.getAsJsonObject().get("make").getAsString());
            }
            JsonObject o = ok("");
            o.add("Brands_found", strings(makes));
            return o;
        }, "/vehicleType/make");
        route(call -> {
            call.user();
            Set<String> models = new LinkedHashSet<>();
            for (JsonElement e : array("vehicleTypes")) {
                if (same(e.getAsJsonObject(), "make", call.need("make"))) {
                    models.add(e.getAsJsonObject().get("model").getAsString());
                }
            }
            JsonObject o = ok("");
            o.add("Models_found", strings(models));
            return o;
        }, "/vehicleType/model");
        route(call -> {
            call.user();
            Map<String, JsonObject> years = new LinkedHashMap<>();
            for (JsonElement e : array("vehicleTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (same(t, "make", call.need("make")) && same(t, "model", call.need("model"))) {
                    JsonObject y = new JsonObject();
                    for (String key : new String[]{"start_production_year", "end_production_year", "vehicleTypeID", "model", "make"}) {
                        y.add(key, t.get(key));
                    }
                    years.putIfAbsent(text(t, "start_production_year") + "-" + text(t, "end_production_year"), y);
                }
            }
            JsonObject o = ok("");
            o.add("Vehicles_found", toArray(years.values()));
            return o;
        }, "/vehicleType/year");
        route(call -> {
            call.user();
            JsonArray trims = new JsonArray();
            for (JsonElement e : array("vehicleTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (same(t, "make", call.get("make")) && same(t, "model", call.get("model"))
                        && same(t, "start_production_year", call.get("start_production_year"))
                        && same(t, "end_production_year", call.get("end_production_year"))) {
                    JsonObject trim = new JsonObject();
                    trim.add("trim", t.get("trim"));
                    trim.add("vehicleTypeID", t.get("vehicleTypeID"));
                    trims.add(trim);
                }
            }
            JsonObject o = ok("");
            o.add("trims_found", trims);
            return o;
        }, "/vehicleType/trim");
        route(call -> {
            call.user();
            JsonObject type = vehicleType(call.need("vehicleTypeID"));
            if (type == null) {
                throw new Fail("Unknown vehicle type");
            }
            JsonObject info = new JsonObject();
            for (Map.Entry<String, JsonElement> e : type.entrySet()) {
                info.addProperty(e.getKey(), e.getValue().getAsString());
            }
            JsonObject o = ok("");
            o.add("Vehicle_Info", info);
            return o;
        }, "/vehicle/info");
        // The logo is answered as bare base64 image text, as the app decodes it.
        route(call -> {
            call.user();
            JsonObject icons = object("makeIcons");
            String make = call.need("make");
            return icons.has(make) ? icons.get(make).getAsString() : data.get("defaultIconBase64").getAsString();
        }, "/vehicleType/make/logo");
        route(call -> {
            Store.User user = call.user();
            String reading = call.need("reading");
            for (JsonObject previous : store.records(user.id, "odometer")) {
                if (same(previous, "beaconMajor", call.get("beaconMajor")) && same(previous, "beaconMinor", call.get("beaconMinor"))
                        && Long.parseLong(reading) < Long.parseLong(previous.get("reading").getAsString())) {
                    throw new Fail("Inconsistency in odometer!!");
                }
            }
            store.record(user, "odometer", fields(call));
            JsonObject o = ok("Reading saved");
            o.addProperty("imageReadingValid", "true");
            return o;
        }, "/vehicle/odometerScan/insert");
        route(record("checkup"), "/vehicle/checkup/insert");
        route(call -> {
            store.record(call.user(), "objectDetection", fields(call));
            return catalogue("objectDetection", true).answer(call);
        }, "/vehicle/objectDetection");
    }

    private static JsonArray toArray(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject item : items) {
            a.add(item);
        }
        return a;
    }

    private static JsonArray strings(Iterable<String> items) {
        JsonArray a = new JsonArray();
        for (String item : items) {
            a.add(item);
        }
        return a;
    }

    // ---------------------------------------------------------------- GPS and trips

    private static double number(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsDouble() : 0;
    }

    private void tripRoutes() {
        // InsertMultipleGpsRequest / 2: {id, password, data:[{date, datetime, timestamp, latitude, longitude, g|gArray}], beaconID}
        route(call -> {
            Store.User user = call.user();
            String beacon = call.get("beaconID");
            JsonArray points = call.json != null && call.json.has("data") ? call.json.getAsJsonArray("data") : new JsonArray();
            for (JsonElement e : points) {
                JsonObject point = e.getAsJsonObject();
                long time = point.has("timestamp") ? point.get("timestamp").getAsLong() : 0;
                String datetime = point.has("datetime") ? point.get("datetime").getAsString()
                        : Store.local(time, java.util.TimeZone.getDefault().getID());
                store.addPoint(user, time, datetime, number(point, "latitude"), number(point, "longitude"), beacon);
            }
            return ok(points.size() + " points saved");
        }, "/mobile/insert/multipleGps", "/mobile/insert/multipleGps2");
        // InsertMultipleGpsRequest3: {token:"id%pw%timeZone%t0%version%deviceType%beacon", elements:["g%dt%lat%lng"]}
        route(call -> {
            Store.User user = call.user();
            String[] token = call.need("token").split("%", -1);
            String zone = token.length > 2 ? token[2] : "UTC";
            long t0 = token.length > 3 ? Long.parseLong(token[3]) : 0;
            String beacon = token.length > 6 ? token[6] : "";
            JsonArray elements = call.json.has("elements") ? call.json.getAsJsonArray("elements") : new JsonArray();
            for (JsonElement e : elements) {
                String[] parts = e.getAsString().split("%", -1);
                long time = t0 + Long.parseLong(parts[1]);
                store.addPoint(user, time, Store.local(time, zone), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]), beacon);
            }
            return ok(elements.size() + " points saved");
        }, "/mobile/data/insert");
        route(call -> {
            Store.User user = call.user();
            JsonObject trip = store.analyse(user, call.need("start"), call.need("end"),
                    data.get("speedLimit").getAsDouble(), object("tripGrades"));
            JsonObject o = ok(trip == null ? "Not enough points to make a trip" : "Trip analysed");
            o.addProperty("Analyzed", trip != null);
            if (trip != null) {
                o.add("Trip", trip);
            }
            return o;
        }, "/trip/analyse2");
        route(call -> {
            JsonObject o = ok("");
            o.add("Trips", toArray(call.user().trips));
            return o;
        }, "/trips");
        route(call -> {
            Store.User user = call.user();
            JsonObject trip = store.tripById(user, call.need("tripID"));
            if (trip == null) {
                throw new Fail("Unknown trip");
            }
            List<Store.Point> points = store.points(user, trip);
            double limit = data.get("speedLimit").getAsDouble();
            JsonArray segments = new JsonArray();
            double previousSpeed = 0;
            for (int i = 1; i < points.size(); i++) {
                Store.Point a = points.get(i - 1);
                Store.Point b = points.get(i);
                double speed = Store.speedKmh(a, b);
                double seconds = Math.max(1, (b.time - a.time) / 1000.0);
                JsonObject s = new JsonObject();
                s.addProperty("tripid", trip.get("tripID").getAsString());
                s.addProperty("segmentnumber", i);
                s.addProperty("datetime", b.datetime);
                s.addProperty("miniways", b.latitude + "," + b.longitude);
                s.addProperty("speed", Math.round(speed * 10) / 10.0);
                s.addProperty("speedcolor", speed > limit * 1.1 ? 2 : speed > limit ? 1 : 0);
                s.addProperty("x", 0);
                // Positive when slowing down (braking), negative when speeding up, in m/s².
                s.addProperty("z", i == 1 ? 0 : Math.round((previousSpeed - speed) / 3.6 / seconds * 100) / 100.0);
                s.addProperty("analyzable", 1);
                s.addProperty("risk", speed > limit ? 1 : 0);
                s.addProperty("speedrisk", speed > limit ? 1 : 0);
                s.addProperty("alert", "");
                segments.add(s);
                previousSpeed = speed;
            }
            JsonObject o = ok("");
            o.add("trip", segments);
            return o;
        }, "/trips/data");
        route(call -> {
            Store.User user = call.user();
            JsonArray gps = new JsonArray();
            List<Store.Point> points = store.points(user, call.need("start"), call.need("end"));
            for (int i = 0; i < points.size(); i++) {
                Store.Point point = points.get(i);
                JsonObject g = new JsonObject();
                g.addProperty("latitude", point.latitude);
                g.addProperty("longitude", point.longitude);
                g.addProperty("datetime", point.datetime);
                g.addProperty("speed", i == 0 ? 0 : Math.round(Store.speedKmh(points.get(i - 1), point) * 10) / 10.0);
                g.addProperty("alert", "");
                gps.add(g);
            }
            JsonObject o = ok("");
            o.add("GPS", gps);
            return o;
        }, "/mobile/gps", "/xee/gps");
        route(call -> {
            Store.User user = call.user();
            JsonObject trip = store.trip(user, call.need("start"), call.need("end"));
            if (trip == null) {
                throw new Fail("Unknown trip");
            }
            if (call.get("driverConfirmed") != null) {
                trip.addProperty("driverConfirmed", Double.parseDouble(call.get("driverConfirmed")));
            }
            if (call.get("vehicleTypeConfirmed") != null) {
                trip.addProperty("vehicleTypeConfirmed", Double.parseDouble(call.get("vehicleTypeConfirmed")));
            }
            return ok("Trip classified");
        }, "/trip/classification");
        route(call -> {
            Store.User user = call.user();
            JsonObject trip = store.trip(user, call.need("datetimeStart"), call.need("datetimeEnd"));
            if (trip == null) {
                throw new Fail("Unknown trip");
            }
            user.trips.remove(trip);
            store.record(user, "deletedTrip", trip);
            return ok("Trip deleted");
        }, "/trip/remove");
        route(call -> {
            if (store.trip(call.user(), call.need("start"), call.need("end")) == null) {
                throw new Fail("Unknown trip");
            }
            JsonObject o = ok("");
            o.add("Link", data.get("videoLink"));
            return o;
        }, "/trip/getVideoLink");
        route(call -> {
            Store.User user = call.user();
            double km = 0;
            for (JsonObject trip : user.trips) {
                km += number(trip, "mileage");
            }
            JsonObject history = new JsonObject();
            history.addProperty("trips", user.trips.size());
            history.addProperty("distance", Math.round(km * 100) / 100.0);
            JsonArray list = new JsonArray();
            list.add(history);
            JsonObject o = ok("");
            o.add("History", list);
            return o;
        }, "/user/history");
        route(call -> {
            Store.User user = call.user();
            String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new java.util.Date());
            double km = 0;
            double kmMonth = 0;
            for (JsonObject trip : user.trips) {
                km += number(trip, "mileage");
                kmMonth += trip.get("date").getAsString().startsWith(month) ? number(trip, "mileage") : 0;
            }
            JsonObject badges = object("badgeGrades").deepCopy();
            badges.addProperty("number_of_trips", user.trips.size());
            badges.addProperty("distance", Math.round(km * 100) / 100.0);
            badges.addProperty("distance_month", Math.round(kmMonth * 100) / 100.0);
            long created = Store.parse(text(user.profile, "created"));
            badges.addProperty("days_since_registration", (System.currentTimeMillis() - created) / 86400000L);
            JsonArray list = new JsonArray();
            list.add(badges);
            JsonObject o = ok("");
            o.add("Badges", list);
            return o;
        }, "/user/badges");
        // One grade a day with trips: distance, trip count and drive time from the trips, grades from the data file.
        route(call -> {
            Store.User user = call.user();
            Map<String, JsonObject> days = new LinkedHashMap<>();
            for (JsonObject trip : user.trips) {
                String date = trip.get("date").getAsString();
                JsonObject day = days.computeIfAbsent(date, d -> {
                    JsonObject g = object("driverGrades").deepCopy();
                    g.addProperty("id", user.id);
                    g.addProperty("date", d + "T00:00:00.000+0000");
                    g.addProperty("mileage", 0.0);
                    g.addProperty("driveCount", 0.0);
                    g.addProperty("seconds", 0);
                    return g;
                });
                day.addProperty("mileage", number(day, "mileage") + number(trip, "mileage"));
                day.addProperty("driveCount", number(day, "driveCount") + 1);
                String[] hms = trip.get("driveTime").getAsString().split(":");
                long seconds = (long) number(day, "seconds") + Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
                day.addProperty("seconds", seconds);
                day.addProperty("driveTime", Store.duration(seconds * 1000));
                day.addProperty("averageSpeed", seconds == 0 ? 0 : number(day, "mileage") / (seconds / 3600.0));
            }
            JsonObject o = ok("");
            o.add("Grades", toArray(days.values()));
            return o;
        }, "/grades");
        route(record("inattention"), "/mobile/insert/inattention");
        route(record("appStatus"), "/mobile/appStatus");
        route(record("log"), "/mobile/insert/multipleLog", "/mobile/insert/log");
        route(record("batteryOptimizationSuspicion"), "/mobile/batteryOptimizationSuspicion");
    }

    // ---------------------------------------------------------------- alerts, emergency, XP, store, buses, ranks

    private JsonObject okWith(Call call, String... keys) {
        call.user();
        JsonObject o = ok("");
        for (String key : keys) {
            o.add(key, data.get(key));
        }
        return o;
    }

    private void otherRoutes() {
        route(call -> {
            call.user();
            JsonObject o = ok("");
            o.addProperty("Analyzed", true);
            o.add("Limit", data.get("speedLimit"));
            return o;
        }, "/alert/test/getSpeedAlert", "/alert/getConstantSpeedAlert");
        route(call -> {
            store.record(call.user(), "accidentReport", fields(call));
            return ok("ACCIDENT REPORT Insertion Operated succesfully");
        }, "/AccidentReport/insert");
        route(catalogue("emergencyNumbers", true), "/getEmergencyNumbers");
        route(call -> {
            // A user's own roaming status (the company's rule) before the data file's.
            JsonObject profile = call.user().profile;
            JsonObject o = ok("");
            o.add("roamingStatus", profile.has("roamingStatus") ? profile.get("roamingStatus") : data.get("roamingStatus"));
            return o;
        }, "/getRoamingStatus");
        route(call -> okWith(call, "geoLocalisation"), "/company/geolocalisation/get");
        route(call -> {
            JsonObject o = okWith(call);
            o.add("tuto", data.get("batteryOptimizationTutorial"));
            return o;
        }, "/mobile/tuto/batteryOptimization/get");
        route(call -> {
            JsonObject o = ok("");
            o.add("xp", call.user().profile.get("xp"));
            return o;
        }, "/driver/getXP");
        route(call -> {
            Store.User user = call.user();
            user.profile.addProperty("xp", String.valueOf(Long.parseLong(call.need("xp"))));
            return ok("Experience saved");
        }, "/driver/setXP");
        route(call -> {
            store.record(call.user(), "storeQuery", fields(call));
            JsonObject o = okWith(call);
            o.add("storeNames", array("store"));
            return o;
        }, "/manager/store/getStores");
        route(call -> {
            Store.User user = call.user();
            String item = call.need("itemNumber");
            JsonArray stores = array("store");
            JsonObject store0 = stores.size() > 0 ? stores.get(0).getAsJsonObject() : new JsonObject();
            if (!store0.has("price" + item)) {
                throw new Fail("Unknown item");
            }
            long price = Long.parseLong(store0.get("price" + item).getAsString());
            long xp = Long.parseLong(user.profile.get("xp").getAsString());
            if (xp < price) {
                throw new Fail("Not enough coins");
            }
            user.profile.addProperty("xp", String.valueOf(xp - price));
            JsonObject purchase = fields(call);
            purchase.addProperty("item", text(store0, "item" + item));
            purchase.addProperty("price", price);
            store.record(user, "purchase", purchase);
            return ok("Item bought");
        }, "/driver/store/buyItem");
        route(call -> {
            call.user();
            JsonArray lines = new JsonArray();
            for (String key : store.busRoutes.keySet()) {
                String[] nameDirection = key.split("\\|", 2);
                JsonObject line = new JsonObject();
                line.addProperty("busName", nameDirection[0]);
                line.addProperty("busDirection", nameDirection[1]);
                lines.add(line);
            }
            JsonObject o = ok("");
            o.add("bus_lines", lines);
            return o;
        }, "/navigation/busLines/get");
        route(call -> {
            call.user();
            JsonArray route = store.busRoutes.get(call.need("busName") + "|" + call.need("busDirection"));
            if (route == null) {
                throw new Fail("Unknown bus line");
            }
            JsonObject o = ok("");
            o.add("bus_route", route);
            return o;
        }, "/navigation/busRoute/get");
        // InsertBusRouteRequest: {token:"id%pw%busName%busDirection%version%deviceType", elements:["index%lat%lng%station"]}
        route(call -> {
            call.user();
            String[] token = call.need("token").split("%", -1);
            if (token.length < 4) {
                throw new Fail("Missing bus name or direction");
            }
            JsonArray route = new JsonArray();
            for (JsonElement e : call.json.getAsJsonArray("elements")) {
                String[] parts = e.getAsString().split("%", -1);
                JsonObject point = new JsonObject();
                point.addProperty("pointIndex", Integer.parseInt(parts[0]));
                point.addProperty("latitude", Double.parseDouble(parts[1]));
                point.addProperty("longitude", Double.parseDouble(parts[2]));
                point.addProperty("station", Integer.parseInt(parts[3]));
                route.add(point);
            }
            store.busRoutes.put(token[2] + "|" + token[3], route);
            return ok("Route saved");
        }, "/navigation/busRoute/insert");
        route(catalogue("ranking", true), "/driver/getRanking");
        route(catalogue("challenge", true), "/driver/challenge/getRanking");
        route(call -> {
            call.user();
            JsonObject o = ok("");
            o.add("Friends_ranking", array("friendsRanking"));
            return o;
        }, "/users/facebook/getRanking");
    }
}
