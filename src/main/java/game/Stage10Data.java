package game;

/**
 * Stage 10 data block.
 */
public class Stage10Data extends MenuHeader {

    /**
     * Fills the stage 10 header with its number, its music file, the name groups and the id table.
     */
    public Stage10Data() {
        stageNumber = 10;
        musicFile = "r10.mp3";
        // Each group's count equals the non-null names among its four slots, and the names follow
        // r10_<group>_<n>. The first group has count 0 and no names.
        groups = new Group[] {
                new Group(0, null),
                new Group(4, new String[] { "r10_1_1", "r10_1_2", "r10_1_3", "r10_1_4" }),
                new Group(2, new String[] { "r10_2_1", "r10_2_2", null, null }),
                new Group(3, new String[] { "r10_3_1", "r10_3_2", "r10_3_3", null }),
                new Group(2, new String[] { "r10_4_1", "r10_4_2", null, null }),
                new Group(2, new String[] { "r10_5_1", "r10_5_2", null, null }),
                new Group(2, new String[] { "r10_6_1", "r10_6_2", null, null }),
                new Group(1, new String[] { "r10_7", null, null, null })
        };
        // Each id maps to r10_<id>, except 1013, which has no name. No id ends in 0, and the table
        // ends with id 0 and no name.
        entries = new Entry[] {
                new Entry(1001, "r10_1001"),
                new Entry(1002, "r10_1002"),
                new Entry(1003, "r10_1003"),
                new Entry(1004, "r10_1004"),
                new Entry(1005, "r10_1005"),
                new Entry(1006, "r10_1006"),
                new Entry(1007, "r10_1007"),
                new Entry(1008, "r10_1008"),
                new Entry(1009, "r10_1009"),
                new Entry(1010, "r10_1010"),
                new Entry(1011, "r10_1011"),
                new Entry(1012, "r10_1012"),
                new Entry(1013, null),
                new Entry(1014, "r10_1014"),
                new Entry(1015, "r10_1015"),
                new Entry(1111, "r10_1111"),
                new Entry(1112, "r10_1112"),
                new Entry(1113, "r10_1113"),
                new Entry(1114, "r10_1114"),
                new Entry(1115, "r10_1115"),
                new Entry(1116, "r10_1116"),
                new Entry(1117, "r10_1117"),
                new Entry(1118, "r10_1118"),
                new Entry(1119, "r10_1119"),
                new Entry(1121, "r10_1121"),
                new Entry(1122, "r10_1122"),
                new Entry(1123, "r10_1123"),
                new Entry(1124, "r10_1124"),
                new Entry(1125, "r10_1125"),
                new Entry(1126, "r10_1126"),
                new Entry(1127, "r10_1127"),
                new Entry(1128, "r10_1128"),
                new Entry(1129, "r10_1129"),
                new Entry(1131, "r10_1131"),
                new Entry(1132, "r10_1132"),
                new Entry(1133, "r10_1133"),
                new Entry(1134, "r10_1134"),
                new Entry(1135, "r10_1135"),
                new Entry(1136, "r10_1136"),
                new Entry(1137, "r10_1137"),
                new Entry(1138, "r10_1138"),
                new Entry(1139, "r10_1139"),
                new Entry(1141, "r10_1141"),
                new Entry(1142, "r10_1142"),
                new Entry(1143, "r10_1143"),
                new Entry(1144, "r10_1144"),
                new Entry(1151, "r10_1151"),
                new Entry(1152, "r10_1152"),
                new Entry(1153, "r10_1153"),
                new Entry(0, null)
        };
    }
}
