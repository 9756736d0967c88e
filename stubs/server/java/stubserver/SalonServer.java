/*
 * Routes each HTTP path to a lambda or method through on(), which parses the exchange into a Req
 * and runs the route while holding the store's lock, so routes handle one request at a time. It
 * turns the result into a reply: null becomes 404, a thrown exception 400, a Page HTML, a Bytes
 * its own content type, and anything else JSON through Gson. Replies are ordered maps built with
 * m, ok and fail, while records kept in the store are string maps built with row and with.
 * Referral, registration-reward, loyalty and gift-card vouchers all come from addVoucher. Booking
 * checks freeSlots, which relies on closed and isPast.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the salon's server: the backend the app reaches at https://api.example/ (the Globals and LibGlobals
 * URL constants) and at the literal hosts of the first commit (service.example, menus.example, backend.example,
 * referrals.example, photo-service.example). It is the JDK's HttpsServer on 127.0.0.1:443 with the certificate in
 * stubs/server.p12; stubs/hosts maps those names to 127.0.0.1. State lives in a {@link Store} seeded from
 * stubs/server/salon.json; every answer is computed from the request and the store, and writes show in later reads.
 * Payments always answer unpaid. Fields may come as a query string, a url-encoded form, a JSON body or multipart.
 *
 * Paths served (constant, URL, method, request fields -> reply keys); the same list is in /tmp/team/server-paths.txt:
 * ALL_SALON_DATA (also LibGlobals) /all_salon_data/  GET -> config_phone, config_emailid, config_hours, salon_latitude,
 *     salon_longitude, social_media{}, Reviews{}, modules{Menu..Appointments:[{module_id,module_name}]},
 *     online_booking_url, beacons[{proximityUUID,major,minor,isCheckInBeacon}], gift_card_url, appointment_booking_types[]
 * ABOUT_US /about_us/ GET -> config_aboutus | HOURS /hours/ GET -> config_hours
 * CONTACT_US /contact_us/ GET -> config_contactus, config_emailid | URL_CHECK_VERSION /url_check_version/ GET -> status, current_version
 * URL_NOTIFICATIONS /url_notifications/ GET -> status, notifications[{type,push_message,sent_on}]
 * WhatsNewblog /whatsnewblog/ GET -> [{post_title,post_description,post_image}]
 * MENU_CATEGORY_DYN /menu_category_dyn/ +module/ GET -> [{menu_id,menu_title}]
 * MENU_DETAILS_DYN /menu_details_dyn/ +module/menu GET -> [{sub_menu_title,sub_menu_description,sub_menu_price,sub_menu_file,sub_menu_externallink,menu_id,service_id,duration}]
 * (literal) https://menus.example/wsmenu/sub_menu_list/{salon}/{module}/{menu} GET|POST -> same array
 * SPECIALS_DYN /specials_dyn/ +module/ GET -> [{specials_id,specials_title,specials_description,specials_image,unique_code}]
 * STAFF2_URL /staff2_url/ GET, STAFF2_URL_DYN /staff2_url_dyn/ +module[/sort/asc/1] GET -> [staff rows]
 * GALLERY_URL (getGalleryURL) /gallery_url/ +module/ GET -> [{gallery_image,gallery_title,gallery_description}]
 * EVENTS_DYN /events_dyn/ +module/ GET | VIDEOS /videos/ GET | BEFORE_AFTER /before_after/ GET | PRODUCT_CATEGORIES /product_categories/ GET
 * LASTMIN_APPTS_DYN /lastmin_appts_dyn/ +lma/ GET -> msg, appt_list[{avail_appts_id,date,time,service,with,notes}]
 * SALON_NEWSLETTER /salon_newsletter/ POST email -> msg (1 = added) | CONTACT_FORM /contact_form/ POST | FEEDBACK /feedback/ POST
 * PUSH_TOKEN /push_token/ +regId/2/ POST uniqueAddress -> status, msg
 * APPT_LIST_DYN /appt_list_dyn/ +apptid/ POST salonId, udid -> [appointment rows]   (LibGlobals APPT_LIST /appt_list/)
 * APPT_ADD_DYN /appt_add_dyn/ +apptid/ POST action=Add|Edit|Delete ... -> msg     (LibGlobals APPT_ADD /appt_add/)
 * (literal) /wsappoinments/wsAppoinmentSaveEdit/{salon} on api.example and backend.example POST action=Edit, userid ... -> msg
 * INTEGRATION_USERLOGIN /integration_userlogin/, INTEGRATION_REGISTRATION /integration_registration/, MILL_REGISTER /mill_register/,
 * INTEGRATION_APPT_LIST /integration_appt_list/, IRIS_APT /iris_apt/, FORGOT_PASSWORD /forgot_password/ POST -> status, msg, slc_id, client_id
 * GET_MY_PROFILE /get_my_profile/, PUT_MY_PROFILE /put_my_profile/ (also service.example /ws_clientprofile/getClientProfile
 *     and /ws_clientprofile/updateClientProfile/), photo-service.example /wsimagesharing/imageInsert, service.example
 *     /wsuserlogin/change_password/{salon}
 * URL_SLC_APPTS /url_slc_appts/, URL_CANCEL_BIZ_APPT /url_cancel_biz_appt/, BOOK_SERVICES /book_services/, BOOK_PROVIDERS
 *     /book_providers/, BOOK_SCAN /book_scan/, BOOK_APPT /book_appt/, INTEGRATION_MYSTYLISTS /integration_mystylists/,
 *     CHECK_IN /check_in/, PRESCRIPTIONS /prescriptions/, PICK_ALL_PRODS /pick_all_prods/,
 *     (literal) /wssaloninfo/insert_staff2_products/{salon}/{staffModule}
 * GET_BEACON_INFO /get_beacon_info/ | ADD_TO_WALLET /add_to_wallet/ +salon | MY_WALLET /my_wallet/
 * LOYALTY_REGISTER /loyalty_register/ | LOYALTY_USER_PUNCH /loyalty_user_punch/ +userid/ | LOYALTY_SET_USER_PUNCH /loyalty_set_user_punch/ +userid/code/
 * REFERRAR_ADD /referrar_add/ | URL_REFERED_FRIEND_LIST /url_refered_friend_list/ | REFER_FRIEND /refer_friend/ |
 *     REFER_CODE_CHECK /refer_code_check/ | REFER_REWARDS /refer_rewards/ | URL_REFERRAL_INFO /url_referral_info/ (page) |
 *     (literal) referrals.example /getData/referral2_voucherCode/{code} (page and form)
 * URL_GIFTCARD_DROPDOWN /url_giftcard_dropdown/ GET | PROMO_APPLY /promo_apply/ | URL_GIFTCARD_DETAILS /url_giftcard_details/ |
 *     GIFTCARD_ORDER /giftcard_order/ | CARD_PAYMENT /card_payment/ (always unpaid) | SCRATCH_OFF /scratch_off/
 * IMAGE_UPLOAD /image_upload/, URL_GIFTCARD_IMAGES /url_giftcard_images/ (and /img/, of the absolute image URLs): +name
 * SALON_URL /salon_url/, SALON_FB_URL, SALON_TWITTER_URL, SALON_INSTAGRAM_URL (pages), and any path on salon-shop.example,
 *     salon-giftcards.example, www.beautyshop.example: a small page of the salon
 * LibGlobals URL_PRODUCTS_USER_LOGIN /url_products_user_login/ (email, password: as INTEGRATION_USERLOGIN type 1),
 *     PROD_REGISTER /prod_register/ (as MILL_REGISTER). WSPLUS_INFORMATION is not served (nothing calls it).
 */
public final class SalonServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DATE_TIME = "MM/dd/yyyy hh:mm a";
    private static SalonServer running;
    private final Store store;
    private final HttpsServer http;

    /** Starts the stand-in once per JVM (from the working directory's stubs/) and returns the running instance. */
    public static synchronized SalonServer start() {
        if (running == null) {
            try {
                running = new SalonServer(Paths.get("stubs"));
            } catch (Exception e) {
                throw new IllegalStateException("salon server stand-in did not start: " + e, e);
            }
        }
        return running;
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Salon server stand-in listening on https://" + InetAddress.getByName("api.example").getHostAddress() + ":443/");
        Thread.currentThread().join();
    }

    private SalonServer(Path stubs) throws Exception {
        store = new Store(stubs.resolve("server"));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(stubs.resolve("server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // the address the hosts file gives the app's host names (127.0.0.1 in stubs/hosts)
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 443), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ssl));
        routes();
        // Started from a daemon thread, so the server's dispatcher is a daemon too and never keeps a JVM alive.
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private interface Route {
        Object answer(Req r) throws Exception;
    }

    private static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    private static final class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private void on(String path, Route route) {
        http.createContext(path, ex -> {
            Object out;
            int code = 200;
            try {
                Req r = new Req(ex);
                synchronized (store) {
                    out = route.answer(r);
                }
            } catch (Exception e) {
                out = fail("Bad request: " + e.getMessage());
                code = 400;
            }
            if (out == null) {
                out = fail("Not found");
                code = 404;
            }
            if (out instanceof Bytes) send(ex, code, ((Bytes) out).type, ((Bytes) out).data);
            else if (out instanceof Page) send(ex, code, "text/html; charset=utf-8", ((Page) out).html.getBytes(StandardCharsets.UTF_8));
            else send(ex, code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        });
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void routes() {
        Store s = store;
        // salon config and content
        on("/all_salon_data/", r -> config());
        on("/about_us/", r -> m("config_aboutus", s.cfg("config_aboutus")));
        on("/hours/", r -> m("config_hours", s.cfg("config_hours")));
        on("/contact_us/", r -> m("config_contactus", s.cfg("config_contactus"), "config_emailid", s.cfg("config_emailid")));
        on("/url_check_version/", r -> m("status", true, "current_version", s.cfg("app_version")));
        on("/url_notifications/", r -> {
            JsonArray n = s.salon.getAsJsonArray("notifications");
            return m("status", n.size() > 0, "notifications", n);
        });
        on("/whatsnewblog/", r -> abs(s.salon.getAsJsonArray("posts").deepCopy(), "post_image"));
        on("/menu_category_dyn/", r -> categories(r.seg(0)));
        on("/menu_details_dyn/", r -> items(r.seg(0), r.seg(1)));
        on("/wsmenu/sub_menu_list/", r -> salonOk(r.seg(0)) ? items(r.seg(1), r.seg(2)) : new JsonArray());
        on("/specials_dyn/", r -> s.list("specials", r.seg(0)));
        on("/staff2_url/", r -> staff(firstModule("Staff2")));
        on("/staff2_url_dyn/", r -> staff(r.seg(0)));
        on("/gallery_url/", r -> abs(s.list("gallery", r.seg(0)), "gallery_image"));
        on("/events_dyn/", r -> abs(s.list("events", r.seg(0)), "event_image"));
        on("/videos/", r -> abs(s.salon.getAsJsonArray("videos").deepCopy(), "video_image"));
        on("/before_after/", r -> abs(abs(s.salon.getAsJsonArray("before_after").deepCopy(), "before_image"), "after_image"));
        on("/product_categories/", r -> abs(s.salon.getAsJsonArray("product_categories").deepCopy(), "category_image"));
        on("/lastmin_appts_dyn/", r -> lastMinute(r.seg(0)));
        for (String prefix : new String[]{"/img/", "/image_upload/", "/url_giftcard_images/"})
            on(prefix, r -> {
                byte[] png = s.images.get(r.seg(0));
                return png == null ? null : new Bytes(r.seg(0).endsWith(".png") ? "image/png" : "image/jpeg", png);
            });
        for (String page : new String[]{"/", "/salon_url/", "/salon_fb_url/", "/salon_twitter_url/", "/salon_instagram_url/"})
            on(page, this::webPage);
        // small writes
        on("/salon_newsletter/", r -> {
            String email = r.get("email").toLowerCase();
            if (!isEmail(email)) return m("msg", 0, "message", "Please enter a valid email address");
            if (!s.newsletter.contains(email)) s.newsletter.add(email);
            return m("msg", 1, "message", "Your email address has been added to our newsletter");
        });
        on("/contact_form/", r -> {
            if (r.get("name").isEmpty() || !isEmail(r.get("email")) || r.get("message").isEmpty())
                return fail("Please give your name, a valid email and a message");
            s.messages.add(with(row(r, "name", "email", "phone", "subject", "message"), "kind", "contact"));
            return ok("Thank you, your message has been sent");
        });
        on("/feedback/", r -> {
            int rating = r.get("rating").matches("[1-5]") ? Integer.parseInt(r.get("rating")) : 0;
            if (rating == 0 || !isEmail(r.get("email"))) return fail("Please give a rating from 1 to 5 and a valid email");
            s.messages.add(with(row(r, "name", "email", "rating", "comments"), "kind", "feedback"));
            return ok("Thank you for your feedback");
        });
        on("/push_token/", r -> {
            if (r.seg(0).isEmpty()) return fail("Missing registration id");
            s.pushTokens.put(r.seg(0), r.get("uniqueAddress"));
            return ok("Device registered", "platform", "2".equals(r.seg(1)) ? "android" : r.seg(1));
        });
        // appointment requests, listed by the device's udid
        on("/appt_list_dyn/", r -> apptList(r.seg(0), r));
        on("/appt_list/", r -> apptList(firstModule("Appointments"), r));
        on("/appt_add_dyn/", r -> appt(r.seg(0), r.get("action"), r));
        on("/appt_add/", r -> appt(firstModule("Appointments"), r.get("action"), r));
        on("/wsappoinments/wsAppoinmentSaveEdit/", r -> !salonOk(r.seg(0)) ? m("msg", "Unknown salon")
                : appt("", "Cancelled".equalsIgnoreCase(r.get("status_reservation")) ? "Delete" : r.get("action"), r));
        // client accounts
        on("/integration_userlogin/", this::login);
        on("/integration_registration/", r -> register(r, first(r.get("login_email"), r.get("email")), r.get("login_password")));
        on("/mill_register/", r -> register(r, r.get("email"), r.get("password")));
        on("/url_products_user_login/", r -> {
            r.fields.put("login_email", r.get("email"));
            r.fields.put("login_password", r.get("password"));
            return login(r);
        });
        on("/prod_register/", r -> register(r, r.get("email"), r.get("password")));
        on("/integration_appt_list/", this::loginByZip);
        on("/iris_apt/", this::loginByZip);
        on("/forgot_password/", r -> Store.find(s.clients, "email", r.get("login_email")) == null
                ? fail("This email is not registered") : ok("Your password has been sent to " + r.get("login_email")));
        on("/get_my_profile/", this::profile);
        on("/ws_clientprofile/getClientProfile", this::profile);
        on("/put_my_profile/", this::saveProfile);
        on("/ws_clientprofile/updateClientProfile/", this::saveProfile);
        on("/wsimagesharing/imageInsert", r -> {
            Map<String, String> c = Store.find(s.clients, "client_id", r.get("client_id"));
            byte[] img = r.image("image");
            if (c == null || img == null) return fail("Image not saved");
            return ok("Image uploaded", "image", Store.abs(saveImage(c, img)));
        });
        on("/wsuserlogin/change_password/", this::changePassword);
        // booked (confirmed) appointments of logged-in clients
        on("/url_slc_appts/", this::slcAppts);
        on("/url_cancel_biz_appt/", this::cancelBooking);
        on("/book_services/", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : category(r.get("category_iid"))) {
                JsonObject i = e.getAsJsonObject();
                out.add(m("service_id", str(i, "service_id"), "service_name", str(i, "sub_menu_title"),
                        "price", str(i, "sub_menu_price"), "duration", str(i, "duration")));
            }
            return m("status", !out.isEmpty(), "msg", out.isEmpty() ? "No services found" : "", "services", out);
        });
        on("/book_providers/", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : staff(firstModule("Staff2")))
                if (e.getAsJsonObject().getAsJsonArray("service").contains(service(r.get("service_iid")).get("sub_menu_title")))
                    out.add(e);
            return m("status", out.size() > 0, "msg", out.size() == 0 ? "No providers found" : "", "providers", out);
        });
        on("/book_scan/", r -> {
            List<String> slots = freeSlots(r.get("staff_id"), r.get("date"));
            return m("status", !slots.isEmpty(), "msg", slots.isEmpty() ? (closed(r.get("date") + " 12:00 PM") ? "Salon Closed" : "No free times") : "", "slots", slots);
        });
        on("/book_appt/", this::book);
        on("/integration_mystylists/", r -> {
            JsonArray out = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (Map<String, String> b : Store.where(s.bookings, "slc_id", r.get("slc_id")))
                if (!seen.contains(b.get("staff_id"))) seen.add(b.get("staff_id"));
            for (JsonElement e : staff(firstModule("Staff2"))) if (seen.contains(str(e.getAsJsonObject(), "staff_id"))) out.add(e);
            return m("stylists", out);
        });
        on("/check_in/", this::checkIn);
        on("/prescriptions/", r -> {
            JsonArray out = new JsonArray();
            for (JsonElement e : s.salon.getAsJsonArray("prescriptions"))
                if (str(e.getAsJsonObject(), "slc_id").equals(r.get("slc_id"))) {
                    JsonObject p = e.getAsJsonObject().deepCopy();
                    abs(p.getAsJsonArray("products"), "product_image");
                    out.add(p);
                }
            return m("status", out.size() > 0, "msg", out.size() == 0 ? "No prescriptions found" : "", "prescriptions", out);
        });
        on("/pick_all_prods/", r -> {
            if (Store.find(s.clients, "slc_id", r.get("slc_id")) == null) return fail("Please log in again");
            s.pickups.add(with(row(r, "slc_id", "datetime"), "product_id", "all"));
            return ok("Your products will be ready for pick-up");
        });
        on("/wssaloninfo/insert_staff2_products/", r -> {
            String product = "";
            for (JsonElement e : staff(r.seg(1)))
                if (str(e.getAsJsonObject(), "staff_id").equals(r.get("staff_id")) && r.get("product_id").matches("[1-4]"))
                    product = str(e.getAsJsonObject(), "product" + r.get("product_id") + "_name");
            if (!salonOk(r.seg(0)) || Store.find(s.clients, "slc_id", r.get("slc_id")) == null || product.isEmpty())
                return m("status", false, "msg", "Request not sent");
            s.pickups.add(with(row(r, "product_id", "slc_id", "staff_id"), "product", product));
            return m("status", true, "msg", "Your request has been sent to our team");
        });
        // beacons, wallet
        on("/get_beacon_info/", r -> {
            JsonObject b = beacon(r.get("major"), r.get("minor"));
            JsonObject sp = b == null ? null : special(str(b, "unique_code"));
            if (sp == null || "1".equals(str(b, "isCheckInBeacon"))) return fail("No offer for this beacon");
            return m("status", true, "beacon_name", str(b, "name"), "special_title", str(sp, "specials_title"),
                    "special_image", Store.abs(str(sp, "specials_image")));
        });
        on("/add_to_wallet/", r -> {
            Map<String, String> c = Store.find(s.clients, "slc_id", r.get("slc_id"));
            if (!salonOk(r.seg(0)) || c == null) return fail("Please log in to use your wallet");
            if (special(r.get("unique_code")) == null) return fail("This special is no longer available");
            for (Map<String, String> w : Store.where(s.wallet, "slc_id", r.get("slc_id")))
                if (w.get("unique_code").equals(r.get("unique_code"))) return fail("This special is already in your wallet");
            s.wallet.add(with(row(r, "slc_id", "unique_code"), "added_on", Store.day(0)));
            return ok("The special has been added to your wallet");
        });
        on("/my_wallet/", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> w : Store.where(s.wallet, "slc_id", r.get("slc_id"))) {
                JsonObject sp = special(w.get("unique_code")).deepCopy();
                sp.addProperty("added_on", w.get("added_on"));
                sp.addProperty("specials_image", Store.abs(str(sp, "specials_image")));
                out.add(sp);
            }
            return m("status", !out.isEmpty(), "msg", out.isEmpty() ? "Your wallet is empty" : "", "wallet", out);
        });
        // loyalty punch card
        on("/loyalty_register/", this::loyaltyRegister);
        on("/loyalty_user_punch/", r -> {
            Map<String, String> u = Store.find(s.members, "user_id", r.seg(0));
            JsonObject l = s.section("loyalty");
            return m("status", u == null ? "false" : "true", "msg", u == null ? "Member not found" : "", "punch", u == null ? "0" : u.get("punch"),
                    "offer", str(l, "offer"), "punch_req", str(l, "punch_req"), "prize", str(l, "prize"));
        });
        on("/loyalty_set_user_punch/", this::punch);
        // referrals
        on("/referrar_add/", this::referrer);
        on("/url_refered_friend_list/", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, String> f : Store.where(s.referrals, "referrer_email", r.get("email")))
                out.add(m("redeemed", f.get("redeemed"), "added_on", f.get("added_on"), "referred_email", f.get("referred_email"),
                        "referred_name", f.get("referred_name"), "source", f.get("source")));
            return m("status", !out.isEmpty(), "msg", out.isEmpty() ? "You have no referred friends yet" : "", "referred_persons", out);
        });
        on("/refer_friend/", r -> refer(r, r.get("referrer_email"), first(r.get("source"), "app")));
        on("/refer_code_check/", r -> {
            Map<String, String> v = Store.find(s.vouchers, "voucherCode", r.get("code"));
            return v == null ? fail("Invalid code") : ok("Code added", "voucherCode", v.get("voucherCode"), "voucher_value", v.get("voucher_value"));
        });
        on("/refer_rewards/", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> v : Store.where(s.vouchers, "customer_email", r.get("email")))
                if ("reward".equals(v.get("kind"))) out.add(v);
            return m("status", !out.isEmpty(), "msg", out.isEmpty() ? "No rewards yet" : "", "rewards", out);
        });
        on("/url_referral_info/", r -> new Page(html("Referral Credits", str(s.section("referral_settings"), "reward_description")
                + "<p>" + str(s.section("referral_settings"), "terms_conditions") + "</p>")));
        on("/getData/referral2_voucherCode/", this::referralPage);
        // gift cards and payments
        on("/url_giftcard_dropdown/", r -> {
            JsonObject g = s.section("giftcard").deepCopy();
            g.remove("promocodes");
            g.remove("secret_key");
            return g;
        });
        on("/promo_apply/", r -> {
            JsonElement pct = s.section("giftcard").getAsJsonObject("promocodes").get(r.get("promocode").toUpperCase());
            if (!salonOk(r.get("salon_id")) || pct == null)
                return m("status", "0", "promocode_percentage", "0", "message", "Invalid promo code");
            return m("status", "1", "promocode_percentage", pct.getAsString() + "%", "message", "Promo code applied: " + pct.getAsString() + "%% off");
        });
        on("/url_giftcard_details/", r -> {
            List<Map<String, String>> out = new ArrayList<>();
            for (String code : codes(r.get("voucher_codes"))) {
                Map<String, String> v = Store.find(s.vouchers, "voucherCode", code);
                if (v != null) out.add(v);
            }
            return m("status", !out.isEmpty(), "msg", out.isEmpty() ? "No giftcards available" : "", "vouchers", out);
        });
        on("/giftcard_order/", this::giftcardOrder);
        on("/card_payment/", r -> {
            s.payments.add(new LinkedHashMap<>(r.fields));
            return m("status", false, "paid", false, "transaction_id", "", "amount", first(r.get("amount"), r.get("grand_total")),
                    "msg", "The payment was not completed", "message", "The payment was not completed");
        });
        on("/scratch_off/", this::scratch);
    }

    // ---- content -------------------------------------------------------------------------------------------

    private JsonObject config() {
        JsonObject c = store.section("config").deepCopy();
        c.add("modules", store.section("modules"));
        c.add("beacons", store.salon.getAsJsonArray("beacons"));
        return c;
    }

    private String firstModule(String type) {
        return store.section("modules").getAsJsonArray(type).get(0).getAsJsonObject().get("module_id").getAsString();
    }

    private JsonArray categories(String module) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("menu", module)) {
            JsonObject c = e.getAsJsonObject();
            out.add(json(m("menu_id", str(c, "menu_id"), "menu_title", str(c, "menu_title"))));
        }
        return out;
    }

    private JsonArray items(String module, String menuId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.list("menu", module))
            if (str(e.getAsJsonObject(), "menu_id").equals(menuId))
                for (JsonElement i : e.getAsJsonObject().getAsJsonArray("items")) {
                    JsonObject it = i.getAsJsonObject();
                    for (String k : new String[]{"sub_menu_file", "sub_menu_externallink"}) it.addProperty(k, str(it, k));
                    it.addProperty("menu_id", menuId);
                    out.add(it);
                }
        return out;
    }

    /** The items of a menu category in any Menu module. */
    private JsonArray category(String menuId) {
        JsonArray out = new JsonArray();
        for (JsonElement mod : store.section("modules").getAsJsonArray("Menu"))
            out.addAll(items(mod.getAsJsonObject().get("module_id").getAsString(), menuId));
        return out;
    }

    private JsonObject service(String serviceId) {
        for (JsonElement mod : store.section("modules").getAsJsonArray("Menu"))
            for (JsonElement c : store.list("menu", mod.getAsJsonObject().get("module_id").getAsString()))
                for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items"))
                    if (str(i.getAsJsonObject(), "service_id").equals(serviceId)) return i.getAsJsonObject();
        return new JsonObject();
    }

    /** Staff rows with every key the staff screens read. */
    private JsonArray staff(String module) {
        JsonArray out = new JsonArray();
        int order = 0;
        for (JsonElement e : store.list("staff", module)) {
            JsonObject st = e.getAsJsonObject();
            Map<String, Object> row = m("staff_id", str(st, "staff_id"), "name", str(st, "name"), "designation", str(st, "designation"),
                    "image", Store.abs(str(st, "image")), "description", str(st, "description"));
            JsonArray prods = st.getAsJsonArray("products");
            for (int i = 1; i <= 4; i++) {
                JsonArray p = i <= prods.size() ? prods.get(i - 1).getAsJsonArray() : null;
                row.put("product" + i + "_name", p == null ? "" : p.get(0).getAsString());
                row.put("product" + i, p == null ? "" : Store.abs(p.get(1).getAsString()));
            }
            List<String> gallery = new ArrayList<>();
            for (JsonElement g : st.getAsJsonArray("gallery")) gallery.add(Store.abs(g.getAsString()));
            row.putAll(m("staff_order", String.valueOf(++order), "email", str(st, "email"), "password", "", "phone", str(st, "phone"),
                    "status", "1", "gallery_url", String.join(",", gallery), "url", "https://salon-shop.example/team/" + str(st, "staff_id"),
                    "hours", str(st, "hours"), "service", st.get("service"), "show_staff_request_appt", "1",
                    "request_appt_type", str(st, "request_appt_type")));
            out.add(json(row));
        }
        return out;
    }

    private Object lastMinute(String module) {
        List<Object> out = new ArrayList<>();
        if (module.equals(firstModule("Last_min_appointments")))
            for (JsonElement e : store.salon.getAsJsonArray("last_minute")) {
                JsonObject a = e.getAsJsonObject();
                out.add(m("avail_appts_id", str(a, "avail_appts_id"), "date", Store.day(Integer.parseInt(str(a, "day_offset"))),
                        "time", str(a, "time"), "service", str(a, "service"), "with", str(a, "with"), "notes", str(a, "notes")));
            }
        return m("msg", out.isEmpty() ? "false" : "true", "appt_list", out);
    }

    private JsonObject special(String code) {
        for (JsonElement mod : store.section("modules").getAsJsonArray("Specials"))
            for (JsonElement e : store.list("specials", mod.getAsJsonObject().get("module_id").getAsString()))
                if (code.length() > 0 && str(e.getAsJsonObject(), "unique_code").equals(code)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject beacon(String major, String minor) {
        for (JsonElement e : store.salon.getAsJsonArray("beacons"))
            if (str(e.getAsJsonObject(), "major").equals(major) && str(e.getAsJsonObject(), "minor").equals(minor)) return e.getAsJsonObject();
        return null;
    }

    private Object webPage(Req r) {
        if (r.host.endsWith("api.example") && r.path.startsWith("/salon_") || r.host.endsWith("salon-shop.example") || r.host.endsWith("salon-giftcards.example") || r.host.endsWith("beautyshop.example"))
            return new Page(html(store.cfg("salon_name"), "<p>" + store.cfg("config_contactus").replace("\n", "<br>") + "</p>"));
        return null;
    }

    // ---- appointment requests ------------------------------------------------------------------------------

    private Object apptList(String module, Req r) {
        List<Map<String, String>> out = new ArrayList<>();
        if (salonOk(r.get("salonId")))
            for (Map<String, String> a : store.appointments)
                if (a.get("module").equals(module) && a.get("user_device_id").equals(r.get("udid")) && !r.get("udid").isEmpty()) {
                    Map<String, String> row = new LinkedHashMap<>(a);
                    row.remove("module");
                    row.put("status", a.get("status_reservation"));
                    out.add(row);
                }
        return out;
    }

    /**
     * Add, Edit or Delete a request. Success answers hold "Inserted", "Updated" or "Deleted"; a closed day or hour
     * answers "Salon Closed"; a change the salon won't take online answers with "not" (the app then says to call).
     */
    private Object appt(String module, String action, Req r) {
        if ("Add".equals(action)) {
            if (!module.equals(firstModule("Appointments"))) return m("msg", "Unknown appointment module");
            String err = checkRequest(r);
            if (err != null) return m("msg", err);
            Map<String, String> a = new LinkedHashMap<>();
            a.put("appointment_id", store.newId());
            fillRequest(a, r);
            with(a, "user_device_id", r.get("udid"), "status_reservation", "New", "recommendations", "",
                    "appointment_recommended_notes", "", "response", "", "image", "", "module", module);
            byte[] img = r.image("image");
            if (img != null) a.put("image", saveImage(a, img));
            store.appointments.add(a);
            return m("msg", "Inserted", "appointment_id", a.get("appointment_id"));
        }
        Map<String, String> a = Store.find(store.appointments, "appointment_id", first(r.get("appointment_id"), r.get("userid")));
        if (a == null) return m("msg", "Appointment not found");
        if (!"New".equals(a.get("status_reservation"))) return m("msg", "This appointment can not be changed online");
        if (hoursUntil(a.get("user_appoinment_date")) < 24) return m("msg", "Appointments can not be changed within 24 hours");
        if ("Delete".equals(action)) {
            a.put("status_reservation", "Cancelled");
            return m("msg", "Deleted");
        }
        if (!"Edit".equals(action)) return m("msg", "Unknown action");
        if (!a.get("user_device_id").equals(r.get("udid"))) return m("msg", "Appointment not found for this device");
        String err = checkRequest(r);
        if (err != null) return m("msg", err);
        fillRequest(a, r);
        byte[] img = r.image("image");
        if (img != null) a.put("image", saveImage(a, img));
        return m("msg", "Updated");
    }

    private String checkRequest(Req r) {
        if (r.get("name").isEmpty() || r.get("phone").isEmpty() || !isEmail(r.get("email")) || r.get("service").isEmpty())
            return "Please give your name, phone, a valid email and at least one service";
        if (r.get("udid").isEmpty()) return "Missing device id";
        Date d = parse(r.get("appdate"));
        if (d == null) return "Invalid date";
        if (d.before(new Date())) return "Please choose a future date";
        return closed(r.get("appdate")) ? "Salon Closed" : null;
    }

    private void fillRequest(Map<String, String> a, Req r) {
        String when = new SimpleDateFormat(DATE_TIME, Locale.US).format(parse(r.get("appdate")));
        with(a, "user_name", r.get("name"), "user_email", r.get("email"), "user_phone", r.get("phone"),
                "user_service", r.get("service"), "user_appoinment_date", when, "user_appoinment_text",
                r.get("service").replace(";", ", ") + " on " + when, "user_info", r.get("info"), "service_providers", r.get("service_providers"));
    }

    /** True when the salon is shut on that day or at that hour (date as MM/dd/yyyy hh:mm a). */
    private boolean closed(String dateTime) {
        Date d = parse(dateTime);
        if (d == null) return true;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        for (JsonElement day : store.section("config").getAsJsonArray("closed_days"))
            if (day.getAsInt() == c.get(Calendar.DAY_OF_WEEK)) return true;
        int h = c.get(Calendar.HOUR_OF_DAY);
        return h < store.cfgInt("open_hour") || h >= store.cfgInt("close_hour");
    }

    private static Date parse(String dateTime) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.US).parse(dateTime.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static long hoursUntil(String dateTime) {
        Date d = parse(dateTime);
        return d == null ? 0 : (d.getTime() - System.currentTimeMillis()) / 3_600_000L;
    }

    // ---- client accounts -----------------------------------------------------------------------------------

    private Object login(Req r) {
        String type = first(r.get("type"), "1");
        String key = first(socialKey(type), "email");
        Map<String, String> c = Store.find(store.clients, key, "1".equals(type) ? r.get("login_email") : r.get(key));
        if (c == null || "1".equals(type) && !c.get("password").equals(r.get("login_password")))
            return fail("Invalid login details. Please try again.");
        c.put("token", r.get("token"));
        return account(c, "Login successful");
    }

    private Object register(Req r, String email, String password) {
        String type = first(r.get("type"), "1");
        String social = socialKey(type);
        if (!isEmail(email)) return fail("Please enter a valid email address");
        if (social.isEmpty() && password.length() < 4) return fail("The password must have at least 4 characters");
        if (!social.isEmpty() && r.get(social).isEmpty()) return fail("Missing " + social);
        if (Store.find(store.clients, "email", email) != null) return fail("This email is already registered. Please log in.");
        Map<String, String> c = with(new LinkedHashMap<String, String>(), "slc_id", store.newId(), "client_id", store.newId(), "firstname", r.get("firstname"), "lastname", r.get("lastname"),
                "email", email, "phone", first(r.get("mobile"), r.get("phone")), "password", password, "zipcode", r.get("zipcode"), "image", "");
        for (String k : new String[]{"login_fb", "login_google", "login_twitter", "token"}) c.put(k, r.get(k));
        store.clients.add(c);
        Map<String, String> ref = Store.find(store.referrals, "referred_email", email);
        if (ref != null && "0".equals(ref.get("redeemed"))) {
            ref.put("redeemed", "1");
            addVoucher("RW", str(store.section("referral_settings"), "reward_amount"), store.cfg("salon_name"),
                    ref.get("referrer_email"), "Reward for referring " + ref.get("referred_name"), "reward");
        }
        return account(c, "Registration successful");
    }

    private Object loginByZip(Req r) {
        Map<String, String> c = Store.find(store.clients, "email", r.get("email"));
        if (c == null || !c.get("zipcode").equals(r.get("zipcode"))) return fail("No account found for this email and zip code");
        return account(c, "Login successful");
    }

    private static Object account(Map<String, String> c, String msg) {
        return ok(msg, "slc_id", c.get("slc_id"), "client_id", c.get("client_id"), "firstname", c.get("firstname"),
                "lastname", c.get("lastname"), "email", c.get("email"), "phone", c.get("phone"));
    }

    private Object profile(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("slc_id"));
        if (c == null || !salonOk(r.get("salon_id"))) return fail("Client not found");
        return m("status", true, "firstname", c.get("firstname"), "lastname", c.get("lastname"), "email", c.get("email"),
                "phone", c.get("phone"), "image", Store.abs(first(c.get("image"), "avatar.png")));
    }

    private Object saveProfile(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("slc_id"));
        if (c == null || !salonOk(r.get("salon_id")) || !r.get("client_id").isEmpty() && !r.get("client_id").equals(c.get("client_id")))
            return fail("Client not found");
        if (!r.get("email").isEmpty() && !isEmail(r.get("email"))) return fail("Please enter a valid email address");
        for (String k : new String[]{"firstname", "lastname", "email", "phone"}) if (!r.get(k).isEmpty()) c.put(k, r.get(k));
        byte[] img = r.image("image");
        if (img != null) c.put("image", saveImage(c, img));
        return ok("Your profile has been updated");
    }

    private Object changePassword(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("slc_id"));
        if (c == null || !salonOk(r.seg(0))) return fail("Please log in again");
        if (!c.get("password").equals(r.get("old_password"))) return fail("The old password is incorrect");
        if (r.get("new_password").length() < 4) return fail("The new password must have at least 4 characters");
        c.put("password", r.get("new_password"));
        return ok("Your password has been changed");
    }

    /** Stores an uploaded image under a name of its owner's id and returns the name. */
    private String saveImage(Map<String, String> owner, byte[] img) {
        String name = (owner.containsKey("appointment_id") ? "appt_" + owner.get("appointment_id") : "profile_" + owner.get("slc_id"))
                + (img.length > 3 && img[1] == 'P' && img[2] == 'N' ? ".png" : ".jpg");
        store.images.put(name, img);
        return name;
    }

    // ---- booked appointments -------------------------------------------------------------------------------

    private Object slcAppts(Req r) {
        if (Store.find(store.clients, "slc_id", r.get("slc_id")) == null)
            return m("status", false, "message", "Please log in again", "appointments", new ArrayList<>());
        List<Object> up = new ArrayList<>(), past = new ArrayList<>();
        for (Map<String, String> b : Store.where(store.bookings, "slc_id", r.get("slc_id")))
            (isPast(b) ? past : up).add(m("appt_id", Integer.parseInt(b.get("ap_id")), "service", b.get("service"), "emp", b.get("emp"),
                    "ap_id", b.get("ap_id"), "apd_id", b.get("apd_id"), "staff_id", b.get("staff_id"), "service_id", b.get("service_id"),
                    "date", b.get("date"), "time", b.get("time"), "service_type", b.get("service_type")));
        return m("status", true, "appt_type", "mill", "message", up.isEmpty() ? "No Appointments found" : "", "appointments", up,
                "past_appointments", past);
    }

    private static boolean isPast(Map<String, String> b) {
        try {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).parse(b.get("date") + " " + b.get("time")).before(new Date());
        } catch (ParseException e) {
            return true;
        }
    }

    private Object cancelBooking(Req r) {
        Map<String, String> b = Store.find(Store.where(store.bookings, "slc_id", r.get("slc_id")), "ap_id", r.get("ap_id"));
        if (b == null || !salonOk(r.get("salon_id"))) return m("status", 0, "message", "Appointment not found");
        if (isPast(b)) return m("status", 0, "message", "Past appointments can not be cancelled");
        store.bookings.remove(b);
        return m("status", 1, "message", "Your appointment has been cancelled");
    }

    /** Free hourly start times (HH:mm) of a staff member on a day (MM/dd/yyyy). */
    private List<String> freeSlots(String staffId, String date) {
        List<String> out = new ArrayList<>();
        for (int h = store.cfgInt("open_hour"); h < store.cfgInt("close_hour"); h++) {
            String time = String.format("%02d:00", h);
            if (closed(date + " 12:00 PM") || isPast(with(new LinkedHashMap<String, String>(), "date", date, "time", time))) continue;
            boolean taken = false;
            for (Map<String, String> b : store.bookings)
                taken |= b.get("staff_id").equals(staffId) && b.get("date").equals(date) && b.get("time").equals(time);
            if (!taken) out.add(time);
        }
        return out;
    }

    private Object book(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("slc_id"));
        JsonObject service = service(r.get("service_id"));
        JsonObject who = null;
        for (JsonElement e : staff(firstModule("Staff2"))) if (str(e.getAsJsonObject(), "staff_id").equals(r.get("staff_id"))) who = e.getAsJsonObject();
        if (c == null) return fail("Please log in again");
        if (who == null || !service.has("service_id")) return fail("Please choose a service and a provider");
        if (!freeSlots(r.get("staff_id"), r.get("date")).contains(r.get("time"))) return fail("This time is no longer available");
        Map<String, String> old = Store.find(Store.where(store.bookings, "slc_id", c.get("slc_id")), "ap_id", r.get("ap_id"));
        if (old != null) store.bookings.remove(old);
        Map<String, String> b = with(new LinkedHashMap<String, String>(), "ap_id", store.newId(), "apd_id", store.newId(), "slc_id", c.get("slc_id"),
                "service_id", r.get("service_id"), "service", str(service, "sub_menu_title"), "staff_id", r.get("staff_id"),
                "emp", str(who, "name"), "date", r.get("date"), "time", r.get("time"), "service_type", "S");
        store.bookings.add(b);
        return ok("Your appointment is booked", "appt_id", b.get("ap_id"));
    }

    private Object checkIn(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("slc_id"));
        if (c == null || !salonOk(r.get("salon_id"))) return fail("Please log in to check in");
        if (!r.get("major").isEmpty()) {
            JsonObject b = beacon(r.get("major"), r.get("minor"));
            if (b == null || !"1".equals(str(b, "isCheckInBeacon"))) return fail("Unknown check-in beacon");
        }
        store.checkins.add(row(r, "slc_id", "client_id", "checkInTime", "major", "minor"));
        for (Map<String, String> b : Store.where(store.bookings, "slc_id", c.get("slc_id")))
            if (b.get("date").equals(Store.day(0))) return ok("You are checked in for " + b.get("service") + " at " + b.get("time"));
        return ok("You are checked in. We will be with you shortly.");
    }

    // ---- loyalty -------------------------------------------------------------------------------------------

    private Object loyaltyRegister(Req r) {
        if (!salonOk(r.get("salon_id")) || r.get("user_name").isEmpty() || !isEmail(r.get("user_email"))
                || r.get("user_phone").isEmpty() || r.get("user_zip").length() < 4)
            return m("status", "false", "msg", "Please give your name, a valid email, your phone and zip code");
        Map<String, String> u = Store.find(store.members, "user_email", r.get("user_email"));
        if (u != null) return m("status", "true", "user_id", u.get("user_id"), "msg", "Welcome back, " + u.get("user_name"));
        u = with(row(r, "user_name", "user_email", "user_phone", "user_zip", "user_mac"), "user_id", store.newId(), "punch", "0");
        store.members.add(u);
        return m("status", "true", "user_id", u.get("user_id"), "msg", "You have joined our loyalty programme");
    }

    private Object punch(Req r) {
        Map<String, String> u = Store.find(store.members, "user_id", r.seg(0));
        JsonObject l = store.section("loyalty");
        if (u == null) return m("status", "false", "msg", "Member not found", "punch_equal", "0");
        if (!r.seg(1).equals(str(l, "auth_code"))) return m("status", "false", "msg", "Invalid authorization code", "punch_equal", "0");
        int punch = Integer.parseInt(u.get("punch")) + 1;
        if (punch < Integer.parseInt(str(l, "punch_req"))) {
            u.put("punch", String.valueOf(punch));
            return m("status", "true", "msg", "The punch has been approved!", "punch_equal", "0");
        }
        u.put("punch", "0");
        String code = addVoucher("LY", "0", store.cfg("salon_name"), u.get("user_email"), str(l, "prize"), "loyalty");
        return m("status", "true", "msg", "Your card is complete! Redemption code " + code + " is on its way to " + u.get("user_email"), "punch_equal", "1");
    }

    // ---- referrals -----------------------------------------------------------------------------------------

    private Object referrer(Req r) {
        Map<String, String> c = Store.find(store.clients, "slc_id", r.get("SlcId"));
        if (c == null || !c.get("client_id").equals(r.get("ClientId"))) return m("status", false, "message", "Please log in again");
        double total = 0;
        for (Map<String, String> v : Store.where(store.vouchers, "customer_email", c.get("email")))
            if ("reward".equals(v.get("kind"))) total += Double.parseDouble(v.get("voucher_value"));
        JsonObject settings = store.section("referral_settings").deepCopy();
        settings.remove("reward_amount");
        return m("status", true, "id", Integer.parseInt(c.get("client_id")),
                "referrer_details", m("email", c.get("email"), "name", (c.get("firstname") + " " + c.get("lastname")).trim()),
                "referral_settings", settings, "total_referrals_count", Store.where(store.referrals, "referrer_email", c.get("email")).size(),
                "rewards_total_amount", String.format(Locale.US, "%.2f", total));
    }

    /** Records a referred friend, who gets a referral code (a voucher of the reward amount). */
    private Map<String, Object> refer(Req r, String referrerEmail, String source) {
        if (r.get("name").isEmpty() || !isEmail(r.get("email")) || !isEmail(referrerEmail))
            return fail("Please give your friend's name and a valid email");
        if (Store.find(store.referrals, "referred_email", r.get("email")) != null || Store.find(store.clients, "email", r.get("email")) != null)
            return fail(r.get("email") + " has already been referred or is already a client");
        store.referrals.add(with(new LinkedHashMap<String, String>(), "referrer_email", referrerEmail, "referred_name", r.get("name"), "referred_email", r.get("email"),
                "referred_phone", r.get("phone"), "added_on", Store.day(0), "source", source, "redeemed", "0"));
        String code = addVoucher("RF", str(store.section("referral_settings"), "reward_amount"), first(r.get("referrer_name"), referrerEmail),
                r.get("email"), "Referral from " + first(r.get("referrer_name"), referrerEmail), "referral");
        return ok("Thank you! " + r.get("name") + " will receive the referral code by email.", "voucher_code", code);
    }

    /** The page a shared referral link opens: GET shows the form, POST records the friend and shows the code. */
    private Object referralPage(Req r) {
        String[] parts = new String[0];
        try {
            String code = r.seg(0);
            for (int i = 0; i < 3; i++) code = new String(Base64.getMimeDecoder().decode(code), StandardCharsets.UTF_8);
            parts = code.split("-");
        } catch (IllegalArgumentException e) {
            // not a referral code: answered below
        }
        Map<String, String> c = parts.length == 3 && salonOk(parts[0]) ? Store.find(store.clients, "client_id", parts[1]) : null;
        if (c == null) return new Page(html("Referral", "<p>This referral link is invalid.</p>"));
        if ("POST".equals(r.method)) {
            r.fields.put("referrer_name", c.get("firstname") + " " + c.get("lastname"));
            Map<String, Object> res = refer(r, c.get("email"), parts[2]);
            return new Page(html("Referral", "<p>" + res.get("msg") + (res.containsKey("voucher_code") ? " Your code: <b>" + res.get("voucher_code") + "</b>" : "") + "</p>"));
        }
        return new Page(html("You are referred to " + store.cfg("salon_name"), "<p>by " + c.get("firstname") + " " + c.get("lastname")
                + "</p><form method=post><input name=name placeholder=Name><input name=email placeholder=Email>"
                + "<input name=phone placeholder=Phone><button type=submit>Submit</button></form>"));
    }

    // ---- gift cards, lottery -------------------------------------------------------------------------------

    /** A gift-card order, taken only with a payment's transaction id; each card becomes a voucher. */
    private Object giftcardOrder(Req r) {
        int qty = r.get("quantity").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("quantity"))) : 1;
        double amount = r.get("amount").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(r.get("amount")) : 0;
        if (r.get("transaction_id").isEmpty()) return fail("The payment was not completed");
        if (amount <= 0 || r.get("name").isEmpty() || !isEmail(r.get("email"))) return fail("Please give the amount, your name and a valid email");
        List<String> codes = new ArrayList<>();
        String value = String.valueOf(Math.round(amount / qty));
        for (int i = 0; i < qty; i++) {
            String code = addVoucher("GC", value, r.get("name"), r.get("email"), r.get("message"), "giftcard");
            Map<String, String> v = Store.find(store.vouchers, "voucherCode", code);
            with(v, "recipient_name", r.get("r_name"), "recipient_email", r.get("r_email"), "delivery_method", r.get("delivery_method"),
                    "delivery_date", r.get("delivery_date"), "transaction_id", r.get("transaction_id"), "image", r.get("image"));
            byte[] img = r.image("image_data");
            if (img != null) {
                store.images.put(code + ".png", img);
                v.put("image", code + ".png");
            }
            codes.add(code);
        }
        return ok("Your gift card order has been placed", "voucher_code", codes.get(0), "voucher_codes", codes);
    }

    private String addVoucher(String prefix, String value, String from, String email, String message, String kind) {
        String code = prefix + "-" + store.newId();
        store.vouchers.add(with(new LinkedHashMap<String, String>(), "voucherCode", code, "voucher_value", value, "customer_name", from,
                "customer_email", email, "message", message, "kind", kind));
        return code;
    }

    private static List<String> codes(String list) {
        List<String> out = new ArrayList<>();
        try {
            for (JsonElement e : JsonParser.parseString(list).getAsJsonArray()) out.add(e.getAsString());
        } catch (RuntimeException e) {
            for (String c : list.replaceAll("[\\[\\]\"]", "").split(",")) if (!c.trim().isEmpty()) out.add(c.trim());
        }
        return out;
    }

    private Object scratch(Req r) {
        if (r.get("udid").isEmpty()) return fail("Missing device id");
        for (Map<String, String> p : Store.where(store.plays, "udid", r.get("udid")))
            if (p.get("day").equals(Store.day(0))) return fail("You have already played today. Come back tomorrow!");
        JsonObject lot = store.section("lottery");
        int n = store.plays.size(), odds = lot.get("odds").getAsInt();
        JsonArray prizes = lot.getAsJsonArray("prizes");
        String prize = n % odds == 0 ? prizes.get(n / odds % prizes.size()).getAsString() : "";
        store.plays.add(with(row(r, "udid"), "day", Store.day(0), "prize", prize));
        return m("status", true, "won", !prize.isEmpty(), "prize", prize, "msg", prize.isEmpty() ? "Better luck next time!" : "You won: " + prize);
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private boolean salonOk(String id) {
        return id.isEmpty() || id.equals(store.cfg("salon_id"));
    }

    static boolean isEmail(String s) {
        return s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String first(String a, String b) {
        return a == null || a.isEmpty() ? b : a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Makes the image names under key absolute URLs. */
    private static JsonArray abs(JsonArray rows, String key) {
        for (JsonElement e : rows) e.getAsJsonObject().addProperty(key, Store.abs(str(e.getAsJsonObject(), key)));
        return rows;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static Map<String, Object> ok(String msg, Object... more) {
        Map<String, Object> out = m("status", true, "msg", msg, "message", msg);
        out.putAll(m(more));
        return out;
    }

    private static Map<String, Object> fail(String msg) {
        return m("status", false, "msg", msg, "message", msg);
    }

    private static JsonElement json(Object o) {
        return GSON.toJsonTree(o);
    }

    /** A record of the named request fields. */
    private static Map<String, String> row(Req r, String... names) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String n : names) out.put(n, r.get(n));
        return out;
    }

    /** Puts the key-value pairs into the row and returns it. */
    private static Map<String, String> with(Map<String, String> row, String... kv) {
        for (int i = 0; i < kv.length; i += 2) row.put(kv[i], kv[i + 1]);
        return row;
    }

    /** The client field a login or registration type names: 2 Facebook, 3 Google, 4 Twitter; "" for e-mail (1). */
    private static String socialKey(String type) {
        return "2".equals(type) ? "login_fb" : "3".equals(type) ? "login_google" : "4".equals(type) ? "login_twitter" : "";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=utf-8><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
