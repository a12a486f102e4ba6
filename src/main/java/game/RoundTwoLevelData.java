package game;

/**
 * Fixed data for round type 2: label groups, numbered items and the music file.
 */
public class RoundTwoLevelData extends MenuHeader {
    public RoundTwoLevelData() {
        this.type = 2;
        // Each group's count equals the number of non-null names in its four-entry array. The
        // first group is empty.
        this.groups = new Group[]{new Group(0, null), new Group(3, new String[]{"r2_1_1", "r2_1_2", "r2_1_3", null}), new Group(3, new String[]{"r2_2_1", "r2_2_2", "r2_2_3", null}), new Group(2, new String[]{"r2_3_1", "r2_3_2", null, null}), new Group(1, new String[]{"r2_4", null, null, null}), new Group(2, new String[]{"r2_5_1", "r2_5_2", null, null}), new Group(2, new String[]{"r2_6_1", "r2_6_2", null, null}), new Group(1, new String[]{"r2_7", null, null, null})};
        // The list ends with an item numbered 0 with no name.
        this.items = new Item[]{new Item(1001, "r2_1001"), new Item(1002, "r2_1002"), new Item(1003, "r2_1003"), new Item(1004, "r2_1004"), new Item(1005, "r2_1005"), new Item(1006, "r2_1006"), new Item(1007, "r2_1007"), new Item(1008, "r2_1008"), new Item(1009, "r2_1009"), new Item(1010, "r2_1010"), new Item(1011, "r2_1011"), new Item(1012, "r2_1012"), new Item(1013, "r2_1012"), new Item(1014, "r2_1014"), new Item(1015, "r2_1015"), new Item(1111, "r2_1111"), new Item(1112, "r2_1112"), new Item(1113, "r2_1113"), new Item(1114, "r2_1114"), new Item(1115, "r2_1115"), new Item(1116, "r2_1116"), new Item(1117, "r2_1117"), new Item(1118, "r2_1118"), new Item(1119, "r2_1119"), new Item(1121, "r2_1121"), new Item(1122, "r2_1122"), new Item(1123, "r2_1123"), new Item(1124, "r2_1124"), new Item(1125, "r2_1125"), new Item(1126, "r2_1126"), new Item(1127, "r2_1127"), new Item(1128, "r2_1128"), new Item(1129, "r2_1129"), new Item(1131, "r2_1131"), new Item(1132, "r2_1132"), new Item(1133, "r2_1133"), new Item(1134, "r2_1134"), new Item(1135, "r2_1135"), new Item(1136, "r2_1136"), new Item(1137, "r2_1137"), new Item(1138, "r2_1138"), new Item(1139, "r2_1139"), new Item(1141, "r2_1141"), new Item(1142, "r2_1142"), new Item(1143, "r2_1143"), new Item(1144, "r2_1144"), new Item(1151, "r2_1151"), new Item(1152, "r2_1152"), new Item(1153, "r2_1153"), new Item(0, null)};
        this.music = "r2.mp3";
    }
}
