/*
 * Sound table for level 4. The constructor fills the fields inherited from SoundBank with handle
 * 4, the name r4.mp3, eight sound groups and a list of numbered sound entries. All names use the
 * r4_ prefix.
 */
package game;

public class Level4Config extends SoundBank {
    public Level4Config() {
        super();
        // Handle 4 matches the r4 prefix used by every name below.
        soundHandle = 4;
        folder = "r4.mp3";
        // Each group pairs a count with a four-slot name array padded with null. The count equals
        // the number of non-null names, 2 or 3 here. Slot 0 is an empty group with count 0 and no
        // array, so the named groups r4_1 to r4_7 sit at indexes 1 to 7.
        groups = new SoundGroup[]{
            new SoundGroup(0, null),
            new SoundGroup(3, new String[]{"r4_1_1", "r4_1_2", "r4_1_3", null}),
            new SoundGroup(3, new String[]{"r4_2_1", "r4_2_2", "r4_2_3", null}),
            new SoundGroup(2, new String[]{"r4_3_1", "r4_3_2", null, null}),
            new SoundGroup(2, new String[]{"r4_4_1", "r4_4_2", null, null}),
            new SoundGroup(2, new String[]{"r4_5_1", "r4_5_2", null, null}),
            new SoundGroup(2, new String[]{"r4_6_1", "r4_6_2", null, null}),
            new SoundGroup(3, new String[]{"r4_7_1", "r4_7_2", "r4_7_3", null})
        };
        // Ids run in blocks 1001–1015, 1111–1119, 1121–1129, 1131–1139, 1141–1144 and 1151–1153,
        // 49 in all. Each is named r4_ plus its id. A final entry with id 0 and a null name closes
        // the list.
        entries = new SoundEntry[]{
            new SoundEntry(1001, "r4_1001"),
            new SoundEntry(1002, "r4_1002"),
            new SoundEntry(1003, "r4_1003"),
            new SoundEntry(1004, "r4_1004"),
            new SoundEntry(1005, "r4_1005"),
            new SoundEntry(1006, "r4_1006"),
            new SoundEntry(1007, "r4_1007"),
            new SoundEntry(1008, "r4_1008"),
            new SoundEntry(1009, "r4_1009"),
            new SoundEntry(1010, "r4_1010"),
            new SoundEntry(1011, "r4_1011"),
            new SoundEntry(1012, "r4_1012"),
            new SoundEntry(1013, "r4_1013"),
            new SoundEntry(1014, "r4_1014"),
            new SoundEntry(1015, "r4_1015"),
            new SoundEntry(1111, "r4_1111"),
            new SoundEntry(1112, "r4_1112"),
            new SoundEntry(1113, "r4_1113"),
            new SoundEntry(1114, "r4_1114"),
            new SoundEntry(1115, "r4_1115"),
            new SoundEntry(1116, "r4_1116"),
            new SoundEntry(1117, "r4_1117"),
            new SoundEntry(1118, "r4_1118"),
            new SoundEntry(1119, "r4_1119"),
            new SoundEntry(1121, "r4_1121"),
            new SoundEntry(1122, "r4_1122"),
            new SoundEntry(1123, "r4_1123"),
            new SoundEntry(1124, "r4_1124"),
            new SoundEntry(1125, "r4_1125"),
            new SoundEntry(1126, "r4_1126"),
            new SoundEntry(1127, "r4_1127"),
            new SoundEntry(1128, "r4_1128"),
            new SoundEntry(1129, "r4_1129"),
            new SoundEntry(1131, "r4_1131"),
            new SoundEntry(1132, "r4_1132"),
            new SoundEntry(1133, "r4_1133"),
            new SoundEntry(1134, "r4_1134"),
            new SoundEntry(1135, "r4_1135"),
            new SoundEntry(1136, "r4_1136"),
            new SoundEntry(1137, "r4_1137"),
            new SoundEntry(1138, "r4_1138"),
            new SoundEntry(1139, "r4_1139"),
            new SoundEntry(1141, "r4_1141"),
            new SoundEntry(1142, "r4_1142"),
            new SoundEntry(1143, "r4_1143"),
            new SoundEntry(1144, "r4_1144"),
            new SoundEntry(1151, "r4_1151"),
            new SoundEntry(1152, "r4_1152"),
            new SoundEntry(1153, "r4_1153"),
            new SoundEntry(0, null)
        };

    }
}
