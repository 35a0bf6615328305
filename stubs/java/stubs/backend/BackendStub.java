/*
 * Stand-in for the SmartBike backend REST server, which is not available here: the OTP, PIN login,
 * token, bike-tree and user-management paths of Network/ApiInterface (served at the root, so
 * baseUrl() takes the place of ApiInterface.BASE_URL), the IoT hub's device-to-cloud endpoint that
 * CloudInterface posts to (the login hands out "127.0.0.1:PORT" as the hub host), and the crash
 * report paths of SplashActivity. It keeps tenants, users, OTPs, PINs, tokens, bikes and hub
 * messages in memory and answers from that state. Listens on 127.0.0.1 only.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {

    static final long OTP_VALID_MS = 5 * 60_000L;
    /** A second OTP for the same user inside this window is refused with 459. */
    static final long OTP_RESEND_MS = 60_000L;
    /** After a validated OTP, the PIN login must follow within this time. */
    static final long OTP_GRANT_MS = 10 * 60_000L;
    static final long ACCESS_TOKEN_MS = 15 * 60_000L;
    static final long REFRESH_TOKEN_MS = 30L * 24 * 3600_000L;
    static final long SAS_TOKEN_MS = 24 * 3600_000L;

    static final String ANOTHER_DEVICE = "User is logged in on another device. Please login again with OTP.";

    private static final Pattern D2C_PATH = Pattern.compile("/devices/([^/]+)/messages/events");

    /** A device-to-cloud message the hub accepted. */
    public static final class HubMessage {
        public final String deviceId;
        public final String contentType;
        public final String body;
        public final long receivedAt;

        HubMessage(String deviceId, String contentType, String body, long receivedAt) {
            this.deviceId = deviceId;
            this.contentType = contentType;
            this.body = body;
            this.receivedAt = receivedAt;
        }

        @Override
        public String toString() {
            return deviceId + ": " + body;
        }
    }

    private static final class User {
        int id;
        String tenant;
        String name;
        Integer countryCode;
        String phone;
        String email;
        String pin;
        String pinDevice;
        String lastOtp;
        long lastOtpAt;
        long otpGrantUntil;
        /** Whether usermgmt/user/register accepts this user's requests. */
        boolean mayRegisterUsers = true;
    }

    private static final class Txn {
        String id;
        int userId;
        String otp;
        long expiresAt;
    }

    private static final class Session {
        int userId;
        String accessToken;
        long accessUntil;
        String refreshToken;
        long refreshUntil;
    }

    private static final class Bike {
        int id;
        String tenant;
        String barcode;
        String mac;
        JsonObject functionality;
    }

    private static final class Gateway {
        String id;
        byte[] key;
    }

    private final SecureRandom random = new SecureRandom();
    /** Lower-case name to the name as added. */
    private final Map<String, String> tenants = new LinkedHashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Txn> txns = new HashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private final Map<Integer, Bike> bikes = new LinkedHashMap<>();
    private final Map<String, Gateway> gateways = new HashMap<>();
    private final List<HubMessage> messages = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private int nextUserId = 101;
    private int nextBikeId = 1;
    private long clockOffset;

    private HttpServer server;
    private ExecutorService executor;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stands in for ApiInterface.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The hub host put in the SAS tokens; the hub is reached at http://<iotHost>/devices/... */
    public String iotHost() {
        return "127.0.0.1:" + port();
    }

    // ---- setup and inspection for tests and the launcher ----

    public synchronized void addTenant(String name) {
        tenants.put(name.toLowerCase(), name);
    }

    public synchronized int addUser(String tenant, String name, int countryCode, String phone, String email) {
        User u = new User();
        u.id = nextUserId++;
        u.tenant = tenantName(tenant);
        if (u.tenant == null) throw new IllegalArgumentException("unknown tenant " + tenant);
        u.name = name;
        u.countryCode = countryCode;
        u.phone = phone;
        u.email = email;
        users.put(u.id, u);
        return u.id;
    }

    /** Returns the new sbm_id; the bike starts with an empty user list. */
    public synchronized int addBike(String tenant, String barcode, String macAddress) {
        Bike b = new Bike();
        b.id = nextBikeId++;
        b.tenant = tenantName(tenant);
        if (b.tenant == null) throw new IllegalArgumentException("unknown tenant " + tenant);
        b.barcode = barcode;
        b.mac = macAddress;
        b.functionality = new JsonObject();
        b.functionality.add("user_list", new JsonArray());
        bikes.put(b.id, b);
        return b.id;
    }

    /** Puts the user on the bike's user list as "primary", "secondary" or "tertiary". */
    public synchronized void assignBike(int sbmId, int userId, String userType) {
        Bike b = bikes.get(sbmId);
        User u = users.get(userId);
        JsonArray list = b.functionality.getAsJsonArray("user_list");
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId) it.remove();
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_name", u.name);
        entry.add("phone_number", phoneNumber(u.phone));
        entry.addProperty("email", u.email == null ? "" : u.email);
        entry.addProperty("user_id", u.id);
        entry.addProperty("country_code", u.countryCode == null ? 0 : u.countryCode);
        entry.addProperty("user_type", userType);
        list.add(entry);
    }

    /** The user may no longer create users: usermgmt/user/register answers "Not authorised for this operation.". */
    public synchronized void forbidUserRegistration(int userId) {
        users.get(userId).mayRegisterUsers = false;
    }

    /** The OTP last generated for the user, or null. */
    public synchronized String lastOtp(int userId) {
        User u = users.get(userId);
        return u == null ? null : u.lastOtp;
    }

    /** The OTP last generated for the user with this phone number or email, or null. */
    public synchronized String lastOtp(String phoneOrEmail) {
        for (User u : users.values()) {
            if (samePhone(u.phone, phoneOrEmail) || (u.email != null && u.email.equalsIgnoreCase(phoneOrEmail))) {
                return u.lastOtp;
            }
        }
        return null;
    }

    /** Whether a session with this refresh token is open (not logged out, replaced by a refresh or expired). */
    public synchronized boolean sessionOpen(String refreshToken) {
        for (Session s : sessions) {
            if (s.refreshToken.equals(refreshToken) && s.refreshUntil >= now()) return true;
        }
        return false;
    }

    /** Every access token issued so far stops being accepted (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        long now = now();
        for (Session s : sessions) s.accessUntil = Math.min(s.accessUntil, now - 1);
    }

    /** Every refresh token issued so far stops being accepted (and so do their access tokens). */
    public synchronized void expireRefreshTokens() {
        long now = now();
        for (Session s : sessions) {
            s.accessUntil = Math.min(s.accessUntil, now - 1);
            s.refreshUntil = Math.min(s.refreshUntil, now - 1);
        }
    }

    /** Gives every gateway a new key, so the SAS tokens handed out so far get 401 from the hub. */
    public synchronized void revokeIotTokens() {
        for (Gateway g : gateways.values()) g.key = randomBytes(32);
    }

    /** Removes the user's gateway device ("gw-<userId>") from the hub: its messages get 404. */
    public synchronized void deleteGateway(int userId) {
        gateways.remove(gatewayId(userId));
    }

    /** Moves this server's clock forward (OTP windows and token lifetimes follow it). */
    public synchronized void advanceClock(long millis) {
        clockOffset += millis;
    }

    public synchronized List<HubMessage> messages() {
        return new ArrayList<>(messages);
    }

    /** Bodies posted to restservice/v1/d2c/exception. */
    public synchronized List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /** The bike's stored functionality as JSON text. */
    public synchronized String functionality(int sbmId) {
        return bikes.get(sbmId).functionality.toString();
    }

    /** The stored user as JSON text: id, tenant, name, countryCode, phone, email. */
    public synchronized String userDetails(int userId) {
        User u = users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("tenant", u.tenant);
        o.addProperty("name", u.name);
        o.addProperty("countryCode", u.countryCode);
        o.addProperty("phone", u.phone);
        o.addProperty("email", u.email);
        return o.toString();
    }

    // ---- HTTP ----

    private static final class Reply {
        final int code;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = readBody(ex.getRequestBody());
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, failure("Bad request: " + e));
        }
        byte[] bytes = reply.body == null ? null : reply.body.toString().getBytes(StandardCharsets.UTF_8);
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        if (bytes != null) ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes == null ? -1 : bytes.length);
        if (bytes != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private Reply route(HttpExchange ex, String body) {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Matcher d2c = D2C_PATH.matcher(path);

        if (path.equals("/mobile/otp/v3/generate")) {
            return method.equals("POST") ? generateOtp(ex, json(body)) : notAllowed();
        } else if (path.equals("/mobile/otp/v2/validate")) {
            return method.equals("POST") ? validateOtp(ex, json(body)) : notAllowed();
        } else if (path.equals("/mobile/auth/v2/login")) {
            return method.equals("POST") ? pinLogin(ex, json(body), false) : notAllowed();
        } else if (path.equals("/mobile/auth/v2/refresh")) {
            return method.equals("PUT") ? pinLogin(ex, json(body), false) : notAllowed();
        } else if (path.equals("/mobile/auth/v2/verify")) {
            return method.equals("POST") ? pinLogin(ex, json(body), true) : notAllowed();
        } else if (path.startsWith("/refresh/")) {
            return method.equals("GET") ? refresh(path.substring("/refresh/".length())) : notAllowed();
        } else if (path.startsWith("/auth/logout/")) {
            return method.equals("POST") ? logout(path.substring("/auth/logout/".length())) : notAllowed();
        } else if (path.equals("/sbm/sbmTree")) {
            if (!method.equals("GET")) return notAllowed();
            Session s = session(ex);
            return s == null ? unauthorized() : sbmTree(s, query);
        } else if (path.equals("/sbm/sbm")) {
            if (!method.equals("PUT")) return notAllowed();
            Session s = session(ex);
            return s == null ? unauthorized() : updateSbm(s, json(body));
        } else if (path.equals("/usermgmt/user/mobile/search/user")) {
            if (!method.equals("POST")) return notAllowed();
            Session s = session(ex);
            return s == null ? unauthorized() : searchUser(s, json(body));
        } else if (path.equals("/usermgmt/user/register/false")) {
            if (!method.equals("POST")) return notAllowed();
            Session s = session(ex);
            return s == null ? unauthorized() : registerUser(s, json(body), query.get("company"));
        } else if (d2c.matches()) {
            // The device-to-cloud path is matched on the path alone, so the api-version query
            // parameter, which a hub's REST endpoint requires, is neither needed nor checked here.
            return method.equals("POST") ? deviceToCloud(ex, d2c.group(1), body) : notAllowed();
        } else if (path.equals("/restservice/v1/master/customer")) {
            return method.equals("GET") ? customer(query.get("name")) : notAllowed();
        } else if (path.equals("/restservice/v1/d2c/exception")) {
            if (!method.equals("POST")) return notAllowed();
            // Crash reports are only kept in memory for crashReports() and answered with an empty
            // success list; nothing else is done with them.
            crashReports.add(body);
            return new Reply(200, success(new JsonArray()));
        }
        return new Reply(404, failure("No such path: " + path));
    }

    // ---- OTP ----

    /** Body {"phone"|"email", "appId", "authType", "code":"+91"}, header tenantid. */
    private Reply generateOtp(HttpExchange ex, JsonObject req) {
        String tenant = tenantName(ex.getRequestHeaders().getFirst("tenantid"));
        if (tenant == null) return new Reply(500, failure("Tenant Not Recognised."));
        String phone = string(req, "phone");
        String email = string(req, "email");
        String code = string(req, "code");
        User user = null;
        for (User u : users.values()) {
            if (!u.tenant.equals(tenant)) continue;
            if (phone != null) {
                if (samePhone(u.phone, phone) && u.countryCode != null && code != null
                        && code.replace("+", "").trim().equals(String.valueOf(u.countryCode))) user = u;
            } else if (email != null && u.email != null && u.email.equalsIgnoreCase(email)) {
                user = u;
            }
        }
        if (user == null) return new Reply(456, failure("Unable to find user."));
        long now = now();
        if (user.lastOtp != null && now - user.lastOtpAt < OTP_RESEND_MS) {
            return new Reply(459, failure("OTP has been recently generated for this user."));
        }
        // A new OTP replaces any earlier one of the same user.
        for (Iterator<Txn> it = txns.values().iterator(); it.hasNext(); ) {
            if (it.next().userId == user.id) it.remove();
        }
        Txn t = new Txn();
        t.id = UUID.randomUUID().toString();
        t.userId = user.id;
        t.otp = String.format("%06d", random.nextInt(1_000_000));
        t.expiresAt = now + OTP_VALID_MS;
        txns.put(t.id, t);
        user.lastOtp = t.otp;
        user.lastOtpAt = now;
        // The code is not sent by SMS or email, as an OTP service would send it. It is only
        // printed to standard output and kept in lastOtp, which is where AppDriver.logIn reads it
        // from.
        System.out.println("OTP for " + (phone != null ? phone : email) + ": " + t.otp);
        JsonObject d = new JsonObject();
        d.addProperty("txnId", t.id);
        JsonArray data = new JsonArray();
        data.add(d);
        return new Reply(200, success(data));
    }

    /** Body {"token", "txnId"}, header tenantid; success answers with header userId. */
    private Reply validateOtp(HttpExchange ex, JsonObject req) {
        String tenant = tenantName(ex.getRequestHeaders().getFirst("tenantid"));
        if (tenant == null) return new Reply(500, failure("Tenant Not Recognised."));
        String txnId = string(req, "txnId");
        String token = string(req, "token");
        Txn t = txnId == null ? null : txns.get(txnId);
        long now = now();
        if (t != null && t.expiresAt < now) {
            txns.remove(t.id);
            t = null;
        }
        if (t == null || !users.get(t.userId).tenant.equals(tenant)) {
            return new Reply(457, failure("Txn Id sent is invalid or expired."));
        }
        if (!t.otp.equals(token)) return new Reply(457, failure("Token could not be validated"));
        txns.remove(t.id);
        User u = users.get(t.userId);
        u.otpGrantUntil = now + OTP_GRANT_MS;
        JsonObject ok = new JsonObject();
        ok.addProperty("status", "success");
        ok.addProperty("message", "Token validated.");
        return new Reply(200, ok).header("userId", String.valueOf(u.id));
    }

    // ---- PIN login (PinCreationTask) ----

    /**
     * Body {"pin", "deviceId"}, headers tenantId and userId. login and refresh set the PIN: right
     * after a validated OTP (binding the PIN to deviceId), or again from the device it is bound
     * to. verify checks the PIN on the bound device. Both answer with fresh tokens.
     */
    private Reply pinLogin(HttpExchange ex, JsonObject req, boolean verify) {
        String tenant = tenantName(ex.getRequestHeaders().getFirst("tenantId"));
        if (tenant == null) return new Reply(500, failure("Tenant Not Recognised."));
        User u = null;
        try {
            u = users.get(Integer.parseInt(ex.getRequestHeaders().getFirst("userId")));
        } catch (NumberFormatException e) {
            // no such user
        }
        if (u == null || !u.tenant.equals(tenant)) return new Reply(456, failure("Unable to find user."));
        String pin = string(req, "pin");
        String device = string(req, "deviceId");
        if (pin == null || !pin.matches("\\d{6}")) return new Reply(400, failure("PIN must be 6 digits."));
        long now = now();
        if (verify) {
            if (u.pin == null) return new Reply(403, failure("PIN not created. Please login with OTP."));
            if (!Objects.equals(u.pinDevice, device)) return new Reply(409, failure(ANOTHER_DEVICE));
            if (!u.pin.equals(pin)) return new Reply(403, failure("Invalid PIN."));
        } else if (u.otpGrantUntil >= now) {
            u.otpGrantUntil = 0;
            u.pin = pin;
            u.pinDevice = device;
        } else if (u.pin != null && Objects.equals(u.pinDevice, device)) {
            u.pin = pin;
        } else if (u.pin != null) {
            return new Reply(409, failure(ANOTHER_DEVICE));
        } else {
            return new Reply(403, failure("OTP not validated for this user."));
        }
        Session s = newSession(u.id);
        Gateway g = gateways.get(gatewayId(u.id));
        if (g == null) {
            g = new Gateway();
            g.id = gatewayId(u.id);
            g.key = randomBytes(32);
            gateways.put(g.id, g);
        }
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", s.accessToken);
        d.addProperty("refreshToken", s.refreshToken);
        // The hub credential comes from this server's own gateway table: the gateway "gw-<userId>"
        // is created at the user's first PIN login, whereas a hub only accepts devices registered
        // with it.
        d.addProperty("iotConnectionString", sasToken(g, now + SAS_TOKEN_MS));
        d.addProperty("userName", u.name);
        d.addProperty("mobileNumber", u.phone);
        JsonArray data = new JsonArray();
        data.add(d);
        return new Reply(200, success(data));
    }

    // ---- tokens ----

    private Reply refresh(String refreshToken) {
        Session s = null;
        for (Session x : sessions) if (x.refreshToken.equals(refreshToken)) s = x;
        long now = now();
        if (s == null || s.refreshUntil < now) {
            JsonObject o = new JsonObject();
            o.addProperty("status", 401);
            o.addProperty("message", "Refresh token is invalid or expired.");
            return new Reply(200, o);
        }
        sessions.remove(s);
        Session n = newSession(s.userId);
        JsonObject d = new JsonObject();
        d.addProperty("accessToken", n.accessToken);
        d.addProperty("refreshToken", n.refreshToken);
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.add("data", d);
        return new Reply(200, o);
    }

    private Reply logout(String refreshToken) {
        boolean found = sessions.removeIf(s -> s.refreshToken.equals(refreshToken) && s.refreshUntil >= now());
        JsonObject o = new JsonObject();
        o.addProperty("status", found ? "202" : "401");
        return new Reply(200, o);
    }

    private Session newSession(int userId) {
        Session s = new Session();
        s.userId = userId;
        s.accessToken = hex(randomBytes(24));
        s.refreshToken = hex(randomBytes(24));
        s.accessUntil = now() + ACCESS_TOKEN_MS;
        s.refreshUntil = now() + REFRESH_TOKEN_MS;
        sessions.add(s);
        return s;
    }

    /** The session of a valid "Authorization: Bearer <accessToken>", or null. */
    private Session session(HttpExchange ex) {
        List<String> values = ex.getRequestHeaders().get("Authorization");
        if (values == null) return null;
        long now = now();
        for (String v : values) {
            if (!v.startsWith("Bearer ")) continue;
            String token = v.substring("Bearer ".length()).trim();
            for (Session s : sessions) {
                if (s.accessToken.equals(token) && s.accessUntil >= now) return s;
            }
        }
        return null;
    }

    // ---- bikes ----

    /** Query userId= (bikes whose user list holds that user) or barcode=. */
    private Reply sbmTree(Session s, Map<String, String> query) {
        String tenant = users.get(s.userId).tenant;
        String userId = query.get("userId");
        String barcode = query.get("barcode");
        if (userId == null && barcode == null) return new Reply(400, failure("userId or barcode is required."));
        JsonArray data = new JsonArray();
        for (Bike b : bikes.values()) {
            if (!b.tenant.equals(tenant)) continue;
            boolean match = barcode != null ? b.barcode.equalsIgnoreCase(barcode) : hasUser(b, userId);
            if (match) data.add(bikeJson(b));
        }
        return new Reply(200, success(data));
    }

    /** Body {"sbm_id", "functionality": {"user_list": [...]}}; only the bike's primary may change it. */
    private Reply updateSbm(Session s, JsonObject req) {
        Bike b = bikes.get(req.get("sbm_id").getAsInt());
        if (b == null || !b.tenant.equals(users.get(s.userId).tenant)) {
            return new Reply(404, failure("SBM not found."));
        }
        Integer primary = null;
        for (JsonElement e : b.functionality.getAsJsonArray("user_list")) {
            JsonObject o = e.getAsJsonObject();
            if ("primary".equalsIgnoreCase(o.get("user_type").getAsString())) primary = o.get("user_id").getAsInt();
        }
        if (primary != null && primary != s.userId) {
            return new Reply(403, failure("Not authorised for this operation."));
        }
        JsonObject functionality = req.getAsJsonObject("functionality");
        if (functionality == null || functionality.getAsJsonArray("user_list") == null) {
            return new Reply(400, failure("functionality.user_list is required."));
        }
        b.functionality = functionality;
        // The listed users' own records take the details given here.
        for (JsonElement e : functionality.getAsJsonArray("user_list")) {
            JsonObject o = e.getAsJsonObject();
            User u = users.get(o.get("user_id").getAsInt());
            if (u == null || !u.tenant.equals(b.tenant)) continue;
            if (o.has("user_name")) u.name = o.get("user_name").getAsString();
            if (o.has("email")) u.email = o.get("email").getAsString();
            if (o.has("phone_number")) u.phone = o.get("phone_number").getAsString();
            if (o.has("country_code")) u.countryCode = o.get("country_code").getAsInt();
        }
        JsonArray data = new JsonArray();
        data.add(bikeJson(b));
        return new Reply(200, success(data));
    }

    private static boolean hasUser(Bike b, String userId) {
        for (JsonElement e : b.functionality.getAsJsonArray("user_list")) {
            if (e.getAsJsonObject().get("user_id").getAsString().equals(userId)) return true;
        }
        return false;
    }

    private static JsonObject bikeJson(Bike b) {
        JsonObject o = new JsonObject();
        o.addProperty("sbm_id", b.id);
        o.addProperty("sbm_barcode", b.barcode);
        o.addProperty("mac_address", b.mac);
        // The functionality travels as JSON text, as Utils.extractSBMTree expects.
        o.addProperty("functionality", b.functionality.toString());
        return o;
    }

    // ---- user management ----

    /** Body {"email"} or {"phoneNumber", "countryCode"}; searches the caller's tenant. */
    private Reply searchUser(Session s, JsonObject req) {
        String tenant = users.get(s.userId).tenant;
        String email = string(req, "email");
        String phone = string(req, "phoneNumber");
        String code = string(req, "countryCode");
        if (email == null && phone == null) return new Reply(400, failure("email or phoneNumber is required."));
        for (User u : users.values()) {
            if (!u.tenant.equals(tenant)) continue;
            boolean match = email != null
                    ? u.email != null && u.email.equalsIgnoreCase(email)
                    : samePhone(u.phone, phone) && (code == null || String.valueOf(u.countryCode).equals(code));
            if (match) {
                JsonObject d = new JsonObject();
                d.addProperty("id", u.id);
                d.addProperty("username", u.name);
                d.add("contact_number", phoneNumber(u.phone));
                d.addProperty("email", u.email == null ? "" : u.email);
                d.addProperty("country_code", u.countryCode == null ? 0 : u.countryCode);
                JsonArray data = new JsonArray();
                data.add(d);
                return new Reply(200, success(data));
            }
        }
        return new Reply(404, failure("No user found."));
    }

    /** Body {"userData": {phoneNumber, username, email, password, firstName, lastName, userTypeId}, ...}. */
    private Reply registerUser(Session s, JsonObject req, String company) {
        String tenant = users.get(s.userId).tenant;
        JsonObject o = new JsonObject();
        if (!tenant.equals(tenantName(company)) || !users.get(s.userId).mayRegisterUsers) {
            o.addProperty("success", false);
            o.addProperty("msg", "Not authorised for this operation.");
            return new Reply(200, o);
        }
        JsonObject data = req.getAsJsonObject("userData");
        String phone = string(data, "phoneNumber");
        String email = string(data, "email");
        for (User u : users.values()) {
            if (!u.tenant.equals(tenant)) continue;
            boolean samePhone = phone != null && !phone.isEmpty() && samePhone(u.phone, phone);
            boolean sameEmail = email != null && !email.isEmpty() && email.equalsIgnoreCase(u.email);
            if (samePhone || sameEmail) {
                o.addProperty("success", false);
                o.addProperty("msg", "User already exists.");
                return new Reply(200, o);
            }
        }
        User u = new User();
        u.id = nextUserId++;
        u.tenant = tenant;
        String first = string(data, "firstName");
        String last = string(data, "lastName");
        u.name = first != null ? (first + (last == null || last.isEmpty() ? "" : " " + last)) : string(data, "username");
        u.phone = phone;
        u.email = email;
        users.put(u.id, u);
        o.addProperty("success", true);
        o.addProperty("msg", "User registered.");
        o.addProperty("uuid", u.id);
        return new Reply(200, o);
    }

    // ---- IoT hub ----

    /** Authorization: the SAS token from the login. Answers 204 and keeps the message. */
    private Reply deviceToCloud(HttpExchange ex, String deviceId, String body) {
        Gateway g = gateways.get(deviceId);
        if (g == null) return new Reply(404, failure("Device " + deviceId + " not found."));
        if (!validSas(ex.getRequestHeaders().getFirst("Authorization"), g)) {
            return new Reply(401, failure("Unauthorized: SAS token is invalid or expired."));
        }
        messages.add(new HubMessage(deviceId, ex.getRequestHeaders().getFirst("Content-Type"), body, now()));
        return new Reply(204, null);
    }

    private String sasToken(Gateway g, long expiresAtMs) {
        String sr = iotHost() + "/devices/" + g.id;
        long se = expiresAtMs / 1000L;
        return "SharedAccessSignature sr=" + sr + "&sig=" + URLEncoder.encode(sign(g.key, sr, se), StandardCharsets.UTF_8) + "&se=" + se;
    }

    private boolean validSas(String token, Gateway g) {
        String prefix = "SharedAccessSignature ";
        if (token == null || !token.startsWith(prefix)) return false;
        Map<String, String> fields = new HashMap<>();
        for (String part : token.substring(prefix.length()).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) fields.put(part.substring(0, eq).trim(), part.substring(eq + 1));
        }
        String sr = fields.get("sr");
        String sig = fields.get("sig");
        long se;
        try {
            se = Long.parseLong(fields.get("se"));
        } catch (NumberFormatException e) {
            return false;
        }
        // Only the device part of sr is checked, so any host before "/devices/<id>" passes, unlike
        // a hub, which refuses a token whose sr names another hub. se is in seconds, so it is
        // scaled to milliseconds before it is compared with now().
        if (sr == null || sig == null || !sr.endsWith("/devices/" + g.id)) return false;
        if (se * 1000L < now()) return false;
        return URLDecoder.decode(sig, StandardCharsets.UTF_8).equals(sign(g.key, sr, se));
    }

    private static String sign(byte[] key, String sr, long se) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            // The key is the gateway's 32 raw random bytes, not a base64 text. The signed string
            // is sr, a newline and se, so the same gateway key, sr and se always give the same
            // signature.
            return Base64.getEncoder().encodeToString(mac.doFinal((sr + "\n" + se).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String gatewayId(int userId) {
        return "gw-" + userId;
    }

    // ---- crash report ----

    /** GET restservice/v1/master/customer?name= : a known tenant's server address is this server. */
    private Reply customer(String name) {
        String tenant = tenantName(name);
        if (tenant == null) return new Reply(404, failure("Customer not found."));
        JsonObject o = new JsonObject();
        o.addProperty("name", tenant);
        // Every known tenant gets this same loopback address instead of the customer's own server,
        // so the app's later calls come back here. A name that is not a known tenant gives 404.
        o.addProperty("customerVirtualAddress", "127.0.0.1:" + port());
        return new Reply(200, o);
    }

    // ---- helpers ----

    private long now() {
        // Every expiry check here reads this clock rather than the real time, so
        // advanceClock(OTP_RESEND_MS) lets a second OTP through at once, with no real wait.
        return System.currentTimeMillis() + clockOffset;
    }

    private String tenantName(String name) {
        return name == null ? null : tenants.get(name.trim().toLowerCase());
    }

    private static Reply notAllowed() {
        return new Reply(405, failure("Method not allowed."));
    }

    private static Reply unauthorized() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 401);
        o.addProperty("message", "Access token is invalid or expired.");
        return new Reply(401, o);
    }

    private static JsonObject success(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject json(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonElement phoneNumber(String phone) {
        try {
            return new JsonPrimitive(new BigInteger(phone));
        } catch (RuntimeException e) {
            return JsonNull.INSTANCE;
        }
    }

    /** Phone numbers compare by their digits, without leading zeros. */
    private static boolean samePhone(String a, String b) {
        if (a == null || b == null) return false;
        String x = a.replaceAll("\\D", "").replaceFirst("^0+", "");
        String y = b.replaceAll("\\D", "").replaceFirst("^0+", "");
        return !x.isEmpty() && x.equals(y);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }
}
