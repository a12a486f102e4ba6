/*
 * Fills the SoundBank fields for stage 10 with a handle of 10, the file name r10.mp3 and two
 * tables of clip names.
 */
package game;

/**
 * Stage 10 data block.
 */
public class Stage10Data extends SoundBank {

    public Stage10Data() {
        soundHandle = 10;
        folder = "r10.mp3";
        // Each SoundGroup pairs a count with a four-slot name array. In every row the count equals
        // the non-null names (4, 2, 3, 2, 2, 2, 1), and the first group has count 0 and no array.
        groups = new SoundGroup[] {
                new SoundGroup(0, null),
                new SoundGroup(4, new String[] { "r10_1_1", "r10_1_2", "r10_1_3", "r10_1_4" }),
                new SoundGroup(2, new String[] { "r10_2_1", "r10_2_2", null, null }),
                new SoundGroup(3, new String[] { "r10_3_1", "r10_3_2", "r10_3_3", null }),
                new SoundGroup(2, new String[] { "r10_4_1", "r10_4_2", null, null }),
                new SoundGroup(2, new String[] { "r10_5_1", "r10_5_2", null, null }),
                new SoundGroup(2, new String[] { "r10_6_1", "r10_6_2", null, null }),
                new SoundGroup(1, new String[] { "r10_7", null, null, null })
        };
        // Each entry pairs a numeric id with a clip name. Where a name is given it is "r10_"
        // followed by the id. Ids run 1001 to 1015, then 1111 to 1119, 1121 to 1129, 1131 to 1139,
        // 1141 to 1144 and 1151 to 1153. Id 1013 has no name, and the table ends with id 0 and no
        // name.
        entries = new SoundEntry[] {
                new SoundEntry(1001, "r10_1001"),
                new SoundEntry(1002, "r10_1002"),
                new SoundEntry(1003, "r10_1003"),
                new SoundEntry(1004, "r10_1004"),
                new SoundEntry(1005, "r10_1005"),
                new SoundEntry(1006, "r10_1006"),
                new SoundEntry(1007, "r10_1007"),
                new SoundEntry(1008, "r10_1008"),
                new SoundEntry(1009, "r10_1009"),
                new SoundEntry(1010, "r10_1010"),
                new SoundEntry(1011, "r10_1011"),
                new SoundEntry(1012, "r10_1012"),
                new SoundEntry(1013, null),
                new SoundEntry(1014, "r10_1014"),
                new SoundEntry(1015, "r10_1015"),
                new SoundEntry(1111, "r10_1111"),
                new SoundEntry(1112, "r10_1112"),
                new SoundEntry(1113, "r10_1113"),
                new SoundEntry(1114, "r10_1114"),
                new SoundEntry(1115, "r10_1115"),
                new SoundEntry(1116, "r10_1116"),
                new SoundEntry(1117, "r10_1117"),
                new SoundEntry(1118, "r10_1118"),
                new SoundEntry(1119, "r10_1119"),
                new SoundEntry(1121, "r10_1121"),
                new SoundEntry(1122, "r10_1122"),
                new SoundEntry(1123, "r10_1123"),
                new SoundEntry(1124, "r10_1124"),
                new SoundEntry(1125, "r10_1125"),
                new SoundEntry(1126, "r10_1126"),
                new SoundEntry(1127, "r10_1127"),
                new SoundEntry(1128, "r10_1128"),
                new SoundEntry(1129, "r10_1129"),
                new SoundEntry(1131, "r10_1131"),
                new SoundEntry(1132, "r10_1132"),
                new SoundEntry(1133, "r10_1133"),
                new SoundEntry(1134, "r10_1134"),
                new SoundEntry(1135, "r10_1135"),
                new SoundEntry(1136, "r10_1136"),
                new SoundEntry(1137, "r10_1137"),
                new SoundEntry(1138, "r10_1138"),
                new SoundEntry(1139, "r10_1139"),
                new SoundEntry(1141, "r10_1141"),
                new SoundEntry(1142, "r10_1142"),
                new SoundEntry(1143, "r10_1143"),
                new SoundEntry(1144, "r10_1144"),
                new SoundEntry(1151, "r10_1151"),
                new SoundEntry(1152, "r10_1152"),
                new SoundEntry(1153, "r10_1153"),
                new SoundEntry(0, null)
        };
    }
}
