/*
 * A stand-in of the SDK's auth/payment server, for tests and the start example.
 *
 * It serves the routes the SDK calls (see vn.talnora.efsdk.network.service) with the same JSON
 * field names, on the loopback address at a free port, and keeps every account, token, device
 * and verified receipt in memory only: nothing is written anywhere, and all of it is gone when
 * the server stops. Every answer is JSON whose "code" equals the HTTP status, except
 * verify-receipt, which always answers HTTP 200 and puts its result in the body code, as the
 * client reads it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AuthServer {

    /** The system property the SDK reads its auth base URL from (ApiUtil.Endpoint.AUTH). */
    public static final String BASE_URL_PROPERTY = "efsdk.auth.baseUrl";

    /** One account as the server keeps it; account() and createAccount() hand out copies. */
    public static final class Account {
        public int id;
        public String username, password, email, firstName, lastName, phone, identity, fullName;
        public int isPlayNow;
        public String createdAt, updatedAt;
        public List<String> devices = new ArrayList<>();

        Account copy() {
            Account c = new Account();
            c.id = id; c.username = username; c.password = password; c.email = email;
            c.firstName = firstName; c.lastName = lastName; c.phone = phone;
            c.identity = identity; c.fullName = fullName; c.isPlayNow = isPlayNow;
            c.createdAt = createdAt; c.updatedAt = updatedAt; c.devices = new ArrayList<>(devices);
            return c;
        }
    }

    private record Token(int accountId, long expiresAt) {}

    /** An answer: HTTP status and JSON body. */
    private record Reply(int status, Object body) {}

    private static final Pattern USERNAME = Pattern.compile("[a-z0-9_]{6,32}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern IDENTITY = Pattern.compile("\\d{9}|\\d{12}");
    private static final Pattern PHONE = Pattern.compile("\\d{8,15}");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final List<String> verified = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1;
    private long tokenLifetimeMillis = 60 * 60 * 1000L;
    private String appKey;

    private AuthServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port and points efsdk.auth.baseUrl at it. */
    public static AuthServer start() {
        try {
            AuthServer server = new AuthServer();
            server.http.start();
            System.setProperty(BASE_URL_PROPERTY, server.baseUrl());
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("AuthServer could not start", e);
        }
    }

    /** The base URL, ending in "/", e.g. http://<loopback>:<port>/. */
    public String baseUrl() {
        InetSocketAddress address = http.getAddress();
        String host = address.getAddress().getHostAddress();
        if (address.getAddress() instanceof Inet6Address) host = "[" + host + "]";
        return "http://" + host + ":" + address.getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** How long a newly issued token stays valid; tokens already issued keep their expiry. */
    public synchronized void setTokenLifetimeMillis(long ms) {
        tokenLifetimeMillis = ms;
    }

    /** The SDK app key that verify-receipt checks the hmac with; until set, every receipt is refused. */
    public synchronized void setAppKey(String key) {
        appKey = key;
    }

    /** A copy of the account named so, or null. */
    public synchronized Account account(String username) {
        Account a = byUsername(username);
        return a == null ? null : a.copy();
    }

    /** The purchase tokens verify-receipt accepted, oldest first. */
    public synchronized List<String> verifiedReceipts() {
        return new ArrayList<>(verified);
    }

    /** The requests received, oldest first, each as "METHOD path". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Adds an account for test setup (password may be null for a play-now account); returns a copy. */
    public synchronized Account createAccount(String username, String password, String email, int isPlayNow) {
        if (username == null || byUsername(username) != null) {
            throw new IllegalArgumentException("username missing or taken: " + username);
        }
        return addAccount(username, password, email, isPlayNow).copy();
    }

    private Account addAccount(String username, String password, String email, int isPlayNow) {
        Account a = new Account();
        a.id = nextId++;
        a.username = username;
        a.password = password;
        a.email = email;
        a.isPlayNow = isPlayNow;
        a.createdAt = a.updatedAt = now();
        accounts.put(a.id, a);
        return a;
    }

    // ---- dispatch --------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (JsonParseException | IllegalStateException e) {
            reply = error(400, "Dữ liệu gửi lên không hợp lệ");
        } catch (RuntimeException e) {
            reply = error(500, "Đã có lỗi xảy ra ở máy chủ");
        }
        byte[] bytes = GSON.toJson(reply.body()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String method = exchange.getRequestMethod();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        requests.add(method + " " + path);

        if (path.startsWith("devices/") && path.length() > "devices/".length()) {
            if (!method.equals("DELETE")) return error(405, "Phương thức không được hỗ trợ");
            return deleteDevice(auth, path.substring("devices/".length()));
        }
        boolean known = switch (path) {
            case "register", "login", "refresh", "forgot-password", "update-password", "update-username",
                 "identify-verification", "devices", "verify-receipt", "socialite/login" -> true;
            default -> false;
        };
        if (!known) return error(404, "Không tìm thấy đường dẫn");
        if (!method.equals("POST")) return error(405, "Phương thức không được hỗ trợ");

        JsonObject body = readBody(exchange);
        return switch (path) {
            case "register" -> register(body);
            case "login" -> login(body);
            case "refresh" -> refresh(auth);
            case "forgot-password" -> forgotPassword(body);
            case "update-password" -> updatePassword(auth, body);
            case "update-username" -> updateUsername(auth, body);
            case "identify-verification" -> identifyVerification(auth, body);
            case "devices" -> addDevice(auth, body);
            case "verify-receipt" -> verifyReceipt(body);
            default -> error(422, "Không thể xác thực tài khoản mạng xã hội");
        };
    }

    // ---- routes ----------------------------------------------------------------------------

    private Reply register(JsonObject b) {
        String username = str(b, "username");
        boolean playNow = integer(b, "is_play_now") == 1;
        Errors errors = new Errors();
        if (playNow) {
            if (blank(username)) errors.add("username", "Vui lòng nhập tên tài khoản");
        } else {
            checkUsername(username, errors);
            checkEmail(str(b, "email"), errors, null);
            checkNewPassword(str(b, "password"), str(b, "password_confirmation"), errors);
            String phone = str(b, "phone_number");
            if (!blank(phone) && !PHONE.matcher(phone).matches()) {
                errors.add("phone_number", "Số điện thoại không hợp lệ");
            }
        }
        if (!blank(username) && byUsername(username) != null) {
            errors.add("username", "Tên tài khoản đã tồn tại");
        }
        if (!errors.isEmpty()) return errors.reply();

        // A play-now account keeps only its username.
        Account a = playNow ? addAccount(username, null, null, 1) : addAccount(username, str(b, "password"), str(b, "email"), 0);
        if (!playNow) {
            a.firstName = str(b, "first_name");
            a.lastName = str(b, "last_name");
            a.phone = blank(str(b, "phone_number")) ? null : str(b, "phone_number");
        }
        return ok("Đăng ký thành công", null);
    }

    private Reply login(JsonObject b) {
        Account a = byUsername(str(b, "username"));
        boolean playNowLogin = a != null && a.isPlayNow == 1 && integer(b, "is_play_now") == 1;
        if (a == null || !(playNowLogin || (a.password != null && a.password.equals(str(b, "password"))))) {
            return error(401, "Sai tên tài khoản hoặc mật khẩu");
        }
        String device = str(b, "device_uid");
        if (!blank(device) && !a.devices.contains(device)) a.devices.add(device);
        return ok("Đăng nhập thành công", loginData(a));
    }

    private Reply refresh(String auth) {
        Token old = tokens.get(bareToken(auth));
        if (old == null || !accounts.containsKey(old.accountId())) {
            return error(401, "Phiên đăng nhập không hợp lệ");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", issueToken(accounts.get(old.accountId())));
        return ok("Làm mới phiên đăng nhập thành công", data);
    }

    private Reply forgotPassword(JsonObject b) {
        String email = str(b, "email");
        Errors errors = new Errors();
        if (checkEmailFormat(email, errors)
                && accounts.values().stream().noneMatch(a -> email.equalsIgnoreCase(a.email))) {
            errors.add("email", "Email không tồn tại trong hệ thống");
        }
        if (!errors.isEmpty()) return errors.reply();
        return ok("Vui lòng kiểm tra email để đặt lại mật khẩu", null);
    }

    private Reply updatePassword(String auth, JsonObject b) {
        Account a = authorized(auth);
        if (a == null) return unauthorized();
        String email = str(b, "email");
        String password = str(b, "new_password");
        Errors errors = new Errors();
        checkEmail(email, errors, a);
        checkNewPassword(password, str(b, "new_password_confirmation"), errors);
        if (!errors.isEmpty()) return errors.reply();
        a.email = email;
        a.password = password;
        a.isPlayNow = 0;
        a.updatedAt = now();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_play_now", 0);
        return ok("Cập nhật mật khẩu thành công", data);
    }

    private Reply updateUsername(String auth, JsonObject b) {
        Account a = authorized(auth);
        if (a == null) return unauthorized();
        String username = str(b, "username");
        String email = str(b, "email");
        String password = str(b, "password");
        Errors errors = new Errors();
        if (checkUsername(username, errors)) {
            Account other = byUsername(username);
            if (other != null && other.id != a.id) errors.add("username", "Tên tài khoản đã tồn tại");
        }
        // A play-now account has neither, so it must get both now; a normal one may change them.
        if (a.isPlayNow == 1 || !blank(email)) checkEmail(email, errors, a);
        if (a.isPlayNow == 1 || !blank(password)) checkPassword(password, errors);
        if (!errors.isEmpty()) return errors.reply();
        a.username = username;
        if (!blank(email)) a.email = email;
        if (!blank(password)) a.password = password;
        a.isPlayNow = 0;
        a.updatedAt = now();
        return ok("Cập nhật tên tài khoản thành công", loginData(a));
    }

    private Reply identifyVerification(String auth, JsonObject b) {
        Account a = authorized(auth);
        if (a == null) return unauthorized();
        String identity = str(b, "identity");
        String fullName = str(b, "full_name");
        Errors errors = new Errors();
        if (identity == null || !IDENTITY.matcher(identity).matches()) {
            errors.add("identity", "Số CMND/CCCD phải gồm 9 hoặc 12 chữ số");
        } else if (accounts.values().stream().anyMatch(o -> o.id != a.id && identity.equals(o.identity))) {
            errors.add("identity", "Số CMND/CCCD đã được sử dụng");
        }
        if (blank(fullName)) errors.add("full_name", "Vui lòng nhập họ và tên");
        if (!errors.isEmpty()) return errors.reply();
        a.identity = identity;
        a.fullName = fullName.trim();
        a.updatedAt = now();
        return ok("Xác thực tài khoản thành công", null);
    }

    private Reply addDevice(String auth, JsonObject b) {
        Account a = authorized(auth);
        if (a == null) return unauthorized();
        String uuid = str(b, "device_uuid");
        if (blank(uuid)) return new Errors().add("device_uuid", "Thiếu mã thiết bị").reply();
        if (!a.devices.contains(uuid)) a.devices.add(uuid);
        return ok("Đăng ký thiết bị thành công", b);
    }

    private Reply deleteDevice(String auth, String uuid) {
        Account a = authorized(auth);
        if (a == null) return unauthorized();
        a.devices.remove(uuid);
        return ok("Xoá thiết bị thành công", null);
    }

    private Reply verifyReceipt(JsonObject b) {
        String time = str(b, "time");
        String hmac = str(b, "token");
        String receipt = str(b, "receipt_data");
        if (blank(time) || blank(hmac) || blank(receipt) || blank(str(b, "username"))) {
            return receiptResult(400, "Thiếu dữ liệu giao dịch");
        }
        if (appKey == null || !MessageDigest.isEqual(
                hmacHex(appKey, time).getBytes(StandardCharsets.UTF_8), hmac.getBytes(StandardCharsets.UTF_8))) {
            return receiptResult(401, "Chữ ký giao dịch không hợp lệ");
        }
        if (byUsername(str(b, "username")) == null) return receiptResult(400, "Tài khoản không tồn tại");

        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(receipt).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return receiptResult(400, "Dữ liệu giao dịch không hợp lệ");
        }
        String purchaseToken = str(purchase, "purchaseToken");
        if (blank(purchaseToken)) return receiptResult(400, "Giao dịch thiếu mã giao dịch");
        if (!equal(str(purchase, "productId"), str(b, "product_identifier"))) {
            return receiptResult(400, "Sản phẩm không khớp với giao dịch");
        }
        if (!equal(str(purchase, "purchaseTime"), time)) {
            return receiptResult(400, "Thời gian giao dịch không khớp");
        }
        if (!equal(str(purchase, "packageName"), str(b, "package_identifier"))) {
            return receiptResult(400, "Ứng dụng không khớp với giao dịch");
        }
        if (verified.contains(purchaseToken)) return receiptResult(409, "Giao dịch đã được xác thực trước đó");
        verified.add(purchaseToken);
        return receiptResult(200, "Xác thực giao dịch thành công");
    }

    // ---- accounts and tokens ---------------------------------------------------------------

    private Account byUsername(String username) {
        if (username == null) return null;
        for (Account a : accounts.values()) {
            if (username.equals(a.username)) return a;
        }
        return null;
    }

    private String issueToken(Account a) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(token, new Token(a.id, System.currentTimeMillis() + tokenLifetimeMillis));
        return token;
    }

    /** The account of a known, unexpired token in the Authorization header, or null. */
    private Account authorized(String auth) {
        Token t = tokens.get(bareToken(auth));
        if (t == null || System.currentTimeMillis() >= t.expiresAt()) return null;
        return accounts.get(t.accountId());
    }

    /** The token of an Authorization header, sent as "Bearer <token>" or bare. */
    private static String bareToken(String auth) {
        if (auth == null) return "";
        String t = auth.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t;
    }

    private Map<String, Object> loginData(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", issueToken(a));
        data.put("user_id", a.id);
        data.put("username", a.username);
        data.put("created_at", a.createdAt);
        data.put("updated_at", a.updatedAt);
        data.put("is_play_now", a.isPlayNow);
        return data;
    }

    // ---- validation ------------------------------------------------------------------------

    /** Field errors gathered into one 422 answer; its message is the first error's. */
    private static final class Errors {
        private final List<Map<String, String>> list = new ArrayList<>();

        Errors add(String field, String message) {
            Map<String, String> e = new LinkedHashMap<>();
            e.put("field", field);
            e.put("message", message);
            list.add(e);
            return this;
        }

        boolean isEmpty() {
            return list.isEmpty();
        }

        Reply reply() {
            return answer(422, list.get(0).get("message"), Map.of("errors", list));
        }
    }

    private static boolean checkUsername(String username, Errors errors) {
        if (username == null || !USERNAME.matcher(username).matches()) {
            errors.add("username", "Tên tài khoản gồm 6-32 ký tự a-z, 0-9 hoặc _");
            return false;
        }
        return true;
    }

    /** A well-formed email that no account but self uses. */
    private void checkEmail(String email, Errors errors, Account self) {
        if (checkEmailFormat(email, errors)
                && accounts.values().stream().anyMatch(other -> other != self && email.equals(other.email))) {
            errors.add("email", "Email đã được sử dụng");
        }
    }

    /** Whether the email is well formed; if not, its field error is added. */
    private static boolean checkEmailFormat(String email, Errors errors) {
        if (email == null || !EMAIL.matcher(email).matches()) {
            errors.add("email", "Email không hợp lệ");
            return false;
        }
        return true;
    }

    private static void checkPassword(String password, Errors errors) {
        if (password == null || password.length() < 6) errors.add("password", "Mật khẩu phải có ít nhất 6 ký tự");
    }

    /** A password that is long enough, and its confirmation equal to it. */
    private static void checkNewPassword(String password, String confirmation, Errors errors) {
        checkPassword(password, errors);
        if (password == null || !password.equals(confirmation)) {
            errors.add("password_confirmation", "Mật khẩu nhập lại không khớp");
        }
    }

    // ---- JSON and helpers ------------------------------------------------------------------

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text;
        try (InputStream in = exchange.getRequestBody()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        if (text.isBlank()) return new JsonObject();
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int integer(JsonObject o, String name) {
        try {
            String s = str(o, name);
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    private static boolean equal(String a, String b) {
        return a != null && a.equals(b);
    }

    private static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static String hmacHex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte x : bytes) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    private static Reply answer(int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        return new Reply(code, body);
    }

    private static Reply ok(String message, Object data) {
        return answer(200, message, data);
    }

    private static Reply error(int status, String message) {
        return answer(status, message, null);
    }

    private static Reply unauthorized() {
        return error(401, "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
    }

    /** verify-receipt's answer: always HTTP 200, the result in the body code, no data. */
    private static Reply receiptResult(int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        return new Reply(200, body);
    }
}
