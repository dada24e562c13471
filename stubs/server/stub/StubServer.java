/*
 * Stub server: a small working replacement, for local runs and tests, of every web host the app
 * calls: its API on server.example:8090 (UserService/..., AuctionService/auctions/...,
 * AuctionService/mobilepush/...), the image upload of www.cabapp.example, the pictures of
 * www.rideapp.example/upimages/, the version file of www.ridebid.example and the geocoder of
 * maps.googleapis.com. It listens on 127.0.0.1 ports 8090 and 80; stubs/hosts points those names
 * here. All state is held in memory, loaded at start from a seed file (default stubs/seed.json);
 * mails go to an outbox file (system property stub.outbox, default target/stub-outbox.txt).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {
    static final ZoneId AMSTERDAM = ZoneId.of("Europe/Amsterdam");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Pattern POSTCODE = Pattern.compile("\\b(\\d{4})\\s?[A-Za-z]{2}\\b");
    static final Reply NOT_FOUND = new Reply(404, "text/plain", "not found");

    static class User {
        String email, userName, md5, state, role, firstName, lastName, mobile, details;
        String mainPicture = "", extraPicture = "";
    }

    record Bid(String user, int price, Instant time) {}

    static class Auction {
        String id, ownerId, ownerDetail, detail, fromAddress, type, state, dealState, winner, rating;
        int startPrice, lowestAllowed, views;
        Instant start, end, service;
        final List<Bid> bids = new ArrayList<>();

        boolean isLive() {
            return state.equals("OPEN") && end.isAfter(Instant.now());
        }

        /** The state as the server tells it: an open auction whose end has passed is closed. */
        String shownState() {
            return state.equals("OPEN") && !isLive() ? "CLOSED" : state;
        }

        Bid lowest() {
            return bids.stream().min(Comparator.comparingInt(Bid::price)).orElse(null);
        }

        int latestPrice() {
            Bid low = lowest();
            return low == null ? 0 : low.price();
        }

        int priceOf(String user) {
            return bids.stream().filter(b -> b.user().equals(user)).mapToInt(Bid::price).min().orElse(0);
        }

        String postcode() {
            Matcher m = POSTCODE.matcher(fromAddress);
            return m.find() ? m.group(1) : "";
        }

        JSONObject toJson() {
            return new JSONObject().put("ID", id).put("State", shownState()).put("DealState", dealState)
                    .put("StartTime", time(start)).put("EndTime", time(end)).put("ServiceTime", time(service))
                    .put("StartPrice", startPrice).put("LatestPrice", latestPrice())
                    .put("OwnerID", ownerId).put("WinnerID", winner).put("AuctionType", type)
                    .put("BidsCount", bids.size()).put("ViewsCount", views).put("Detail", detail)
                    .put("OwnerDetail", ownerDetail).put("RatingFromWinner", rating);
        }
    }

    static class AppUser {
        final String userId;
        String appId = "", keywords = "", roleType = "", auctionType = "";
        int counter;

        AppUser(String userId) {
            this.userId = userId;
        }

        JSONObject toJson() {
            return new JSONObject().put("UserId", userId).put("AppId", appId).put("Counter", counter)
                    .put("Keywords", keywords).put("RoleType", roleType).put("AuctionType", auctionType);
        }
    }

    record Reply(int status, String type, byte[] body) {
        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One request: method, decoded path segments, query, body. */
    static class Request {
        final boolean get, post;
        final List<String> path;
        final Map<String, String> query = new HashMap<>();
        final String contentType;
        final byte[] body;

        Request(String method, URI uri, String contentType, byte[] body) {
            get = method.equals("GET");
            post = method.equals("POST");
            path = Arrays.stream(uri.getPath().split("/")).filter(s -> !s.isEmpty()).collect(Collectors.toList());
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            this.contentType = contentType == null ? "" : contentType;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8).trim();
        }

        /** The body as the app sends a single string: wrapped in quotes, its content not escaped. */
        String string() {
            String s = text();
            return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
        }

        JSONObject json() {
            return text().isEmpty() ? new JSONObject() : new JSONObject(text());
        }

        String query(String name) {
            return query.getOrDefault(name, "");
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Auction> auctions = new LinkedHashMap<>();
    final Map<String, AppUser> appUsers = new HashMap<>();
    final Set<String> subscribers = new HashSet<>();
    final Map<String, double[]> places = new LinkedHashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final String latestVersion;
    final Path outbox;

    StubServer(JSONObject seed, Path outbox) throws IOException {
        this.outbox = outbox;
        Instant t0 = Instant.now();
        latestVersion = seed.getString("latestVersion");
        for (Object o : seed.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = new User();
            u.email = lower(j.getString("email"));
            u.userName = lower(j.optString("username", u.email));
            u.md5 = md5(j.getString("password"));
            u.state = j.getString("state");
            u.role = j.getString("role");
            u.firstName = j.optString("firstName");
            u.lastName = j.optString("lastName");
            u.mobile = j.optString("mobile");
            u.details = details(j.optJSONObject("details", new JSONObject()));
            u.mainPicture = j.optString("mainPicture");
            u.extraPicture = j.optString("extraPicture");
            users.put(u.email, u);
        }
        for (Object o : seed.getJSONArray("auctions")) {
            JSONObject j = (JSONObject) o;
            JSONObject owner = j.getJSONObject("owner");
            Auction a = new Auction();
            a.id = j.getString("id");
            a.ownerId = lower(owner.getString("id"));
            a.ownerDetail = new JSONObject().put("mobile_number", owner.getString("phone"))
                    .put("comment", owner.optString("comment")).toString();
            a.fromAddress = j.getString("from");
            a.detail = new JSONObject().put("distance", j.getInt("distance")).put("estimate_price", j.getInt("estimatePrice"))
                    .put("from_address", a.fromAddress).put("to_address", j.getString("to"))
                    .put("ride_type", j.getString("rideType")).toString();
            a.startPrice = j.getInt("startPrice");
            a.lowestAllowed = j.getInt("lowestPrice");
            a.type = j.getString("type");
            a.state = j.getString("state");
            a.dealState = j.optString("dealState");
            a.winner = lower(j.optString("winner"));
            a.start = t0.plusSeconds(60L * j.getInt("start"));
            a.end = t0.plusSeconds(60L * j.getInt("end"));
            a.service = t0.plusSeconds(60L * j.getInt("service"));
            JSONObject rating = j.optJSONObject("rating");
            a.rating = rating == null ? "" : new JSONObject().put("Comment", rating.getString("Comment"))
                    .put("CreateTime", time(t0.plusSeconds(60L * rating.getInt("CreateTime"))).substring(0, 10))
                    .put("Value", rating.getInt("Value")).toString();
            auctions.put(a.id, a);
        }
        for (Object o : seed.getJSONArray("bids")) {
            JSONObject j = (JSONObject) o;
            auctions.get(j.getString("auction")).bids
                    .add(new Bid(lower(j.getString("user")), j.getInt("price"), t0.plusSeconds(60L * j.getInt("at"))));
        }
        for (Object o : seed.getJSONArray("places")) {
            JSONObject j = (JSONObject) o;
            places.put(j.getString("name").toLowerCase(), new double[] {j.getDouble("lat"), j.getDouble("lng")});
        }
        for (Object o : seed.getJSONArray("pictures")) {
            JSONObject j = (JSONObject) o;
            images.put(j.getString("name"), solidPng(Color.decode(j.getString("color"))));
        }
        for (Object o : seed.getJSONArray("subscribers")) {
            subscribers.add(lower((String) o));
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI(),
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            synchronized (this) {
                reply = route(r);
            }
        } catch (Exception e) {
            reply = new Reply(400, "text/plain", "bad request: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        if (reply.body().length > 0) {
            ex.getResponseBody().write(reply.body());
        }
        ex.close();
    }

    Reply route(Request r) throws IOException {
        List<String> p = r.path;
        if (p.size() > 2 && p.get(0).equals("UserService") && p.get(1).equals("users")) {
            return users(r, p.subList(2, p.size()));
        }
        if (p.size() > 2 && p.get(0).equals("AuctionService") && p.get(1).equals("auctions")) {
            return auctions(r, p.subList(2, p.size()));
        }
        if (p.size() > 3 && p.get(0).equals("AuctionService") && p.get(1).equals("mobilepush") && p.get(2).equals("android")) {
            return push(r, p.subList(3, p.size()));
        }
        if (r.post && match(p, "upload_image.php")) {
            return upload(r);
        }
        if (r.get && match(p, "upimages", "*")) {
            byte[] image = images.get(p.get(1));
            return image == null ? NOT_FOUND : new Reply(200, p.get(1).endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
        if (r.get && match(p, "mobile-version.php")) {
            return new Reply(200, "text/plain; charset=UTF-8", "version:" + latestVersion);
        }
        // Only the address parameter is read; the public geocoder also checks its key and answers
        // REQUEST_DENIED without a valid one, which this route never does.
        if (r.get && match(p, "maps", "api", "geocode", "json")) {
            return ok(geocode(r.query("address")));
        }
        return NOT_FOUND;
    }

    // ---- UserService/users/...

    Reply users(Request r, List<String> p) throws IOException {
        if (r.post && match(p, "register")) {
            return register(r.json());
        }
        if (r.post && match(p, "login")) {
            return ok(login(lower(r.query("username")), r.string()));
        }
        if (r.post && match(p, "newsletter", "subscribe")) {
            return quoted(subscribers.add(lower(r.string())) ? "SUCCESS" : "ALREADY_SUBSCRIBED");
        }
        User u = users.get(lower(p.get(0)));
        if (u == null) {
            return NOT_FOUND;
        }
        if (r.get && match(p, "*", "profile")) {
            return ok(new JSONObject().put("FirstName", u.firstName).put("LastName", u.lastName).put("Email", u.email)
                    .put("MobileNumber", u.mobile).put("Details", u.details)
                    .put("MainPicture", u.mainPicture).put("ExtraPicture", u.extraPicture));
        }
        if (r.post && match(p, "*", "mainpicture")) {
            u.mainPicture = r.string();
            return quoted("SUCCESS");
        }
        if (r.post && match(p, "*", "extrapicture")) {
            u.extraPicture = r.string();
            return quoted("SUCCESS");
        }
        if (r.post && match(p, "*", "sendemail")) {
            Files.createDirectories(outbox.toAbsolutePath().getParent());
            String mail = "From: " + u.email + "\nDate: " + time(Instant.now()) + "\n" + r.string() + "\n\n";
            Files.writeString(outbox, mail, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return quoted("SUCCESS");
        }
        return NOT_FOUND;
    }

    Reply register(JSONObject b) {
        String email = lower(b.getString("Email"));
        String userName = lower(b.optString("UserName", email));
        if (users.containsKey(email)) {
            return quoted("EMAIL_USED");
        }
        if (users.values().stream().anyMatch(u -> u.userName.equals(userName))) {
            return quoted("USER_NAME_USED");
        }
        User u = new User();
        u.email = email;
        u.userName = userName;
        u.md5 = md5(b.getString("Password"));
        u.state = "NOT_ACTIVATED";
        u.role = b.optString("Role", "TAXIDRIVER");
        u.firstName = b.optString("FirstName");
        u.lastName = b.optString("LastName");
        u.mobile = b.optString("MobileNumber");
        u.details = details(new JSONObject());
        users.put(email, u);
        return quoted("SUCCESS");
    }

    JSONObject login(String userName, String md5) {
        User u = users.values().stream().filter(x -> x.userName.equals(userName) || x.email.equals(userName))
                .findFirst().orElse(null);
        if (u == null) {
            // An unknown name has no role of its own: it gets the default role (as in register),
            // so the app tells of an unknown address rather than of another role.
            return new JSONObject().put("State", "NOT_EXIST").put("Role", "TAXIDRIVER");
        }
        return new JSONObject().put("State", u.md5.equalsIgnoreCase(md5) ? u.state : "WRONG_PASSWORD").put("Role", u.role);
    }

    // ---- AuctionService/auctions/...

    Reply auctions(Request r, List<String> p) {
        if (r.post && match(p, "live")) {
            return ok(select(r.json(), true, r));
        }
        if (r.post && match(p, "list")) {
            return ok(select(r.json(), false, r));
        }
        if (r.post && match(p, "list", "deals")) {
            JSONObject filter = r.json().put("State", "SOLD");
            return ok(select(filter.put("WinnerID", filter.optString("WinnerID")), false, r));
        }
        if (r.post && match(p, "live", "biddinginfosbyids")) {
            String user = lower(r.query("userid"));
            JSONArray infos = new JSONArray();
            for (Object id : new JSONArray(r.text())) {
                Auction a = auctions.get(String.valueOf(id));
                if (a != null) {
                    infos.put(new JSONObject().put("AuctionID", a.id).put("MyPrice", a.priceOf(user)).put("LatestPrice", a.latestPrice()));
                }
            }
            return ok(infos);
        }
        if (r.get && match(p, "rating", "owner", "*", "latest")) {
            String from = lower(r.query("from"));
            return auctions.values().stream()
                    .filter(a -> a.ownerId.equals(lower(p.get(2))) && !a.rating.isEmpty() && (from.isEmpty() || a.winner.equals(from)))
                    .max(Comparator.comparing((Auction a) -> new JSONObject(a.rating).getString("CreateTime")).thenComparing(a -> a.service))
                    .map(a -> new Reply(200, "application/json; charset=UTF-8", a.rating)).orElse(ok(""));
        }
        Auction a = auctions.get(p.get(0));
        if (a == null) {
            return NOT_FOUND;
        }
        List<String> rest = p.subList(1, p.size());
        if (r.get && rest.isEmpty()) {
            return ok(a.toJson());
        }
        if (r.post && match(rest, "placebid")) {
            return placeBid(a, r.json());
        }
        if (r.post && match(rest, "cancelbids")) {
            if (!a.isLive()) {
                return quoted("AUCTION_CLOSED");
            }
            String user = lower(r.string());
            a.bids.removeIf(b -> b.user().equals(user));
            return quoted("SUCCESS");
        }
        if (r.get && match(rest, "latestbid")) {
            Bid low = a.lowest();
            return ok(low == null ? "" : new JSONObject().put("BidPrice", low.price()).put("UserID", low.user()));
        }
        if (r.get && match(rest, "bidder", "count")) {
            return quoted(String.valueOf(a.bids.stream().map(Bid::user).distinct().count()));
        }
        if (r.post && match(rest, "bidder", "viewcount")) {
            a.views++;
            return quoted("SUCCESS");
        }
        if (r.post && match(rest, "assignwinnerbyconfirm")) {
            String user = lower(r.string());
            if (!a.state.equals("OPEN") || a.priceOf(user) == 0) {
                return quoted("NOT_ALLOWED");
            }
            a.state = "SOLD";
            a.dealState = "UNPAID";
            a.winner = user;
            return quoted("SUCCESS");
        }
        if (r.post && match(rest, "TAXIDRIVER", "denyconfirm")) {
            String user = lower(r.string());
            a.bids.removeIf(b -> b.user().equals(user));
            a.state = "OPEN";
            a.dealState = "";
            a.winner = "";
            return quoted("SUCCESS");
        }
        if (r.post && match(rest, "deal", "expired")) {
            if (!a.state.equals("SOLD")) {
                return quoted("NOT_SOLD");
            }
            a.dealState = "EXPIRED";
            return quoted("SUCCESS");
        }
        if (r.post && match(rest, "rating", "fromwinner")) {
            if (!a.state.equals("SOLD")) {
                return quoted("NOT_SOLD");
            }
            JSONObject b = r.json();
            a.rating = new JSONObject().put("Comment", b.optString("Comment")).put("CreateTime", b.optString("CreateTime"))
                    .put("Value", b.getInt("Value")).toString();
            return quoted("SUCCESS");
        }
        return NOT_FOUND;
    }

    /** The auctions a list request asks for: live ones (OPEN, end ahead) or all, then the body's filters. */
    JSONArray select(JSONObject f, boolean live, Request r) {
        List<String> tags = Arrays.stream(f.optString("Keywords").split(",")).map(String::trim)
                .filter(t -> !t.isEmpty()).collect(Collectors.toList());
        String order = f.optString("OrderBy", "ServiceTime");
        Comparator<Auction> byOrder = switch (order) {
            case "StartTime" -> Comparator.comparing((Auction a) -> a.start);
            case "EndTime" -> Comparator.comparing((Auction a) -> a.end);
            case "StartPrice" -> Comparator.comparingInt((Auction a) -> a.startPrice);
            case "LatestPrice" -> Comparator.comparingInt(Auction::latestPrice);
            case "ID" -> Comparator.comparing((Auction a) -> a.id);
            default -> Comparator.comparing((Auction a) -> a.service);
        };
        int count = Integer.parseInt(r.query.getOrDefault("count", r.query.getOrDefault("pagecount", "" + Integer.MAX_VALUE)));
        int page = Integer.parseInt(r.query.getOrDefault("pageindex", "0"));
        JSONArray result = new JSONArray();
        auctions.values().stream()
                .filter(a -> !live || a.isLive())
                .filter(a -> !f.has("State") || a.shownState().equals(f.getString("State")))
                .filter(a -> !f.has("DealState") || a.dealState.equals(f.getString("DealState")))
                .filter(a -> !f.has("WinnerID") || a.winner.equals(lower(f.getString("WinnerID"))))
                .filter(a -> f.optString("AuctionType").isEmpty() || a.type.equals(f.getString("AuctionType")))
                .filter(a -> notBefore(a.start, f.optString("StartTimeFrom")) && notBefore(a.end, f.optString("EndTimeFrom"))
                        && notBefore(a.service, f.optString("ServiceTimeFrom")))
                .filter(a -> tags.isEmpty() || tags.stream().anyMatch(t -> a.postcode().startsWith(t)))
                .sorted(f.optBoolean("IsAsc", true) ? byOrder : byOrder.reversed())
                .skip((long) page * count).limit(count)
                .forEach(a -> result.put(a.toJson()));
        return result;
    }

    Reply placeBid(Auction a, JSONObject bid) {
        String user = lower(bid.getString("UserID"));
        int price = bid.getInt("BidPrice");
        if (!a.isLive()) {
            return quoted("AUCTION_CLOSED");
        }
        if (!bid.optString("AppVersionName").equals("version:" + latestVersion)) {
            return quoted("WRONG_APP_VERSION");
        }
        Bid low = a.lowest();
        if (price > a.startPrice || (low != null && price >= low.price())) {
            return quoted("BIDPRICE_TOO_HIGH");
        }
        if (price < a.lowestAllowed) {
            return quoted("BIDPRICE_TOO_LOW");
        }
        a.bids.add(new Bid(user, price, Instant.now()));
        if (low != null && !low.user().equals(user)) {
            appUser(low.user()).counter++;
        }
        return quoted("SUCCESS");
    }

    // ---- AuctionService/mobilepush/android/...

    Reply push(Request r, List<String> p) {
        if (r.post && match(p, "register")) {
            JSONObject b = r.json();
            AppUser u = appUser(lower(b.getString("UserId")));
            u.appId = b.optString("AppId");
            u.keywords = b.optString("Keywords");
            u.roleType = b.optString("RoleType");
            return ok("true");
        }
        if (r.post && match(p, "unregister")) {
            AppUser u = appUsers.get(lower(r.string()));
            boolean registered = u != null && !u.appId.isEmpty();
            if (registered) {
                u.appId = "";
            }
            return ok(String.valueOf(registered));
        }
        if (r.get && match(p, "appuser")) {
            AppUser u = appUsers.get(lower(r.query("userid")));
            return ok(u == null ? "" : u.toJson());
        }
        if (r.post && match(p, "setcounter")) {
            appUser(lower(r.query("userid"))).counter = Integer.parseInt(r.text());
            return ok("true");
        }
        if (r.post && match(p, "setauctiontype", "*")) {
            appUser(lower(p.get(1))).auctionType = r.string();
            return ok("true");
        }
        return NOT_FOUND;
    }

    AppUser appUser(String userId) {
        return appUsers.computeIfAbsent(userId, AppUser::new);
    }

    // ---- other hosts

    /** Keeps the multipart part "userfile" under its file name; answers with the path it is served at. */
    Reply upload(Request r) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(r.contentType);
        if (!boundary.find()) {
            return new Reply(400, "text/plain", "not multipart");
        }
        // ISO-8859-1 maps each byte to one char and back, so the file bytes survive the split.
        String all = new String(r.body, StandardCharsets.ISO_8859_1);
        Pattern fileName = Pattern.compile("name=\"userfile\"[^\r\n]*?filename=\"([^\"]+)\"");
        for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher m = fileName.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
            if (m.find() && part.endsWith("\r\n")) {
                String name = Paths.get(m.group(1)).getFileName().toString();
                images.put(name, part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                return ok("upimages/" + name);
            }
        }
        return new Reply(400, "text/plain", "no userfile");
    }

    /** The seed place named in the address (the first named, e.g. the street before the town), as the geocoder answers. */
    JSONObject geocode(String address) {
        String text = address.toLowerCase();
        // Unlike the public geocoder, which resolves any address, this finds only seed place names
        // contained in the lowercased address and keeps the one that starts earliest, ties going
        // to the first in seed order; e.g. with seed names "dam" and "amsterdam", "Dam 1,
        // Amsterdam" gives "dam" at index 0 rather than "amsterdam" at 7.
        return places.keySet().stream().filter(text::contains).min(Comparator.comparingInt(text::indexOf))
                .map(name -> new JSONObject().put("status", "OK").put("results", new JSONArray().put(new JSONObject()
                        .put("formatted_address", address).put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", places.get(name)[0]).put("lng", places.get(name)[1]))))))
                .orElse(new JSONObject().put("status", "ZERO_RESULTS").put("results", new JSONArray()));
    }

    // ---- helpers

    static boolean match(List<String> path, String... pattern) {
        if (path.size() != pattern.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path.get(i))) {
                return false;
            }
        }
        return true;
    }

    static Reply ok(Object body) {
        return new Reply(200, "application/json; charset=UTF-8", body.toString());
    }

    /** An answer the app compares with its quotes, e.g. "\"SUCCESS\"". */
    static Reply quoted(String s) {
        return ok(JSONObject.quote(s));
    }

    static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase();
    }

    static String time(Instant t) {
        return TIME.format(t.atZone(AMSTERDAM));
    }

    /** True when no (readable) lower bound is given, or t is not before it. */
    static boolean notBefore(Instant t, String from) {
        try {
            return from.isEmpty() || !t.isBefore(LocalDateTime.parse(from, TIME).atZone(AMSTERDAM).toInstant());
        } catch (RuntimeException e) {
            return true;
        }
    }

    static String details(JSONObject d) {
        return new JSONObject().put("DriverDetails", d.optString("DriverDetails")).put("CarDetails", d.optString("CarDetails"))
                .put("OtherDetails", d.optString("OtherDetails")).put("CompanyName", d.optString("CompanyName")).toString();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/seed.json");
        StubServer stub = new StubServer(new JSONObject(Files.readString(seed)),
                Paths.get(System.getProperty("stub.outbox", "target/stub-outbox.txt")));
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        for (int port : new int[] {8090, 80}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
            server.createContext("/", stub);
            server.start();
        }
        System.out.println("stub server ready");
    }
}
