// Stand-in for the game server that the server list names (the socket server behind
// app.net.Connection), which can't be had here. It runs beside the app, in the same JVM (the host
// starts it on 127.0.0.1 at the port of -DgamePort), because its tables are played by the app's own
// engine (app.message.OfflineServer with HandSolver and TileSolver), which needs the app's main
// looper; the engine's packets go to the socket instead of the app's messenger.
// Packets are framed as app.net.Connection frames them. A connection is handshaken (1701 stamp,
// 1702 its MD5 digest, 1704), then logged in (1501/1528 -> 1502, or 1503 with 11008 for a wrong
// digest and 11011 when the server is full). The server holds its own ledger of each account's
// points (10000 at an account's first login here) and its tables: it starts with two tables opened
// by computer players (the second with password 8888), each with three computer players and a free
// seat; a table holds one person, the other three seats are the engine's, and it offers only the
// engine's stakes (300 base, 100 per tai) and no round limit (the engine plays on). The lobby gets
// the table list (1504 -> 1751) and the table updates (1752 opened, 1753 closed, 1754 a player's card,
// 1756/1757 a seat taken/freed, 1758 note and password, 1762 locked); a table is opened (1705) or
// joined (1706) -> 1764, or 1765 with an error; at the table 3001 seats the person, the engine is
// started by the master (3003, from the person or, at a computer player's table, from the server),
// 1506 changes note and password (3041 to the table), chat (4005) goes to the table, 1512 leaves.
// Keep-alive: 1703 every 5 s, 1710 answered with 1710.
package gameserver;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.message.ChunkRecord;
import app.message.Header;
import app.message.LongRecord;
import app.message.OfflineServer;
import app.message.PackedRecord;
import app.message.SlotRecord;
import app.message.TextMessage;
import app.net.Connection;

public class GameServer implements AutoCloseable {
    /** The server started last in this sandbox; start() closes the one before, of any sandbox in the JVM. */
    public static GameServer running;
    /** Players logged in at most; a login beyond is refused with 11011. */
    public int capacity = 100;
    static final long START_POINTS = 10000L, BASE = 300L, TAI = 100L; // the engine's stakes
    static final String[] NAMES = {"Plum", "Orchid", "Bamboo", "Chrysanthemum", "Spring", "Summer", "Autumn", "Winter"};

    final Handler handler = new Handler(Looper.getMainLooper());
    final ServerSocket listener;
    final List<Client> clients = new ArrayList<>();
    final Map<Integer, Table> tables = new TreeMap<>();
    final Map<String, Long> ledger = new HashMap<>();
    int nextId = 1, nextTable = 1, nextBot = 0xff00;
    volatile boolean closed;
    Thread acceptor;

    /** A seated player: a person (id below 0xff00) or one of the engine's computer players. */
    static class Player {
        int id, role = 1;
        String name = "";
        long points;
    }

    class Client extends Player {
        final Connection connection = new Connection();
        long stamp = System.currentTimeMillis() / 1000;
        boolean handshaken, loggedIn;
        Table table;

        void send(String packet) {
            try {
                connection.write(packet);
            } catch (Exception e) {
                connection.close(true);
            }
        }
    }

    class Table {
        int id;
        long base = BASE, tai = TAI;
        byte speed, rounds;
        String note = "", password = "", owner = "";
        final Player[] seats = new Player[4];
        Player master;
        Client person;
        Engine engine;

        int free() {
            for (int i = 0; i < 4; i++) if (seats[i] == null) return i;
            return -1;
        }
    }

    /** The app's engine playing a table; what it sends goes to the table's person. */
    class Engine extends OfflineServer {
        final Table table;

        Engine(Table table) {
            this.table = table;
        }

        @Override
        protected void send(String packet) {
            if (table.engine != this) return;
            if (packet.startsWith("bdd\u0001")) { // 3037: the points after the hand
                ChunkRecord result = new ChunkRecord();
                result.parseChunk(packet);
                for (LongRecord r : result.segments)
                    for (Player p : table.seats) if (p != null && p.id == r.code) p.points = r.endTime;
                ledger.put(table.person.name, table.person.points);
            }
            table.person.send(packet);
        }
    }

    public static GameServer start(int port) throws Exception {
        // A server that an earlier start left, in this or an earlier Robolectric sandbox of this JVM, is closed first.
        if (System.getProperties().get("gameserver.running") instanceof AutoCloseable before) before.close();
        System.getProperties().put("gameserver.running", running = new GameServer(port));
        return running;
    }

    GameServer(int port) throws Exception {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        botTable("");
        botTable("8888");
        acceptor = thread(this::accept);
        handler.postDelayed(this::ping, 5000);
    }

    /** Closes the server and every connection (the players see the connection lost). */
    public void close() {
        closed = true;
        try {
            listener.close();
            acceptor.join(2000); // the port is free once its accept has ended
        } catch (Exception ignored) {
        }
        for (Client c : new ArrayList<>(clients)) c.connection.close(true);
    }

    static Thread thread(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    void accept() {
        while (!closed) {
            try {
                Socket s = listener.accept();
                Client c = new Client();
                c.connection.socket = s;
                c.connection.input = new DataInputStream(s.getInputStream());
                c.connection.output = new DataOutputStream(s.getOutputStream());
                handler.post(() -> {
                    clients.add(c);
                    c.send(String.format(Locale.US, "6a5\u0001%x", c.stamp)); // 1701
                });
                thread(() -> {
                    try {
                        while (true) {
                            String packet = c.connection.read();
                            handler.post(() -> receive(c, packet));
                        }
                    } catch (Exception e) {
                        handler.post(() -> drop(c));
                    }
                });
            } catch (Exception e) {
                return;
            }
        }
    }

    void ping() {
        if (closed) return;
        for (Client c : clients) if (c.loggedIn) c.send("6a7"); // 1703
        handler.postDelayed(this::ping, 5000);
    }

    void receive(Client c, String packet) {
        String[] f = packet.split("\u0001");
        int code = Integer.parseInt(f[0], 16);
        if (code == 1702 || code == 1501 || code == 1528) {
            login(c, code, f);
        } else if (!c.loggedIn) {
            return;
        } else if (code == 1710) {
            c.send("6ae");
        } else if (code == 1504) {
            c.send(tableList(c));
        } else if (code == 1705 && c.table == null) {
            open(c, Long.parseLong(f[1], 16), Long.parseLong(f[2], 16), Byte.parseByte(f[3], 16), Byte.parseByte(f[4], 16),
                    f.length > 5 ? f[5] : "", f.length > 6 ? f[6] : "");
        } else if (code == 1706 && c.table == null) {
            join(c, tables.get(Integer.parseInt(f[1], 16)));
        } else if (code == 1512) {
            leave(c);
        } else if (c.table == null) {
            return;
        } else if (code == 1506 && c.table.master == c) {
            Table t = c.table;
            t.password = f.length > 2 ? f[2] : "";
            t.note = f.length > 3 ? f[3] : "";
            c.send(String.format(Locale.US, "be1\u0001%x\u0001%s\u0001%s", t.id, t.password, t.note)); // 3041
            lobby(String.format(Locale.US, "6de\u0001%x\u0001%s\u0001%s", t.id, t.password, t.owner)); // 1758
        } else if (code == 4005) {
            c.table.person.send(packet); // chat, to the table's people
        } else if (code >= 3000 && c.table.engine != null) {
            c.table.engine.receive(packet);
        }
    }

    void login(Client c, int code, String[] f) {
        if (code == 1702) {
            c.handshaken = f.length > 1 && f[1].equals(md5(String.format(Locale.US, "ExampleSalt_%d$", c.stamp)));
            c.send(c.handshaken ? String.format(Locale.US, "6a8\u0001%x", c.stamp) : refusal(11008)); // 1704
            return;
        }
        int online = 0;
        for (Client o : clients) if (o.loggedIn) online++;
        if (!c.handshaken) {
            c.send(refusal(11008));
        } else if (online >= capacity) {
            c.send(refusal(11011));
        } else {
            c.loggedIn = true;
            c.id = nextId++;
            c.name = f[3];
            c.points = ledger.computeIfAbsent(c.name, k -> START_POINTS);
            // 1502: points, seat id, level, role, gold, expiry, level 0..20, last seen, label
            c.send(String.format(Locale.US, "5de\u0001%x\u0001%x\u00011\u0001%x\u00010\u00010\u00010\u00010\u0001", c.points, c.id, c.role));
        }
    }

    static String refusal(int error) {
        return String.format(Locale.US, "5df\u0001%x\u0001", error); // 1503, the app's own text
    }

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** 1751: the head (points, the lobby's flags, the point and round choices), the seated players' cards, the tables. */
    String tableList(Client c) {
        StringBuilder cards = new StringBuilder(), list = new StringBuilder();
        for (Table t : tables.values()) {
            for (Player p : t.seats)
                if (p != null) cards.append(cards.length() > 0 ? "\u0002" : "").append(card(p, "%x\u0001%x\u0001%x\u0001%x\u0001%s"));
            list.append(list.length() > 0 ? "\u0002" : "").append(String.format(Locale.US,
                    "%x\u0001%x\u0001%x\u0001%x\u0001%x\u00010\u00011\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                    t.id, t.base, t.tai, t.speed, 0, t.person != null ? 1 : 0, id(t, 0), id(t, 1), id(t, 2), id(t, 3), t.password, t.owner));
        }
        return String.format(Locale.US, "6d7\u0001%x\u00010\u00010\u00010\u00010\u00010\u00011\u00011\u0001%x\u0001%x\u00011\u00010\u0004%s\u0004%s",
                c.points, BASE, TAI, cards, list);
    }

    static String card(Player p, String format) {
        return String.format(Locale.US, format, p.id, 0, p.role, 0, p.name);
    }

    static int id(Table t, int seat) {
        return t.seats[seat] == null ? 0 : t.seats[seat].id;
    }

    /** A table opened by a computer player, who is its master, with two more and a free seat. */
    void botTable(String password) {
        Table t = new Table();
        t.id = nextTable++;
        t.password = password;
        for (int i = 0; i < 3; i++) t.seats[i] = bot();
        t.master = t.seats[0];
        t.owner = t.master.name;
        tables.put(t.id, t);
    }

    Player bot() {
        Player p = new Player();
        p.id = nextBot++;
        p.name = NAMES[p.id % NAMES.length];
        p.role = p.id % 11 + 1;
        p.points = 100000L;
        return p;
    }

    void open(Client c, long base, long tai, byte speed, byte rounds, String password, String note) {
        if (c.points < base + 2 * tai) {
            c.send(String.format(Locale.US, "6e5\u0001%x\u0001%x\u0001%x", 12002, base + 2 * tai, c.points)); // 1765
            return;
        }
        Table t = new Table();
        t.id = nextTable++;
        t.base = base;
        t.tai = tai;
        t.speed = speed;
        t.rounds = rounds;
        t.password = password;
        t.note = note;
        t.owner = c.name;
        t.master = c;
        for (int i = 1; i < 4; i++) t.seats[i] = bot();
        tables.put(t.id, t);
        for (int i = 1; i < 4; i++) lobby(card(t.seats[i], "6da\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s")); // 1754
        lobby(String.format(Locale.US, "6d8\u0001%x\u0001%x\u0001%x\u00011\u00010\u0001%x\u0001%x\u00010\u00011\u00010",
                t.id, base, tai, speed, t.seats[1].id)); // 1752, then 1756 for the others
        for (int i = 2; i < 4; i++) lobby(String.format(Locale.US, "6dc\u0001%x\u0001%x\u0001%x", t.id, i, t.seats[i].id));
        join(c, t);
    }

    void join(Client c, Table t) {
        int seat = t == null ? -1 : t.free();
        if (seat < 0 || t.person != null || c.points < t.base + 2 * t.tai) {
            int error = t == null ? 12003 : seat < 0 || t.person != null ? 12001 : 12002;
            c.send(String.format(Locale.US, "6e5\u0001%x\u0001%x\u0001%x", error, t == null ? 0 : t.base + 2 * t.tai, c.points));
            return;
        }
        t.seats[seat] = c;
        t.person = c;
        c.table = t;
        lobby(card(c, "6da\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s")); // 1754, 1756, 1762 locked
        lobby(String.format(Locale.US, "6dc\u0001%x\u0001%x\u0001%x", t.id, seat, c.id));
        lobby(String.format(Locale.US, "6e2\u0001%x\u00011", t.id));
        // 1764: points, category, table, base, per tai, speed, rounds, master, note, password
        c.send(String.format(Locale.US, "6e4\u0001%x\u00010\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%x\u0001%s\u0001%s",
                c.points, t.id, t.base, t.tai, t.speed, t.rounds, t.master == c ? 1 : 0, t.note, t.password));
        // 3001: the four seats in turn order, then the engine's joins (3002) in the same order
        SlotRecord slots = new SlotRecord();
        slots.major = 3001;
        slots.compactSize = (int) t.base;
        t.engine = new Engine(t);
        for (int i = 0; i < 4; i++) {
            Player p = t.seats[i];
            PackedRecord s = slots.slots[i];
            s.subListVar = (byte) i;
            s.subListLong = p.id;
            s.subOffset = p.id;
            s.subTime = p.points;
            s.subName = p.role;
            s.subSet = (byte) (p == t.master ? 1 : 0);
            s.subFilteredData = p.name;
            TextMessage join = new TextMessage();
            join.major = 3002;
            join.patch = p.id;
            join.start = p.id;
            join.kind = (byte) i;
            join.end = p.points;
            join.level = s.subSet;
            join.name = join.label = p.name;
            t.engine.receive(join.encode());
        }
        c.send(slots.formatSlots());
        if (t.master != c) { // a computer player is master: it starts the game
            Header begin = new Header();
            begin.major = 3003;
            begin.patch = t.master.id;
            t.engine.receive(begin.formatHeader());
        }
    }

    /** The person leaves the table (1512, or the connection is lost): its seat is freed, or the table closed if it opened it. */
    void leave(Client c) {
        Table t = c.table;
        if (t == null) return;
        c.table = null;
        t.engine = null;
        t.person = null;
        if (t.master == c) {
            tables.remove(t.id);
            lobby(String.format(Locale.US, "6d9\u0001%x", t.id)); // 1753
            return;
        }
        for (int i = 0; i < 4; i++) if (t.seats[i] == c) {
            t.seats[i] = null;
            lobby(String.format(Locale.US, "6dd\u0001%x\u0001%x\u0001%x", t.id, i, c.id)); // 1757, 1762 unlocked
            lobby(String.format(Locale.US, "6e2\u0001%x\u00010", t.id));
        }
    }

    void drop(Client c) {
        clients.remove(c);
        leave(c);
        c.connection.close(true);
    }

    /** A table update to the players in the lobby. */
    void lobby(String packet) {
        for (Client c : clients) if (c.loggedIn && c.table == null) c.send(packet);
    }
}
