/*
 * Sound table for level 5. The constructor fills the fields inherited from SoundBank with handle
 * 5, the name r5.mp3, eight sound groups and a list of numbered sound entries. All names use the
 * r5_ prefix.
 */
package game;

public class Level5Config extends SoundBank {
    public Level5Config() {
        super();
        // Handle 5 matches the r5 prefix used by every name below.
        soundHandle = 5;
        folder = "r5.mp3";
        // Each group pairs a count with a four-slot name array padded with null. The count equals
        // the number of non-null names, from 2 to 4 here, and group 6 fills all four slots. Slot 0
        // is an empty group with count 0 and no array, so r5_1 to r5_7 sit at indexes 1 to 7.
        groups = new SoundGroup[]{
            new SoundGroup(0, null),
            new SoundGroup(2, new String[]{"r5_1_1", "r5_1_2", null, null}),
            new SoundGroup(3, new String[]{"r5_2_1", "r5_2_2", "r5_2_3", null}),
            new SoundGroup(2, new String[]{"r5_3_1", "r5_3_2", null, null}),
            new SoundGroup(2, new String[]{"r5_4_1", "r5_4_2", null, null}),
            new SoundGroup(3, new String[]{"r5_5_1", "r5_5_2", "r5_5_3", null}),
            new SoundGroup(4, new String[]{"r5_6_1", "r5_6_2", "r5_6_3", "r5_6_4"}),
            new SoundGroup(2, new String[]{"r5_7_1", "r5_7_2", null, null})
        };
        // Ids run in blocks 1001–1015, 1111–1119, 1121–1129, 1131–1139, 1141–1144 and 1151–1153,
        // 49 in all. Each is named r5_ plus its id. A final entry with id 0 and a null name closes
        // the list.
        entries = new SoundEntry[]{
            new SoundEntry(1001, "r5_1001"),
            new SoundEntry(1002, "r5_1002"),
            new SoundEntry(1003, "r5_1003"),
            new SoundEntry(1004, "r5_1004"),
            new SoundEntry(1005, "r5_1005"),
            new SoundEntry(1006, "r5_1006"),
            new SoundEntry(1007, "r5_1007"),
            new SoundEntry(1008, "r5_1008"),
            new SoundEntry(1009, "r5_1009"),
            new SoundEntry(1010, "r5_1010"),
            new SoundEntry(1011, "r5_1011"),
            new SoundEntry(1012, "r5_1012"),
            new SoundEntry(1013, "r5_1013"),
            new SoundEntry(1014, "r5_1014"),
            new SoundEntry(1015, "r5_1015"),
            new SoundEntry(1111, "r5_1111"),
            new SoundEntry(1112, "r5_1112"),
            new SoundEntry(1113, "r5_1113"),
            new SoundEntry(1114, "r5_1114"),
            new SoundEntry(1115, "r5_1115"),
            new SoundEntry(1116, "r5_1116"),
            new SoundEntry(1117, "r5_1117"),
            new SoundEntry(1118, "r5_1118"),
            new SoundEntry(1119, "r5_1119"),
            new SoundEntry(1121, "r5_1121"),
            new SoundEntry(1122, "r5_1122"),
            new SoundEntry(1123, "r5_1123"),
            new SoundEntry(1124, "r5_1124"),
            new SoundEntry(1125, "r5_1125"),
            new SoundEntry(1126, "r5_1126"),
            new SoundEntry(1127, "r5_1127"),
            new SoundEntry(1128, "r5_1128"),
            new SoundEntry(1129, "r5_1129"),
            new SoundEntry(1131, "r5_1131"),
            new SoundEntry(1132, "r5_1132"),
            new SoundEntry(1133, "r5_1133"),
            new SoundEntry(1134, "r5_1134"),
            new SoundEntry(1135, "r5_1135"),
            new SoundEntry(1136, "r5_1136"),
            new SoundEntry(1137, "r5_1137"),
            new SoundEntry(1138, "r5_1138"),
            new SoundEntry(1139, "r5_1139"),
            new SoundEntry(1141, "r5_1141"),
            new SoundEntry(1142, "r5_1142"),
            new SoundEntry(1143, "r5_1143"),
            new SoundEntry(1144, "r5_1144"),
            new SoundEntry(1151, "r5_1151"),
            new SoundEntry(1152, "r5_1152"),
            new SoundEntry(1153, "r5_1153"),
            new SoundEntry(0, null)
        };

    }
}
