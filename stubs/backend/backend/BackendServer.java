// Stand-in for the app's backend server at Constant.base_url (the 20 calls of WebServices.kt), which
// can't be had. In-memory store seeded from stubs/backend/seed.json; OTP "SMS" go to an outbox.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Random RND = new SecureRandom();
    private static final List<String[]> outbox = new ArrayList<>();
    private static JsonObject db;
    private static int nextId;

    public static synchronized String start() {
        String url = System.getProperty("base_url");
        if (url == null) {
            url = "http://127.0.0.1:" + serve(0).getAddress().getPort() + "/api/";
            System.setProperty("base_url", url);
        }
        return url;
    }

    public static void main(String[] args) throws InterruptedException {
        HttpServer s = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at http://127.0.0.1:" + s.getAddress().getPort() + "/api/");
        Thread.currentThread().join();
    }

    public static synchronized String lastSms(String mobileNo) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equals(mobileNo)) return outbox.get(i)[1];
        }
        return null;
    }

    /** The whole store as JSON, for a run to check what reached the server. */
    public static synchronized String db() {
        return db.toString();
    }

    public static synchronized void reset() {
        try {
            String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))), UTF_8);
            db = new JsonParser().parse(seed).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        outbox.clear();
        nextId = 100; // seeded user ids stay below 100
    }

    private static HttpServer serve(int port) {
        try {
            reset();
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.createContext("/api/", BackendServer::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] body;
        int code = 200;
        if (path.startsWith("files/")) {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 320; x++) for (int y = 0; y < 180; y++) img.setRGB(x, y, path.hashCode() & 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            body = out.toByteArray();
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            JsonObject reply;
            try {
                synchronized (BackendServer.class) {
                    reply = route(path, form, ex.getRequestHeaders(), "http://" + ex.getRequestHeaders().getFirst("Host") + "/api/");
                }
                if (reply == null) {
                    code = 401;
                    reply = message("Unauthorized");
                }
            } catch (RuntimeException e) {
                code = 500;
                reply = message(String.valueOf(e));
            }
            body = GSON.toJson(reply).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Answers one call; null means HTTP 401. */
    private static JsonObject route(String path, Map<String, String> f, Headers h, String base) {
        JsonObject u = find("users", "user_id", h.getFirst("USER_ID"), "access_token", h.getFirst("ACCESS_TOKEN"));
        String need = path.startsWith("exhibitor/") || path.equals("user/exhibitor_otp_confirm") || path.equals("user/exhibitor_change_password") ? "1"
                : path.startsWith("visitor/") ? "2" : path.startsWith("announcements/") ? "" : null;
        if (need != null && (u == null || !need.isEmpty() && !need.equals(str(u, "user_type")))) return null;
        String uid = u == null ? null : str(u, "user_id");
        switch (path) {
            case "user/master_product_type": {
                JsonArray types = new JsonArray();
                for (JsonElement t : db.getAsJsonArray("product_types")) {
                    JsonObject o = t.getAsJsonObject().deepCopy();
                    o.addProperty("is_selected", "0");
                    types.add(o);
                }
                JsonObject d = new JsonObject();
                d.add("master_product_type", types);
                return reply("Success", d);
            }
            case "user/exhibitor_signup": {
                if (find("users", "user_type", "1", "email_id", f.get("email_id")) != null) return reply("Email id is already registered", null);
                JsonObject n = new JsonObject();
                for (String k : new String[]{"full_name", "company_name", "gst_no", "address", "email_id", "mobile_no", "facebook_handle_name",
                        "instagram_handle_name", "password", "device_id", "device_type"}) n.addProperty(k, f.getOrDefault(k, ""));
                n.addProperty("user_id", String.valueOf(nextId++));
                n.addProperty("user_type", "1");
                n.addProperty("access_token", token());
                n.addProperty("is_otp_confirm", "0");
                n.add("product_type_ids", new JsonParser().parse(f.getOrDefault("product_category_id", "[]")));
                db.getAsJsonArray("users").add(n);
                return reply("Registered successfully", loginData(n));
            }
            case "user/exhibitor_login": {
                JsonObject e = find("users", "user_type", "1", "email_id", f.get("email_id"), "password", f.get("password"));
                if (e == null) return reply("Invalid email or password", null);
                e.addProperty("device_id", f.getOrDefault("device_id", ""));
                e.addProperty("device_type", f.getOrDefault("device_type", ""));
                return reply("Login successful", loginData(e));
            }
            case "user/send_otp_by_id": {
                JsonObject e = find("users", "user_id", f.get("user_id"));
                if (e == null) return reply("User not found", null);
                String otp = String.valueOf(1000 + RND.nextInt(9000));
                e.addProperty("otp", otp);
                outbox.add(new String[]{str(e, "mobile_no"), "Your Marriage Mantra OTP is " + otp});
                return reply("OTP sent to your mobile number", new JsonArray());
            }
            case "user/exhibitor_otp_resend": {
                JsonObject e = find("users", "user_type", "1", "mobile_no", f.get("mobile_no"));
                if (e == null) return reply("Mobile number is not registered", null);
                return reply("OTP will be sent to your mobile number", idToken(e));
            }
            case "user/exhibitor_otp_confirm": {
                if (!u.has("otp") || !str(u, "otp").equals(f.get("otp"))) return reply("Invalid OTP", null);
                u.remove("otp");
                u.addProperty("is_otp_confirm", "1");
                return reply("OTP verified successfully", idToken(u));
            }
            case "user/exhibitor_change_password": {
                String p = f.getOrDefault("new_password", "");
                if (p.isEmpty() || !p.equals(f.get("confirm_new_password"))) return message("Passwords do not match");
                u.addProperty("password", p);
                return message("Password changed successfully");
            }
            case "user/device_update": {
                JsonObject d = u != null ? u : new JsonObject();
                d.addProperty("device_type", f.getOrDefault("device_type", ""));
                d.addProperty("device_id", f.getOrDefault("device_id", ""));
                if (u == null) {
                    d.addProperty("exhibitor_or_visitor", f.getOrDefault("exhibitor_or_visitor", ""));
                    db.getAsJsonArray("devices").add(d);
                }
                return reply("Device updated", new JsonArray());
            }
            case "user/visitor_login": {
                JsonObject v = find("users", "user_type", "2", "social_type_id", f.get("social_type_id"), "social_id", f.get("social_id"));
                if (v == null) {
                    v = new JsonObject();
                    v.addProperty("user_id", String.valueOf(nextId++));
                    v.addProperty("user_type", "2");
                    v.addProperty("access_token", token());
                    db.getAsJsonArray("users").add(v);
                }
                for (String k : new String[]{"social_type_id", "social_id", "first_name", "last_name", "email_id", "username", "mobile_number",
                        "device_id", "device_type"}) v.addProperty(k, f.getOrDefault(k, ""));
                JsonObject d = idToken(v);
                d.addProperty("device_id", str(v, "device_id"));
                d.addProperty("device_type", str(v, "device_type"));
                return reply("Login successful", d);
            }
            case "exhibitor/shows":
            case "visitor/shows": {
                JsonArray upcoming = new JsonArray(), past = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("shows")) {
                    JsonObject s = e.getAsJsonObject();
                    (LocalDate.parse(str(s, "show_date")).isBefore(LocalDate.now()) ? past : upcoming).add(show(s));
                }
                JsonObject d = new JsonObject();
                d.addProperty("is_new_message", "0");
                d.add("upcoming_shows", upcoming);
                d.add("past_shows", past);
                return reply("Success", d);
            }
            case "exhibitor/shows_details":
            case "visitor/shows_details": {
                JsonObject s = find("shows", "show_id", f.get("show_id"));
                if (s == null) return reply("Show not found", null);
                JsonObject d = show(s);
                JsonArray images = new JsonArray();
                for (JsonElement i : s.getAsJsonArray("images")) images.add(files(i.getAsJsonObject(), base));
                d.add("images", images);
                d.add("invites", files(s.getAsJsonObject("invites"), base));
                JsonObject r = find("registrations", "user_id", uid, "show_id", str(s, "show_id"));
                d.addProperty("is_register", r == null ? "0" : "1");
                d.addProperty("registration_code", r == null ? "" : str(r, "registration_code"));
                d.addProperty("registration_message", r == null ? "" : "You are registered for this show");
                d.addProperty("is_enquire_enable", find("enquiries", "user_id", uid, "show_id", str(s, "show_id")) == null ? "0" : "1");
                return reply("Success", d);
            }
            case "visitor/shows_register":
            case "exhibitor/enquire_now": {
                boolean visitor = path.startsWith("visitor/");
                if (find("shows", "show_id", f.get("show_id")) == null) return message("Show not found");
                if (find(visitor ? "registrations" : "enquiries", "user_id", uid, "show_id", f.get("show_id")) != null) {
                    return message(visitor ? "You are already registered for this show" : "You have already enquired for this show");
                }
                JsonObject n = new JsonObject();
                n.addProperty("user_id", uid);
                n.addProperty("show_id", f.get("show_id"));
                if (visitor) n.addProperty("registration_code", "MM" + (100000 + RND.nextInt(900000)));
                else {
                    n.addProperty("stall_no", f.getOrDefault("stall_no", ""));
                    n.addProperty("stall_size", f.getOrDefault("stall_size", ""));
                }
                db.getAsJsonArray(visitor ? "registrations" : "enquiries").add(n);
                return message(visitor ? "Registered successfully" : "Enquiry sent successfully");
            }
            case "exhibitor/my_profile": {
                JsonObject p = new JsonObject();
                for (String k : new String[]{"user_id", "full_name", "company_name", "gst_no", "address", "email_id", "mobile_no",
                        "facebook_handle_name", "instagram_handle_name"}) p.addProperty(k, str(u, k));
                JsonArray types = new JsonArray();
                List<String> titles = new ArrayList<>();
                for (JsonElement t : db.getAsJsonArray("product_types")) {
                    JsonObject o = t.getAsJsonObject().deepCopy();
                    boolean chosen = u.getAsJsonArray("product_type_ids").contains(o.get("product_type_id"));
                    if (chosen) titles.add(str(o, "product_type_title"));
                    o.addProperty("is_selected", chosen ? "1" : "0");
                    types.add(o);
                }
                p.addProperty("product_type_title", String.join(", ", titles));
                p.add("product_type_array", types);
                JsonArray bookings = new JsonArray();
                for (JsonElement b : db.getAsJsonArray("bookings")) {
                    if (str(b.getAsJsonObject(), "user_id").equals(uid)) bookings.add(booking(b.getAsJsonObject()));
                }
                JsonObject d = new JsonObject();
                d.add("profile", p);
                d.add("my_bookings", bookings);
                return reply("Success", d);
            }
            case "exhibitor/my_profile_update": {
                for (String k : new String[]{"full_name", "company_name", "gst_no", "address", "facebook_handle_name", "instagram_handle_name"}) {
                    if (f.containsKey(k)) u.addProperty(k, f.get(k));
                }
                if (f.containsKey("pro_cate_array")) u.add("product_type_ids", new JsonParser().parse(f.get("pro_cate_array")));
                return message("Profile updated successfully");
            }
            case "exhibitor/booking_details": {
                JsonObject b = find("bookings", "stall_booking_id", f.get("stall_booking_id"), "user_id", uid);
                if (b == null) return reply("Booking not found", null);
                JsonObject d = new JsonObject();
                d.add("booking_details", booking(b));
                d.add("invites", files(find("shows", "show_id", str(b, "show_id")).getAsJsonObject("invites"), base));
                d.add("amenities", b.getAsJsonArray("amenities").deepCopy());
                return reply("Success", d);
            }
            case "exhibitor/booking_details_update": {
                JsonObject b = find("bookings", "stall_booking_id", f.get("stall_booking_id"), "user_id", uid);
                if (b == null) return message("Booking not found");
                if (!str(b, "is_editable").equals("1")) return message("This booking can no longer be changed");
                for (JsonElement a : new JsonParser().parse(f.getOrDefault("amenities", "[]")).getAsJsonArray()) {
                    for (JsonElement m : b.getAsJsonArray("amenities")) {
                        if (str(m.getAsJsonObject(), "stall_booking_amenities_id").equals(str(a.getAsJsonObject(), "stall_booking_amenities_id"))) {
                            m.getAsJsonObject().addProperty("amenities_quantity", str(a.getAsJsonObject(), "amenities_quantity"));
                        }
                    }
                }
                b.addProperty("fascia_name", f.getOrDefault("fascia_name", ""));
                b.addProperty("special_notes", f.getOrDefault("special_notes", ""));
                return message("Booking details updated successfully");
            }
            case "announcements/list": {
                JsonArray list = new JsonArray();
                for (JsonElement e : db.getAsJsonArray("announcements")) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    JsonObject s = find("shows", "show_id", a.get("show_id").getAsString());
                    a.addProperty("show_name", s == null ? "" : str(s, "show_name"));
                    list.add(a);
                }
                return reply("Success", list);
            }
            default:
                return message("Not found: " + path);
        }
    }

    /** First object in the named store list whose string fields equal the given key/value pairs. */
    private static JsonObject find(String list, String... kv) {
        for (JsonElement e : db.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) match &= o.has(kv[i]) && str(o, kv[i]).equals(kv[i + 1]);
            if (match) return o;
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject message(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject reply(String message, JsonElement data) {
        JsonObject o = message(message);
        o.add("data", data);
        return o;
    }

    private static JsonObject idToken(JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("USER_ID", str(user, "user_id"));
        d.addProperty("ACCESS_TOKEN", str(user, "access_token"));
        return d;
    }

    private static JsonObject loginData(JsonObject user) {
        JsonObject d = idToken(user);
        for (String k : new String[]{"full_name", "company_name", "gst_no", "address", "device_id", "device_type", "facebook_handle_name",
                "instagram_handle_name", "is_otp_confirm", "mobile_no", "email_id"}) d.addProperty(k, str(user, k));
        return d;
    }

    private static JsonObject show(JsonObject s) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"show_id", "show_name", "show_date", "show_venue", "map_latitude", "map_longitude"}) o.add(k, s.get(k));
        return o;
    }

    /** Copy of an image record with its file paths made into URLs served here. */
    private static JsonObject files(JsonObject image, String base) {
        JsonObject o = image.deepCopy();
        o.addProperty("image_url", base + str(image, "image_url"));
        o.addProperty("image_thumbnail", base + str(image, "image_thumbnail"));
        return o;
    }

    /** A booking as the app reads it: its own fields plus those of its show. */
    private static JsonObject booking(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("user_id");
        o.remove("amenities");
        JsonObject s = show(find("shows", "show_id", str(b, "show_id")));
        for (String k : s.keySet()) o.add(k, s.get(k));
        return o;
    }
}
