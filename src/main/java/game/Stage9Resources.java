package game;

/**
 * Voice table for roles 9 and 11: handle 9, packed file r9.mp3, the track groups and the id-to-track
 * entries.
 */
public class Stage9Resources extends SoundBank {
    public Stage9Resources() {
        super();
        soundHandle = 9;
        folder = "r9.mp3";
        // Index 0 is an empty group, so the group whose names start with r9_N sits at index N.
        // Each count equals the number of non-null names in its four slots.
        groups = new SoundGroup[]{
            new SoundGroup(0, null),
            new SoundGroup(3, new String[]{"r9_1_1", "r9_1_2", "r9_1_3", null}),
            new SoundGroup(3, new String[]{"r9_2_1", "r9_2_2", "r9_2_3", null}),
            new SoundGroup(2, new String[]{"r9_3_1", "r9_3_2", null, null}),
            new SoundGroup(2, new String[]{"r9_4_1", "r9_4_2", null, null}),
            new SoundGroup(2, new String[]{"r9_5_1", "r9_5_2", null, null}),
            new SoundGroup(2, new String[]{"r9_6_1", "r9_6_2", null, null}),
            new SoundGroup(3, new String[]{"r9_7_1", "r9_7_2", "r9_7_3", null})
        };
        // Each id maps to the track named r9_ plus the id. Ids run 1001 to 1015, then 1111 to
        // 1119, 1121 to 1129, 1131 to 1139, 1141 to 1144 and 1151 to 1153. The list closes with a
        // (0, null) entry.
        entries = new SoundEntry[]{
            new SoundEntry(1001, "r9_1001"),
            new SoundEntry(1002, "r9_1002"),
            new SoundEntry(1003, "r9_1003"),
            new SoundEntry(1004, "r9_1004"),
            new SoundEntry(1005, "r9_1005"),
            new SoundEntry(1006, "r9_1006"),
            new SoundEntry(1007, "r9_1007"),
            new SoundEntry(1008, "r9_1008"),
            new SoundEntry(1009, "r9_1009"),
            new SoundEntry(1010, "r9_1010"),
            new SoundEntry(1011, "r9_1011"),
            new SoundEntry(1012, "r9_1012"),
            new SoundEntry(1013, "r9_1013"),
            new SoundEntry(1014, "r9_1014"),
            new SoundEntry(1015, "r9_1015"),
            new SoundEntry(1111, "r9_1111"),
            new SoundEntry(1112, "r9_1112"),
            new SoundEntry(1113, "r9_1113"),
            new SoundEntry(1114, "r9_1114"),
            new SoundEntry(1115, "r9_1115"),
            new SoundEntry(1116, "r9_1116"),
            new SoundEntry(1117, "r9_1117"),
            new SoundEntry(1118, "r9_1118"),
            new SoundEntry(1119, "r9_1119"),
            new SoundEntry(1121, "r9_1121"),
            new SoundEntry(1122, "r9_1122"),
            new SoundEntry(1123, "r9_1123"),
            new SoundEntry(1124, "r9_1124"),
            new SoundEntry(1125, "r9_1125"),
            new SoundEntry(1126, "r9_1126"),
            new SoundEntry(1127, "r9_1127"),
            new SoundEntry(1128, "r9_1128"),
            new SoundEntry(1129, "r9_1129"),
            new SoundEntry(1131, "r9_1131"),
            new SoundEntry(1132, "r9_1132"),
            new SoundEntry(1133, "r9_1133"),
            new SoundEntry(1134, "r9_1134"),
            new SoundEntry(1135, "r9_1135"),
            new SoundEntry(1136, "r9_1136"),
            new SoundEntry(1137, "r9_1137"),
            new SoundEntry(1138, "r9_1138"),
            new SoundEntry(1139, "r9_1139"),
            new SoundEntry(1141, "r9_1141"),
            new SoundEntry(1142, "r9_1142"),
            new SoundEntry(1143, "r9_1143"),
            new SoundEntry(1144, "r9_1144"),
            new SoundEntry(1151, "r9_1151"),
            new SoundEntry(1152, "r9_1152"),
            new SoundEntry(1153, "r9_1153"),
            new SoundEntry(0, null)
        };

    }
}
