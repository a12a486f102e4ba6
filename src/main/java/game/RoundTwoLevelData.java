/*
 * Loads the round-two sound tables into the inherited SoundBank fields: a handle number, a list of
 * grouped clips, a list of numbered clips and a folder name. Every value is fixed in the
 * constructor, so building the object is the only setup it needs.
 */
package game;

public class RoundTwoLevelData extends SoundBank {
    public RoundTwoLevelData() {
        this.soundHandle = 2;
        // Each group pairs a count with a four-slot name array padded with nulls, and the count
        // matches the names given, e.g. group 3 has count 2 with r2_3_1 and r2_3_2; group 0 has
        // count 0 and no array.
        this.groups = new SoundGroup[]{new SoundGroup(0, null), new SoundGroup(3, new String[]{"r2_1_1", "r2_1_2", "r2_1_3", null}), new SoundGroup(3, new String[]{"r2_2_1", "r2_2_2", "r2_2_3", null}), new SoundGroup(2, new String[]{"r2_3_1", "r2_3_2", null, null}), new SoundGroup(1, new String[]{"r2_4", null, null, null}), new SoundGroup(2, new String[]{"r2_5_1", "r2_5_2", null, null}), new SoundGroup(2, new String[]{"r2_6_1", "r2_6_2", null, null}), new SoundGroup(1, new String[]{"r2_7", null, null, null})};
        // Entries map a numeric id to a clip name, and the list ends with an id 0 entry whose name
        // is null.
        this.entries = new SoundEntry[]{new SoundEntry(1001, "r2_1001"), new SoundEntry(1002, "r2_1002"), new SoundEntry(1003, "r2_1003"), new SoundEntry(1004, "r2_1004"), new SoundEntry(1005, "r2_1005"), new SoundEntry(1006, "r2_1006"), new SoundEntry(1007, "r2_1007"), new SoundEntry(1008, "r2_1008"), new SoundEntry(1009, "r2_1009"), new SoundEntry(1010, "r2_1010"), new SoundEntry(1011, "r2_1011"), new SoundEntry(1012, "r2_1012"), new SoundEntry(1013, "r2_1012"), new SoundEntry(1014, "r2_1014"), new SoundEntry(1015, "r2_1015"), new SoundEntry(1111, "r2_1111"), new SoundEntry(1112, "r2_1112"), new SoundEntry(1113, "r2_1113"), new SoundEntry(1114, "r2_1114"), new SoundEntry(1115, "r2_1115"), new SoundEntry(1116, "r2_1116"), new SoundEntry(1117, "r2_1117"), new SoundEntry(1118, "r2_1118"), new SoundEntry(1119, "r2_1119"), new SoundEntry(1121, "r2_1121"), new SoundEntry(1122, "r2_1122"), new SoundEntry(1123, "r2_1123"), new SoundEntry(1124, "r2_1124"), new SoundEntry(1125, "r2_1125"), new SoundEntry(1126, "r2_1126"), new SoundEntry(1127, "r2_1127"), new SoundEntry(1128, "r2_1128"), new SoundEntry(1129, "r2_1129"), new SoundEntry(1131, "r2_1131"), new SoundEntry(1132, "r2_1132"), new SoundEntry(1133, "r2_1133"), new SoundEntry(1134, "r2_1134"), new SoundEntry(1135, "r2_1135"), new SoundEntry(1136, "r2_1136"), new SoundEntry(1137, "r2_1137"), new SoundEntry(1138, "r2_1138"), new SoundEntry(1139, "r2_1139"), new SoundEntry(1141, "r2_1141"), new SoundEntry(1142, "r2_1142"), new SoundEntry(1143, "r2_1143"), new SoundEntry(1144, "r2_1144"), new SoundEntry(1151, "r2_1151"), new SoundEntry(1152, "r2_1152"), new SoundEntry(1153, "r2_1153"), new SoundEntry(0, null)};
        this.folder = "r2.mp3";
    }
}
