// Stand-in for the game's HTTPS account API (the server behind app.net.ServerApi), which can't be
// had here. A small standalone program (JDK only) run as its own process on 127.0.0.1: every
// ServerApi call posts a form to the base URL itself (the script names are hidden and stay empty),
// so the call is told apart by its form keys, and the reply is the XML that the matching app.net
// handler parses, worked out from what was sent and from this server's in-memory state.
//
// Key store (made at build/run time, never committed), e.g. in target/:
//   keytool -genkeypair -alias apiserver -keyalg RSA -keysize 2048 -validity 3650 \
//     -dname CN=127.0.0.1 -ext SAN=IP:127.0.0.1,DNS:localhost \
//     -storetype PKCS12 -keystore target/apiserver.p12 -storepass changeit -keypass changeit
//   keytool -exportcert -alias apiserver -keystore target/apiserver.p12 -storepass changeit \
//     -file target/apiserver.cer
//   keytool -importcert -noprompt -alias apiserver -file target/apiserver.cer \
//     -storetype PKCS12 -keystore target/apiserver-trust.p12 -storepass changeit
// The app's JVM then trusts it with -Djavax.net.ssl.trustStore=target/apiserver-trust.p12
// -Djavax.net.ssl.trustStorePassword=changeit, and its settings EnumURL1, EnumURL2 and WebURL are
// https://127.0.0.1:PORT/.
//
// Start: java -cp target/classes apiserver.ApiServer PORT KEYSTORE STOREPASS GAMEPORT [GAMENAME]
// (GAMEPORT is the stand-in game server's port on 127.0.0.1, listed in the login and server list
// replies.) Server notices to send: lines "type|title|message" in notices.txt beside KEYSTORE,
// sent with the next login reply (in its <gs>, where LoginHandler reads them; BaseScene's types:
// 16/32 message, 64 html, 128 web page URL, 4096 URL opened outside, 8192 toast), then the file
// is removed. Config elements to add (for instance <ratemessage type="1" index="1">text</ratemessage>
// or <update><message/><url/><force/></update>, as ConfigXmlHandler reads them): in config.txt beside
// KEYSTORE, sent with the next config reply, then the file is removed.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ApiServer {
    /** Points a new account starts with. */
    static final long START_POINTS = 10000;
    /** Points one watched rewarded ad gives, online (account) and offline (single play). */
    static final int REWARD_ONLINE = 1000;
    static final int REWARD_OFFLINE = 1000;
    /** Seconds after a watched ad before the next one (per account, or per device in single play). */
    static final int AD_COOLDOWN = 20;
    /** The bonus panel of the hub: points offered at an account's first login of a day, and how
     *  many times that a claim after a watched video gives. */
    static final int DAILY_BONUS = 1000;
    static final int BONUS_AD_TIMES = 2;
    /** The store's products and the coins each credits (PaymentScene's six items). */
    static final Map<String, Integer> PRODUCTS = new LinkedHashMap<>();
    static {
        int[] coins = {1, 5, 11, 20, 40, 80};
        for (int c : coins) PRODUCTS.put("coins" + c, c);
    }
    /** Stats fields of uploadStats as sent (form key) and as answered (StatsXmlHandler attribute). */
    static final String[][] STATS = {{"nick", "Nickname"}, {"point", "Point"}, {"totaltime", "TotalTime"},
            {"zhimo", "Zhimo"}, {"hu", "Hu"}, {"lose", "Lose"}, {"gun", "Gun"}, {"wintai", "WinTai"},
            {"losetai", "LoseTai"}, {"winpoint", "WinPoint"}, {"losepoint", "LosePoint"},
            {"playgame", "PlayGame"}, {"playround", "PlayRound"}, {"role1", "Role1"}, {"role2", "Role2"},
            {"role3", "Role3"}, {"role4", "Role4"}, {"role5", "Role5"}, {"role6", "Role6"},
            {"role7", "Role7"}, {"role8", "Role8"}, {"role9", "Role9"}, {"role10", "Role10"},
            {"role11", "Role11"}};

    static final class Account {
        int userId;
        String account;
        String password;
        String loginKey = "";
        long point = START_POINTS;
        int coins;
        int level;
        int role = 1;
        long status;
        boolean loggedIn;
        String bonusDay = "";
        int bonus;
    }

    final int gamePort;
    final String gameName;
    final SecureRandom random = new SecureRandom();
    final Map<String, Account> byName = new HashMap<>();
    final Map<Integer, Account> byId = new HashMap<>();
    final Set<String> orders = new HashSet<>();
    final Map<String, String> backups = new HashMap<>();
    final Map<String, Map<String, String>> stats = new HashMap<>();
    final Map<Integer, String[]> tickets = new HashMap<>();
    final Map<String, Long> adLocks = new HashMap<>();
    final List<String> serviceMessages = new ArrayList<>();
    final List<String> payments = new ArrayList<>();
    int nextUserId = 1001;
    int nextTicket = 1;
    java.io.File notices, configExtra;

    ApiServer(int gamePort, String gameName) {
        this.gamePort = gamePort;
        this.gameName = gameName;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: ApiServer PORT KEYSTORE STOREPASS GAMEPORT [GAMENAME]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        char[] pass = args[2].toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        ApiServer api = new ApiServer(Integer.parseInt(args[3]), args.length > 4 ? args[4] : "Local");
        api.notices = new java.io.File(new java.io.File(args[1]).getAbsoluteFile().getParentFile(), "notices.txt");
        api.configExtra = new java.io.File(api.notices.getParentFile(), "config.txt");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("ApiServer listening on https://127.0.0.1:" + port + "/");
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> form = parseForm("POST".equals(ex.getRequestMethod())
                    ? new String(body, StandardCharsets.UTF_8) : query);
            String host = ex.getRequestHeaders().getFirst("Host");
            String reply;
            synchronized (this) {
                reply = answer(ex.getRequestMethod(), form, host);
            }
            if (reply == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type",
                    reply.startsWith("<") ? "text/xml; charset=UTF-8" : "text/plain; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) form.put(pair, "");
            else form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    /** The reply to one request, or null for 404. */
    String answer(String method, Map<String, String> f, String host) {
        if (!"POST".equals(method)) {
            // ServerTimeTask reads the epoch seconds from the base URL; downloadData asks for an
            // icon by id, and this server holds no icons.
            if (f.containsKey("id")) return null;
            log("time", f);
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
        if (f.containsKey("json")) return verifyPurchase(f);
        if (f.containsKey("savedata")) return saveData(f);
        if (f.containsKey("msg")) return serviceMessage(f);
        if (f.containsKey("click")) return freePoints(f);
        if (f.containsKey("action")) return uploadStats(f);
        if (f.containsKey("role")) return role(f);
        if (f.containsKey("reward")) return userInfo(f);
        if (f.containsKey("lat")) return login(f);
        if (f.containsKey("ltype")) return accountChange(f);
        if (f.containsKey("paytype")) return payment(f);
        if (f.containsKey("score")) return score(f);
        if (f.containsKey("logout")) return logout(f);
        if (f.containsKey("dvinfo")) return config(f, host);
        if (f.containsKey("loginkey")) return serverList(f);
        return register(f);
    }

    // ---- calls ----

    /** ServerApi.fetchInfo (quick register): a new account with a made-up name and password. */
    String register(Map<String, String> f) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.account = "user" + a.userId;
        a.password = randomText(8, "abcdefghijkmnpqrstuvwxyz23456789");
        byName.put(a.account.toLowerCase(), a);
        byId.put(a.userId, a);
        log("register " + a.account, f);
        return result("100", el("account", a.account) + el("password", a.password));
    }

    /** ServerApi.fetchSession: 11000 with session, the day's bonus offer (fill*), other payment on, server list and queued notices, 11003 unknown account, 11004 wrong password. */
    String login(Map<String, String> f) {
        String name = f.getOrDefault("account", "");
        Account a = byName.get(name.toLowerCase());
        if (a == null && !"0".equals(f.getOrDefault("ltype", "0")) && !name.isEmpty()) {
            // Facebook / Google sign-in: the platform's id is the account, made on first use.
            a = new Account();
            a.userId = nextUserId++;
            a.account = name;
            a.password = f.getOrDefault("password", "");
            byName.put(name.toLowerCase(), a);
            byId.put(a.userId, a);
        }
        log("login " + name, f);
        if (a == null) return result("11003", "");
        if (!a.password.equals(f.getOrDefault("password", ""))) return result("11004", "");
        boolean first = !a.loggedIn;
        String today = java.time.LocalDate.now().toString();
        if (!today.equals(a.bonusDay)) {
            a.bonusDay = today;
            a.bonus = DAILY_BONUS;
        }
        a.loggedIn = true;
        a.loginKey = randomText(32, "0123456789abcdef");
        return result("11000", el("account", a.account) + el("userid", a.userId) + el("point", a.point)
                + el("cointotal", a.coins) + el("icon", a.role) + el("level", a.level)
                + el("loginkey", a.loginKey) + el("firstlogin", first ? 1 : 0) + el("enablepayment", 1)
                + (a.bonus > 0 ? el("fillpoint", a.bonus) + el("fillreward", 1) + el("fillads", BONUS_AD_TIMES) : "")
                + servers(notices()));
    }

    /** ServerApi.fetchUserInfo: the game server list. */
    String serverList(Map<String, String> f) {
        log("serverlist", f);
        return session(f) == null ? result("-1", "") : result("100", servers(""));
    }

    /** ServerApi.clearSession: ends the session. */
    String logout(Map<String, String> f) {
        Account a = byId.get(toInt(f.get("userid")));
        log("logout", f);
        if (a == null || !a.loginKey.equals(f.get("logout"))) return result("-1", "");
        a.loginKey = "";
        return result("100", "");
    }

    /**
     * ServerApi.fetchReward: claims the day's bonus if one is offered (reward 1, after a watched
     * video, gives it BONUS_AD_TIMES times), then the account's current info.
     */
    String userInfo(Map<String, String> f) {
        Account a = session(f);
        log("userinfo", f);
        if (a == null) return result("-1", "");
        a.point += "1".equals(f.get("reward")) ? (long) a.bonus * BONUS_AD_TIMES : a.bonus;
        a.bonus = 0;
        return result("100", el("account", a.account) + el("point", a.point) + el("level", a.level)
                + el("roleicon", a.role) + el("status", a.status));
    }

    /** ServerApi.fetchRole: sets the account's role. */
    String role(Map<String, String> f) {
        Account a = session(f);
        log("role", f);
        if (a == null) return result("-1", "");
        a.role = toInt(f.get("role"));
        return result("100", el("roleicon", a.role) + el("point", a.point));
    }

    /** ServerApi.submitLocation (account screen): new account name and password. */
    String accountChange(Map<String, String> f) {
        Account a = session(f);
        log("account", f);
        if (a == null) return result("-1", "");
        String name = f.getOrDefault("account", "");
        String pwd = f.getOrDefault("password", "");
        if (name.isEmpty()) name = a.account; // the app sends an unchanged field empty
        if (pwd.isEmpty()) pwd = a.password;
        Account other = byName.get(name.toLowerCase());
        if (other != null && other != a) return result("101", "");
        byName.remove(a.account.toLowerCase());
        a.account = name;
        a.password = pwd;
        byName.put(name.toLowerCase(), a);
        return result("100", el("account", a.account) + el("password", a.password) + el("point", a.point));
    }

    /** ServerApi.sendMessage: customer service message, kept. */
    String serviceMessage(Map<String, String> f) {
        serviceMessages.add(f.get("userid") + " " + f.get("account") + " " + f.get("type") + " "
                + f.get("nick") + ": " + f.get("msg"));
        log("service", f);
        return result("100", "");
    }

    /** ServerApi.reportResult (payment screen): a purchase step, kept. */
    String payment(Map<String, String> f) {
        payments.add(f.get("userid") + " " + f.get("paytype") + " " + f.get("amount"));
        log("payment", f);
        return result("100", "");
    }

    /** ServerApi.reportScore. */
    String score(Map<String, String> f) {
        Account a = session(f);
        log("score", f);
        return result(a == null ? "-1" : "100", "");
    }

    /**
     * ServerApi.submitClick: mode 1 asks for a rewarded ad and gets a ticket (id, security);
     * mode 2 reports the watched ad with that ticket and gets the points. userid 0 is single play
     * (points kept by the app), otherwise the session's account is credited. A credited ad locks
     * the next for AD_COOLDOWN seconds (locktime, epoch seconds); mode 1 then answers 103.
     */
    String freePoints(Map<String, String> f) {
        log("freepoints", f);
        int userId = toInt(f.get("userid"));
        Account a = null;
        if (userId != 0) {
            a = session(f);
            if (a == null) return result("-1", "");
        }
        String lockKey = userId != 0 ? String.valueOf(userId) : f.getOrDefault("userkey", "");
        long now = System.currentTimeMillis() / 1000, until = adLocks.getOrDefault(lockKey, 0L);
        if ("1".equals(f.get("mode"))) {
            if (until > now) return "<result code=\"103\" lock=\"1\" locktime=\"" + until + "\"/>";
            int id = nextTicket++;
            String security = randomText(16, "0123456789abcdef");
            tickets.put(id, new String[]{security, String.valueOf(userId)});
            return "<result code=\"100\" id=\"" + id + "\" security=\"" + security
                    + "\" point=\"" + (a == null ? 0 : a.point) + "\" addpoint=\"0\" complete=\"0\" lock=\"0\" locktime=\"0\"/>";
        }
        String[] t = tickets.get(toInt(f.get("id")));
        if (t == null || !t[0].equals(f.get("serial")) || !t[1].equals(String.valueOf(userId)))
            return "<result code=\"102\" lock=\"0\" locktime=\"0\"/>";
        tickets.remove(toInt(f.get("id")));
        int add = a == null ? REWARD_OFFLINE : REWARD_ONLINE;
        if (a != null) a.point += add;
        adLocks.put(lockKey, now + AD_COOLDOWN);
        return "<result code=\"100\" id=\"0\" security=\"\" point=\"" + (a == null ? 0 : a.point)
                + "\" addpoint=\"" + add + "\" complete=\"" + ("1".equals(f.get("click")) ? 1 : 0)
                + "\" lock=\"1\" locktime=\"" + (now + AD_COOLDOWN) + "\"/>";
    }

    /**
     * ServerApi.uploadStats (single play record, by the device's user key): action 0 syncs (the
     * kept record wins with an overwrite question, 101 replace 2, when it has played more; a
     * fresh local record takes it at once, replace 3), 1 reads, 2 clears, 3 keeps the sent record.
     */
    String uploadStats(Map<String, String> f) {
        String key = f.getOrDefault("userkey", "");
        int action = toInt(f.get("action"));
        Map<String, String> kept = stats.get(key);
        Map<String, String> sent = null;
        if (f.containsKey("nick")) {
            sent = new LinkedHashMap<>();
            for (String[] s : STATS) sent.put(s[0], f.getOrDefault(s[0], "0"));
        }
        log("stats " + action, f);
        if (action == 2) {
            stats.remove(key);
            return "<result code=\"100\" replace=\"0\"/>";
        }
        if (action == 0 && sent != null && kept != null && (toLong(kept.get("playround")) > toLong(sent.get("playround"))
                || toLong(kept.get("totaltime")) > toLong(sent.get("totaltime")))) {
            boolean fresh = toLong(sent.get("playround")) == 0 && toLong(sent.get("playgame")) == 0;
            return statsResult("101", fresh ? 3 : 2, key, kept);
        }
        if (sent != null) {
            stats.put(key, sent);
            kept = sent;
        }
        return statsResult("100", 0, key, kept);
    }

    /** ServerApi.saveData: saveaction 1 keeps a record and gives its key, 0 gives back the record of a key. */
    String saveData(Map<String, String> f) {
        String data = f.getOrDefault("savedata", "");
        log("record " + f.get("saveaction"), f);
        if ("1".equals(f.get("saveaction"))) {
            String key = randomText(10, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            backups.put(key, data);
            return result("100", el("key", key)); // no mail text: the app mails its own text with the key
        }
        String record = backups.get(data.trim().toUpperCase());
        if (record == null) return result("101", el("msg", "No record has this key."));
        return result("100", el("record", record) + el("key", data.trim().toUpperCase()) + el("msg", "Record restored."));
    }

    /** ServerApi.verifyPurchase: credits the product's coins to the user once per order id. */
    String verifyPurchase(Map<String, String> f) {
        Account a = byId.get(toInt(f.get("userid")));
        Integer coins = PRODUCTS.get(f.getOrDefault("productid", ""));
        String order = f.getOrDefault("orderid", "");
        log("purchase " + order, f);
        if (a == null || coins == null || order.isEmpty()) return result("201", "");
        int add = 0;
        String code = "101";
        if (orders.add(order)) {
            add = coins;
            a.coins += add;
            code = "100";
        }
        return "<result code=\"" + code + "\" userid=\"" + a.userId + "\">" + el("point", a.point)
                + el("status", a.status) + el("currentcoins", a.coins) + el("addcoins", add) + "</result>";
    }

    /** ServerApi.fetchConfig: keep-alive, this server's own address, the ad reward points and the reminder text. */
    String config(Map<String, String> f, String host) {
        log("config", f);
        String base = host == null ? "" : "https://" + host + "/";
        return result("100", el("keepaliveclientinterval", 5000) + el("keepaliveclienttry", 5)
                + (base.isEmpty() ? "" : el("enumurl1", base) + el("enumurl2", base))
                + "<reward enable=\"1\"/>" + el("rewardpointonline", REWARD_ONLINE)
                + el("rewardpointoffline", REWARD_OFFLINE)
                + el("admobid_interstitial", "stand-in-interstitial") // the app's own ad unit ids are hidden (empty)
                + "<notificationmessagelist>" + el("notificationmessage", "Your free points are ready: come back for a game!")
                + "</notificationmessagelist>" + once(configExtra));
    }

    // ---- helpers ----

    /** The queued server notices (notices.txt), once. */
    String notices() {
        StringBuilder sb = new StringBuilder();
        for (String line : once(notices).split("\n")) {
            String[] n = line.split("\\|", 3);
            if (n.length == 3)
                sb.append("<notice>").append(el("title", n[1])).append(el("message", n[2])).append(el("type", n[0])).append("</notice>");
        }
        return sb.toString();
    }

    /** The text of a file that is sent once (then removed), or "" when there is none. */
    static String once(java.io.File file) {
        try {
            if (file == null || !file.exists()) return "";
            String text = java.nio.file.Files.readString(file.toPath());
            file.delete();
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    Account session(Map<String, String> f) {
        Account a = byId.get(toInt(f.get("userid")));
        if (a == null || a.loginKey.isEmpty() || !a.loginKey.equals(f.get("loginkey"))) return null;
        return a;
    }

    String servers(String gsExtra) {
        int online = 0;
        for (Account a : byId.values()) if (!a.loginKey.isEmpty()) online++;
        return "<server><gs>" + el("name", gameName) + el("host", "127.0.0.1") + el("port", gamePort)
                + el("order", 1) + el("user", online) + el("maxuser", 1000) + el("session", 0)
                + el("maxsession", 100) + el("serverid", 1) + el("info", "") + el("sicon", 0) + gsExtra + "</gs></server>";
    }

    static String statsResult(String code, int replace, String key, Map<String, String> rec) {
        StringBuilder sb = new StringBuilder("<result code=\"" + code + "\" replace=\"" + replace + "\"");
        if (rec != null) {
            sb.append(" UserKey=\"").append(esc(key)).append('"');
            for (String[] s : STATS) sb.append(' ').append(s[1]).append("=\"").append(esc(rec.get(s[0]))).append('"');
        }
        return sb.append("/>").toString();
    }

    static String result(String code, String inner) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result code=\"" + code + "\"><msg></msg>" + inner + "</result>";
    }

    static String el(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    String randomText(int n, String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    static void log(String what, Map<String, String> f) {
        System.out.println("[api] " + what + " " + f.keySet());
    }
}
