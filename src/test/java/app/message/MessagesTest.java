package app.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BiPredicate;
import java.util.function.Function;
import org.junit.Test;

/**
 * Wire format of the table's messages (README, protocol section): fields lower-case hex
 * separated by \u0001 (strings as they are), records of a list by \u0002, sections by \u0004;
 * the header is "major\u0001minor\u0001patch". Each message is encoded from a filled instance and
 * decoded into a new one; the fields must come back and the new one must encode the same text.
 */
public class MessagesTest {

    /** Encodes sent, decodes the text into got, checks that got encodes the same text. */
    private static <T> T trip(T sent, T got, Function<T, String> encode, BiPredicate<T, String> decode) {
        String wire = encode.apply(sent);
        assertTrue(got.getClass().getSimpleName() + " did not decode " + wire, decode.test(got, wire));
        assertEquals(got.getClass().getSimpleName(), wire, encode.apply(got));
        return got;
    }

    /** A header as the server fills it: code, turn serial, a bot's seat id. */
    private static <T extends Header> T head(T m, int code) {
        m.major = code;
        m.minor = 0x2b;
        m.patch = 0xff01;
        return m;
    }

    private static void assertHead(Header m, int code) {
        assertEquals(code, m.major);
        assertEquals(0x2b, m.minor);
        assertEquals(0xff01, m.patch);
    }

    /** The server side's encoding of a lobby record that the client only parses. */
    private static String wire(Object... fields) {
        StringBuilder s = new StringBuilder();
        for (Object f : fields) {
            if (s.length() > 0) s.append('\u0001');
            s.append(f instanceof String ? (String) f : String.format("%x", f));
        }
        return s.toString();
    }

    @Test
    public void headerAndFlatGameMessages() {
        Header h = head(new Header(), 3007);
        assertEquals("bbf\u00012b\u0001ff01", h.formatHeader());
        assertHead(trip(h, new Header(), Header::formatHeader, Header::parseHeader), 3007);

        NamedRecord kick = head(new NamedRecord(), 2251); kick.flag = 1; kick.name = "idle too long";
        NamedRecord kick2 = trip(kick, new NamedRecord(), NamedRecord::formatNamed, NamedRecord::parseNamed);
        assertHead(kick2, 2251); assertEquals(1, kick2.flag); assertEquals("idle too long", kick2.name);

        ArrayIntRecord seats = head(new ArrayIntRecord(), 2252); seats.channelData = new int[]{1, 0xff00, 0xff01, 0xff02};
        assertArrayEquals(seats.channelData, trip(seats, new ArrayIntRecord(), ArrayIntRecord::formatWeights, ArrayIntRecord::parseWeights).channelData);

        ProfileMessage deal = head(new ProfileMessage(), 3006);
        deal.codes = new byte[]{3, 5, 6}; deal.counts = new int[]{16, 17, 18, 19, 20, 21};
        deal.offsets = new int[]{1, 0xff00, 0xff01, 0xff02}; deal.levels = new byte[]{0, 1, 2, 3}; deal.mode = 2;
        ProfileMessage deal2 = trip(deal, new ProfileMessage(), ProfileMessage::encode, ProfileMessage::decode);
        assertArrayEquals(deal.codes, deal2.codes); assertArrayEquals(deal.counts, deal2.counts);
        assertArrayEquals(deal.offsets, deal2.offsets); assertArrayEquals(deal.levels, deal2.levels); assertEquals(2, deal2.mode);

        ArrayMessage redeal = head(new ArrayMessage(), 3009);
        redeal.codes = new byte[]{1, 2, 3}; redeal.counts = new int[]{1, 0xff00, 0xff01, 0xff02}; redeal.levels = new byte[]{3, 0, 1, 2}; redeal.mode = 1;
        ArrayMessage redeal2 = trip(redeal, new ArrayMessage(), ArrayMessage::encode, ArrayMessage::decode);
        assertArrayEquals(redeal.codes, redeal2.codes); assertArrayEquals(redeal.counts, redeal2.counts);
        assertArrayEquals(redeal.levels, redeal2.levels); assertEquals(1, redeal2.mode);

        TableMessage go = head(new TableMessage(), 3011); go.codes = new byte[]{2, 4, 6};
        for (int i = 0; i < 17; i++) go.counts[i] = 0x11 + i;
        TableMessage go2 = trip(go, new TableMessage(), TableMessage::encode, TableMessage::decode);
        assertArrayEquals(go.codes, go2.codes); assertArrayEquals(go.counts, go2.counts);

        LongArrayMessage flowers = head(new LongArrayMessage(), 3012);
        flowers.values[0] = 2; flowers.values[1] = (1L << 16) | (0x3d << 8) | 0x15; flowers.values[2] = (0xff00L << 16) | (0x3e << 8) | 0x2a;
        LongArrayMessage flowers2 = trip(flowers, new LongArrayMessage(), LongArrayMessage::encode, LongArrayMessage::decode);
        assertEquals(2, flowers2.values[0]); assertEquals(flowers.values[1], flowers2.values[1]); assertEquals(flowers.values[2], flowers2.values[2]);

        IntValueMessage tile = head(new IntValueMessage(), 3016); tile.tile = 0x2a;
        assertEquals(0x2a, trip(tile, new IntValueMessage(), IntValueMessage::encode, IntValueMessage::decode).tile);
        IntOnlyMessage discard = head(new IntOnlyMessage(), 3015); discard.count = 0x1f;
        assertEquals(0x1f, trip(discard, new IntOnlyMessage(), IntOnlyMessage::encode, IntOnlyMessage::decode).count);

        SingleByteMessage claimLevel = head(new SingleByteMessage(), 3014); claimLevel.value = 15;
        assertEquals(15, trip(claimLevel, new SingleByteMessage(), SingleByteMessage::encode, SingleByteMessage::decode).value);
        SingleByteReportMessage declare = head(new SingleByteReportMessage(), 3018); declare.value = 10;
        assertEquals(10, trip(declare, new SingleByteReportMessage(), SingleByteReportMessage::encode, SingleByteReportMessage::decode).value);
        ByteRecord declareReply = head(new ByteRecord(), 3019); declareReply.flag = 1;
        assertEquals(1, trip(declareReply, new ByteRecord(), ByteRecord::formatByte, ByteRecord::parseByte).flag);
        DrawReply drawReply = head(new DrawReply(), 3021); drawReply.handState = 3;
        assertEquals(3, trip(drawReply, new DrawReply(), DrawReply::encode, DrawReply::decode).handState);
        FlagMessage auto = head(new FlagMessage(), 3030); auto.value = 1;
        assertEquals(1, trip(auto, new FlagMessage(), FlagMessage::encode, FlagMessage::decode).value);
        ByteOnlyMessage flowerTile = head(new ByteOnlyMessage(), 3013); flowerTile.value = 0x3d;
        assertEquals(0x3d, trip(flowerTile, new ByteOnlyMessage(), ByteOnlyMessage::encode, ByteOnlyMessage::decode).value);
        ByteTailRecord master = head(new ByteTailRecord(), 3042); master.tail = 3;
        assertEquals(3, trip(master, new ByteTailRecord(), ByteTailRecord::formatByteTail, ByteTailRecord::parseByteTail).tail);
        TaggedRecord notice = head(new TaggedRecord(), 3052); notice.tag = 5;
        assertEquals(5, trip(notice, new TaggedRecord(), TaggedRecord::formatTagged, TaggedRecord::parseTagged).tag);
        SimpleRecord status = head(new SimpleRecord(), 3054); status.flag = 6;
        assertEquals(6, trip(status, new SimpleRecord(), SimpleRecord::formatSimple, SimpleRecord::parseSimple).flag);

        CodeMessage draw = head(new CodeMessage(), 3023); draw.count = 0x25; draw.level = 2;
        CodeMessage draw2 = trip(draw, new CodeMessage(), CodeMessage::encode, CodeMessage::decode);
        assertEquals(0x25, draw2.count); assertEquals(2, draw2.level);
        IntCodeMessage reaction = head(new IntCodeMessage(), 3053); reaction.count = 0xff02; reaction.level = 4;
        IntCodeMessage reaction2 = trip(reaction, new IntCodeMessage(), IntCodeMessage::encode, IntCodeMessage::decode);
        assertEquals(0xff02, reaction2.count); assertEquals(4, reaction2.level);
        IntByteMessage rank = head(new IntByteMessage(), 4003); rank.count = 0xff00; rank.level = 7;
        IntByteMessage rank2 = trip(rank, new IntByteMessage(), IntByteMessage::encode, IntByteMessage::decode);
        assertEquals(0xff00, rank2.count); assertEquals(7, rank2.level);
        ByteIntMessage expression = head(new ByteIntMessage(), 4001); expression.kind = 9; expression.count = 0xff01;
        ByteIntMessage expression2 = trip(expression, new ByteIntMessage(), ByteIntMessage::encode, ByteIntMessage::decode);
        assertEquals(9, expression2.kind); assertEquals(0xff01, expression2.count);

        IntTripleMessage claim = head(new IntTripleMessage(), 3027); claim.claimType = 1; claim.targetSeat = 0xff02; claim.tiles = new int[]{0x13, 0x14, 0x15};
        IntTripleMessage claim2 = trip(claim, new IntTripleMessage(), IntTripleMessage::encode, IntTripleMessage::decode);
        assertEquals(1, claim2.claimType); assertEquals(0xff02, claim2.targetSeat); assertArrayEquals(claim.tiles, claim2.tiles);

        CountersMessage bonus = head(new CountersMessage(), 3039); bonus.counts = new int[]{100, 200, 300, 400}; bonus.levels = new byte[]{1, 0, 1, 0};
        CountersMessage bonus2 = trip(bonus, new CountersMessage(), CountersMessage::encode, CountersMessage::decode);
        assertArrayEquals(bonus.counts, bonus2.counts); assertArrayEquals(bonus.levels, bonus2.levels);

        TripleIntMessage left = head(new TripleIntMessage(), 3046); left.first = 2; left.second = 1; left.third = 0xff03;
        TripleIntMessage left2 = trip(left, new TripleIntMessage(), TripleIntMessage::encode, TripleIntMessage::decode);
        assertEquals(2, left2.first); assertEquals(1, left2.second); assertEquals(0xff03, left2.third);

        LongFieldsMessage joined = head(new LongFieldsMessage(), 3047);
        joined.timeA = 0x1234567890L; joined.timeB = 2; joined.timeC = 3; joined.count = 4; joined.kind = 5; joined.stamp = 6;
        joined.levelA = 7; joined.levelB = 8; joined.valueA = 9; joined.valueB = 10; joined.valueC = 11; joined.valueD = 12;
        joined.label = "Player Two"; joined.tag = "note";
        LongFieldsMessage joined2 = trip(joined, new LongFieldsMessage(), LongFieldsMessage::encode, LongFieldsMessage::decode);
        assertEquals(0x1234567890L, joined2.timeA); assertEquals(12, joined2.valueD); assertEquals("Player Two", joined2.label); assertEquals("note", joined2.tag);

        PairRecord round = head(new PairRecord(), 3050); round.requested = 2; round.actual = 3;
        PairRecord round2 = trip(round, new PairRecord(), PairRecord::formatPair, PairRecord::parsePair);
        assertEquals(2, round2.requested); assertEquals(3, round2.actual);
        LongIntRecord shortOf = head(new LongIntRecord(), 3051); shortOf.longInt = 0x7fffffffffL; shortOf.trailingInt = 5000;
        LongIntRecord shortOf2 = trip(shortOf, new LongIntRecord(), LongIntRecord::formatStamped, LongIntRecord::parseStamped);
        assertEquals(0x7fffffffffL, shortOf2.longInt); assertEquals(5000, shortOf2.trailingInt);

        TextMessage info = head(new TextMessage(), 3041); info.kind = 1; info.level = 2; info.start = 3; info.end = 0xabcdefL; info.name = "the note"; info.label = "pw";
        TextMessage info2 = trip(info, new TextMessage(), TextMessage::encode, TextMessage::decode);
        assertEquals(0xabcdefL, info2.end); assertEquals("the note", info2.name); assertEquals("pw", info2.label);

        ChatMessage chat = head(new ChatMessage(), 4005); chat.text = "good game, 你好 %s";
        ChatMessage chat2 = trip(chat, new ChatMessage(), ChatMessage::encode, ChatMessage::decode);
        assertHead(chat2, 4005); assertEquals("good game, 你好 %s", chat2.text);
    }

    @Test
    public void nestedGameMessages() {
        SlotRecord table = head(new SlotRecord(), 3001); table.compact = 1; table.compactSize = 1000;
        for (int i = 0; i < 4; i++) {
            PackedRecord p = table.slots[i];
            p.subListVar = (byte) i; p.subListLong = 0xff00 + i; p.subOffset = 5000 + i; p.subTime = 6; p.subRssi = 7; p.subTxPowerMax = 8;
            p.subName = 9; p.subSet = 10; p.subServiceUuid = 11; p.subPort = (byte) (i + 1); p.subTxGrantStart = 12;
            p.subTxBuffSize = 13; p.subRxBuffSize = 14; p.subRxGrantStart = 15; p.subFilteredData = "seat " + i; p.subRawAdvData = "x";
        }
        SlotRecord table2 = trip(table, new SlotRecord(), SlotRecord::formatSlots, SlotRecord::parseSlots);
        assertHead(table2, 3001); assertEquals(1000, table2.compactSize);
        assertEquals(0xff03, table2.slots[3].subListLong); assertEquals("seat 2", table2.slots[2].subFilteredData);
        PackedRecord slot = trip(table.slots[1], new PackedRecord(), PackedRecord::formatPacked, PackedRecord::parsePacked);
        assertEquals(5001, slot.subOffset);

        SlotMessage offer = head(new SlotMessage(), 3026); offer.kind = 3; offer.size = 10; offer.count = 2;
        offer.segments[0].type = 1; offer.segments[0].count = 2; offer.segments[0].tiles = new int[]{0x11, 0x12, 0x13, 0x12, 0x13, 0x14, 0, 0, 0};
        offer.segments[1].type = 2; offer.segments[1].count = 1; offer.segments[1].tiles = new int[]{0x15, 0, 0, 0, 0, 0, 0, 0, 0};
        SlotMessage offer2 = trip(offer, new SlotMessage(), SlotMessage::encode, SlotMessage::decode);
        assertEquals(2, offer2.count); assertArrayEquals(offer.segments[0].tiles, offer2.segments[0].tiles); assertEquals(2, offer2.segments[1].type);
        SlotMessage none = head(new SlotMessage(), 3026); none.kind = 1; none.size = 10;
        assertEquals(0, trip(none, new SlotMessage(), SlotMessage::encode, SlotMessage::decode).count);

        RevealMessage reveal = head(new RevealMessage(), 3036); reveal.tileCount = 3; reveal.tiles[0] = 0x11; reveal.tiles[1] = 0x22; reveal.tiles[2] = 0x33;
        for (int i = 0; i < 4; i++) {
            ArrayRecord hand = reveal.hands[i];
            hand.chunkLong = 0xff00 + i; hand.chunkValues = 4; hand.chunkSeries = new byte[]{1, 2, 3, 4, (byte) i};
            hand.chunks[0] = 0x11; hand.chunks[1] = 0x12; hand.chunks[2] = 0x13; hand.chunks[3] = 0x20 + i;
        }
        RevealMessage reveal2 = trip(reveal, new RevealMessage(), RevealMessage::encode, RevealMessage::decode);
        assertEquals(3, reveal2.tileCount); assertEquals(0x33, reveal2.tiles[2]);
        assertEquals(0xff02, reveal2.hands[2].chunkLong); assertEquals(0x23, reveal2.hands[3].chunks[3]); assertArrayEquals(reveal.hands[1].chunkSeries, reveal2.hands[1].chunkSeries);

        ChunkRecord result = head(new ChunkRecord(), 3037); result.flag = 1; result.span = 0x1000; result.winner = 0xff01; result.chunkName = "self drawn";
        result.chunkOffset = 77; result.count = 3;
        for (int i = 0; i < 5; i++) result.chunkIds[i] = (byte) (i + 1);
        for (int i = 0; i < 8; i++) result.chunkRange[i] = 0x30 + i;
        for (int i = 0; i < 24; i++) result.chunkAmps[i] = 0x40 + i;
        result.extras[0] = 0x511; result.extras[1] = 0x512; result.extras[2] = 0x513;
        for (int i = 0; i < 4; i++) {
            LongRecord r = result.segments[i];
            r.code = 0xff00 + i; r.revision = i + 1; r.startTime = 1000L * i; r.endTime = 0x123456789L; r.presence = 4 - i;
        }
        ChunkRecord result2 = trip(result, new ChunkRecord(), ChunkRecord::formatChunk, ChunkRecord::parseChunk);
        assertHead(result2, 3037); assertEquals(0xff01, result2.winner); assertEquals("self drawn", result2.chunkName); assertEquals(3, result2.count);
        assertArrayEquals(result.chunkIds, result2.chunkIds); assertArrayEquals(result.chunkRange, result2.chunkRange);
        assertArrayEquals(result.chunkAmps, result2.chunkAmps); assertArrayEquals(result.extras, result2.extras);
        assertEquals(0xff03, result2.segments[3].code); assertEquals(0x123456789L, result2.segments[2].endTime);

        CompositeMessage restore = head(new CompositeMessage(), 3043); restore.kind = 2; restore.width = 80; restore.height = 60; restore.stamp = 1000; restore.flags = new byte[]{3, 4, 5};
        restore.location.count = 2; restore.location.tiles[0] = 0x19; restore.location.tiles[1] = 0x31;
        for (int i = 0; i < 4; i++) {
            FlagRecord hand = restore.hands[i];
            hand.deviceCount = 0xff00 + i; hand.leScanResult = 1; hand.gattStatus = 2; hand.bleChange = 3; hand.discSource = 2; hand.serviceCount = 1;
            hand.serviceList[0] = 0x3d; hand.uuidList[0] = 0x11; hand.uuidList[1] = 0x12; hand.clientList[0] = 0x21; hand.clientList[1] = 0x22; hand.clientList[2] = 0x20 + i;
            WideRecord player = restore.players[i];
            player.ident = 10000 + i; player.count = 1; player.time = 2; player.flag = 3; player.port = 4; player.blueId = 5; player.stat = 6;
            player.lastDisconnect = 7; player.discCause = 8; player.servicesLength = 9; player.rssi = 10; player.services = 11;
            player.firstService = 12; player.secondService = 13; player.log = 14; player.itemList = 15; player.sessionKey = 16; player.mac = 17;
            player.name = "player " + i; player.connectedDeviceData = "d";
        }
        CompositeMessage restore2 = trip(restore, new CompositeMessage(), CompositeMessage::encode, CompositeMessage::decode);
        assertHead(restore2, 3043); assertEquals(1000, restore2.stamp); assertArrayEquals(restore.flags, restore2.flags);
        assertEquals(2, restore2.location.count); assertEquals(0x31, restore2.location.tiles[1]);
        assertEquals(0xff02, restore2.hands[2].deviceCount); assertEquals(0x23, restore2.hands[3].clientList[2]); assertEquals(0x12, restore2.hands[0].uuidList[1]);
        assertEquals(10003, restore2.players[3].ident); assertEquals("player 1", restore2.players[1].name); assertEquals(17, restore2.players[0].mac);
    }

    @Test
    public void lobbyRecordsOnTheSocket() {
        app.lobby.IntRecord ping = new app.lobby.IntRecord(); ping.value = 1703;
        assertEquals("6a7", ping.formatValue());
        assertEquals(1703, trip(ping, new app.lobby.IntRecord(), app.lobby.IntRecord::formatValue, app.lobby.IntRecord::parseValue).value);

        app.lobby.LongRecord join = new app.lobby.LongRecord(); join.value = 1706; join.stamp = 0x1234567890L;
        app.lobby.LongRecord join2 = trip(join, new app.lobby.LongRecord(), app.lobby.LongRecord::formatValues, app.lobby.LongRecord::parse);
        assertEquals(1706, join2.value); assertEquals(0x1234567890L, join2.stamp);

        app.lobby.IntStringRecord table = new app.lobby.IntStringRecord(); table.value = 1506; table.code = 42; table.label = "pw"; table.text = "no smoking";
        app.lobby.IntStringRecord table2 = trip(table, new app.lobby.IntStringRecord(), app.lobby.IntStringRecord::formatFields, app.lobby.IntStringRecord::parse);
        assertEquals(1506, table2.value); assertEquals(42, table2.code); assertEquals("pw", table2.label); assertEquals("no smoking", table2.text);

        // sent only: the text the other end splits
        app.lobby.StatusMessage leave = new app.lobby.StatusMessage(); leave.value = 1512; leave.level = 10;
        assertEquals(wire(1512, (byte) 10), leave.toText());
        app.lobby.FormattedInfo answer = new app.lobby.FormattedInfo(); answer.value = 1702; answer.label = "0123abcd";
        assertEquals(wire(1702, "0123abcd"), answer.formatLabel());
        app.lobby.SessionInfoMessage create = new app.lobby.SessionInfoMessage(); create.value = 1705; create.userId = 100; create.roomId = 20;
        create.speed = 1; create.option = 12; create.password = "pw"; create.note = "hi";
        assertEquals(wire(1705, 100L, 20L, (byte) 1, (byte) 12, "pw", "hi"), create.toText());
        app.lobby.LoginRequest login = new app.lobby.LoginRequest(); login.setType(1501); login.setStamp(0x6a8); login.setServerCode(3);
        login.setAccountName("acc"); login.setAccountPassword("pwd"); login.setLabel("l"); login.setText("t"); login.setVersionName("1.0"); login.setChannel("Google"); login.setRemoteText("r");
        assertEquals(wire(1501, 0x6a8, 3, "acc", "pwd", "l", "t", "1.0", "Google", "r"), login.toPacket());

        // received only: the text the server writes
        app.lobby.NameRecord notice = new app.lobby.NameRecord();
        assertTrue(notice.parse(wire(2501, 16, "Notice", "Server restarts soon")));
        assertEquals(16, notice.count); assertEquals("Notice", notice.title); assertEquals("Server restarts soon", notice.detail);
        app.lobby.TimedRecord points = new app.lobby.TimedRecord();
        assertTrue(points.parse(wire(2502, 123456789L))); assertEquals(123456789L, points.timestamp);
        app.lobby.LongRecord stamp = new app.lobby.LongRecord();
        assertTrue(stamp.parse(wire(1701, 0x5f00aa11L))); assertEquals(0x5f00aa11L, stamp.stamp);
        app.lobby.SlotRecord me = new app.lobby.SlotRecord();
        assertTrue(me.parse(wire(1502, 1L, 2L, 3, 4, 5000L, 6L, (byte) 7, 8L, "nick")));
        assertEquals(5000L, me.goldAmount); assertEquals(7, me.flags); assertEquals("nick", me.label);
        app.lobby.RecordPacket error = new app.lobby.RecordPacket();
        assertTrue(error.parseLine(wire(1503, 11002, "bad password"))); assertEquals(11002, error.rank); assertEquals("bad password", error.name);
        app.lobby.RangeRecord lack = new app.lobby.RangeRecord();
        assertTrue(lack.parse(wire(1765, 12003, 500L, 20L))); assertEquals(12003, lack.index); assertEquals(500L, lack.offset); assertEquals(20L, lack.length);
        app.lobby.StatsRecord seatTable = new app.lobby.StatsRecord();
        assertTrue(seatTable.parse(wire(1752, 42, 1L, 2L, (byte) 3, (byte) 1, (byte) 2, 7, (byte) 1, (byte) 1, (byte) 5)));
        assertEquals(42, seatTable.slot); assertEquals(7, seatTable.amount); assertEquals(5, seatTable.tier);
        app.lobby.RecordSlot card = new app.lobby.RecordSlot();
        assertTrue(card.parse(wire(1754, 9, 100L, 3, 2000L, "owner"))); assertEquals(9, card.slot); assertEquals(2000L, card.value2); assertEquals("owner", card.label);
        app.lobby.PackedStats occupy = new app.lobby.PackedStats();
        assertTrue(occupy.parse(wire(1756, 42, (byte) 2, 9))); assertEquals(42, occupy.rank); assertEquals(2, occupy.mode); assertEquals(9, occupy.score);
        app.lobby.IntStringRecord changed = new app.lobby.IntStringRecord();
        assertTrue(changed.parse(wire(1758, 42, "pw", "owner"))); assertEquals("owner", changed.text);
        app.lobby.MixedRecord vip = new app.lobby.MixedRecord();
        assertTrue(vip.parse(wire(1759, 42, (byte) 1, 3L, 4L, (byte) 2, (byte) 6))); assertEquals(42, vip.count); assertEquals(4L, vip.size); assertEquals(6, vip.level);
        app.lobby.HexRecord state = new app.lobby.HexRecord();
        assertTrue(state.parseValue(wire(1762, 42, (byte) 1))); assertEquals(42, state.code); assertEquals(1, state.level);
        app.lobby.ItemRecord enter = new app.lobby.ItemRecord();
        assertTrue(enter.parse(wire(1764, 9000L, (byte) 1, 42, 2L, 3L, (byte) 4, (byte) 5, (byte) 6, "note", "pw")));
        assertEquals(9000L, enter.serial); assertEquals(42, enter.level); assertEquals("note", enter.title); assertEquals("pw", enter.description);

        // 1751: three sections, the last two lists of records
        String list = wire(1751, 5000L, 0, 1, 1, 0, 1, 0, 1, 100, 20, 1, (byte) 4)
                + "\u0004" + wire(7, 60L, 3, 900L, "amy") + "\u0002" + wire(8, 61L, 4, 901L, "bob")
                + "\u0004" + wire((short) 42, 100, 200, (byte) 1, (byte) 2, (byte) 0, (byte) 1, (byte) 0, 7, 0, 0, 8, "pw", "amy");
        String[] sections = list.split("\u0004", 4);
        assertEquals(3, sections.length);
        app.lobby.RoomListParser head = new app.lobby.RoomListParser();
        assertTrue(head.parse(sections[0])); assertEquals(5000L, head.balance); assertEquals(20, (int) head.rows.get(0)); assertEquals(4, (byte) head.cardCodes.get(0));
        app.lobby.ScoreRecord seat = new app.lobby.ScoreRecord();
        assertTrue(seat.parse(sections[1].split("\u0002")[1])); assertEquals(8, seat.rank); assertEquals(901L, seat.points); assertEquals("bob", seat.owner);
        app.lobby.GameState row = new app.lobby.GameState();
        assertTrue(row.parse(sections[2].split("\u0002")[0])); assertEquals(42, row.code); assertEquals(1, row.bonus);
        assertEquals(8, row.counts[3]); assertEquals("pw", row.playerName); assertEquals("amy", row.tag);
    }

    @Test
    public void negativeFieldsAndAnEmptyListComeBackFromTheirText() {
        app.lobby.IntRecord ping = new app.lobby.IntRecord(); ping.value = -1;
        assertEquals(-1, trip(ping, new app.lobby.IntRecord(), app.lobby.IntRecord::formatValue, app.lobby.IntRecord::parseValue).value);
        app.lobby.LongRecord rate = new app.lobby.LongRecord(); rate.value = -2; rate.stamp = -3L;
        assertEquals(-3L, trip(rate, new app.lobby.LongRecord(), app.lobby.LongRecord::formatValues, app.lobby.LongRecord::parse).stamp);
        app.lobby.IntStringRecord info = new app.lobby.IntStringRecord(); info.value = -4; info.code = -5;
        assertEquals(-5, trip(info, new app.lobby.IntStringRecord(), app.lobby.IntStringRecord::formatFields, app.lobby.IntStringRecord::parse).code);
        FlagMessage flag = head(new FlagMessage(), 3031); flag.value = (byte) 0x80;
        assertEquals((byte) 0x80, trip(flag, new FlagMessage(), FlagMessage::encode, FlagMessage::decode).value);
        SingleByteMessage claim = head(new SingleByteMessage(), 3014); claim.value = -1;
        assertEquals(-1, trip(claim, new SingleByteMessage(), SingleByteMessage::encode, SingleByteMessage::decode).value);
        FlagRecord hand = new FlagRecord(); hand.deviceCount = -6; hand.gattStatus = (byte) 0x90;
        assertEquals((byte) 0x90, trip(hand, new FlagRecord(), FlagRecord::formatFlags, FlagRecord::parseFlags).gattStatus);
        PackedRecord slot = new PackedRecord(); slot.subRssi = -60; slot.subOffset = -7L;
        assertEquals(-60, trip(slot, new PackedRecord(), PackedRecord::formatPacked, PackedRecord::parsePacked).subRssi);
        WideRecord player = new WideRecord(); player.rssi = -70; player.sessionKey = -8L;
        assertEquals(-8L, trip(player, new WideRecord(), WideRecord::formatWide, WideRecord::parseWide).sessionKey);
        TripleIntMessage join = head(new TripleIntMessage(), 3046); join.first = -1;
        assertEquals(-1, trip(join, new TripleIntMessage(), TripleIntMessage::encode, TripleIntMessage::decode).first);

        LongArrayMessage none = head(new LongArrayMessage(), 3013); // a seat without flowers
        assertHead(trip(none, new LongArrayMessage(), LongArrayMessage::encode, LongArrayMessage::decode), 3013);
    }
}
