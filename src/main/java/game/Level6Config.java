/*
 * Sound table for level 6. The constructor fills the fields inherited from SoundBank with handle
 * 6, the name r6.mp3, eight sound groups and a list of numbered sound entries. All names use the
 * r6_ prefix.
 */
package game;

public class Level6Config extends SoundBank {
    public Level6Config() {
        super();
        // Handle 6 matches the r6 prefix used by every name below.
        soundHandle = 6;
        folder = "r6.mp3";
        // Each group pairs a count with a four-slot name array padded with null. The count equals
        // the number of non-null names, from 1 to 4 here. Group 5 holds the single name r6_5 with
        // no suffix. Slot 0 is an empty group with count 0 and no array, so the named groups sit
        // at indexes 1 to 7.
        groups = new SoundGroup[]{
            new SoundGroup(0, null),
            new SoundGroup(4, new String[]{"r6_1_1", "r6_1_2", "r6_1_3", "r6_1_4"}),
            new SoundGroup(3, new String[]{"r6_2_1", "r6_2_2", "r6_2_3", null}),
            new SoundGroup(2, new String[]{"r6_3_1", "r6_3_2", null, null}),
            new SoundGroup(2, new String[]{"r6_4_1", "r6_4_2", null, null}),
            new SoundGroup(1, new String[]{"r6_5", null, null, null}),
            new SoundGroup(2, new String[]{"r6_6_1", "r6_6_2", null, null}),
            new SoundGroup(2, new String[]{"r6_7_1", "r6_7_2", null, null})
        };
        // Ids run in blocks 1001–1015, 1111–1119, 1121–1129, 1131–1139, 1141–1144 and 1151–1153,
        // 49 in all, each paired with an r6_ name. A final entry with id 0 and a null name closes
        // the list.
        entries = new SoundEntry[]{
            new SoundEntry(1001, "r6_1001"),
            new SoundEntry(1002, "r6_1002"),
            new SoundEntry(1003, "r6_1003"),
            new SoundEntry(1004, "r6_1004"),
            new SoundEntry(1005, "r6_1005"),
            new SoundEntry(1006, "r6_1006"),
            new SoundEntry(1007, "r6_1007"),
            new SoundEntry(1008, "r6_1008"),
            new SoundEntry(1009, "r6_1009"),
            new SoundEntry(1010, "r6_1010"),
            new SoundEntry(1011, "r6_1011"),
            new SoundEntry(1012, "r6_1012"),
            new SoundEntry(1013, "r6_1012"),
            new SoundEntry(1014, "r6_1014"),
            new SoundEntry(1015, "r6_1015"),
            new SoundEntry(1111, "r6_1111"),
            new SoundEntry(1112, "r6_1112"),
            new SoundEntry(1113, "r6_1113"),
            new SoundEntry(1114, "r6_1114"),
            new SoundEntry(1115, "r6_1115"),
            new SoundEntry(1116, "r6_1116"),
            new SoundEntry(1117, "r6_1117"),
            new SoundEntry(1118, "r6_1118"),
            new SoundEntry(1119, "r6_1119"),
            new SoundEntry(1121, "r6_1121"),
            new SoundEntry(1122, "r6_1122"),
            new SoundEntry(1123, "r6_1123"),
            new SoundEntry(1124, "r6_1124"),
            new SoundEntry(1125, "r6_1125"),
            new SoundEntry(1126, "r6_1126"),
            new SoundEntry(1127, "r6_1127"),
            new SoundEntry(1128, "r6_1128"),
            new SoundEntry(1129, "r6_1129"),
            new SoundEntry(1131, "r6_1131"),
            new SoundEntry(1132, "r6_1132"),
            new SoundEntry(1133, "r6_1133"),
            new SoundEntry(1134, "r6_1134"),
            new SoundEntry(1135, "r6_1135"),
            new SoundEntry(1136, "r6_1136"),
            new SoundEntry(1137, "r6_1137"),
            new SoundEntry(1138, "r6_1138"),
            new SoundEntry(1139, "r6_1139"),
            new SoundEntry(1141, "r6_1141"),
            new SoundEntry(1142, "r6_1142"),
            new SoundEntry(1143, "r6_1143"),
            new SoundEntry(1144, "r6_1144"),
            new SoundEntry(1151, "r6_1151"),
            new SoundEntry(1152, "r6_1152"),
            new SoundEntry(1153, "r6_1153"),
            new SoundEntry(0, null)
        };

    }
}
