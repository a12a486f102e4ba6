/*
 * Builds the sound tables for one configuration. The constructor sets the inherited soundHandle
 * and folder fields, then fills two arrays. The first is an array of SoundGroup objects; each
 * pairs a variant count with a four-slot name array, unused slots are null, and the first group
 * has count 0 and no names. The second is an array of SoundEntry objects, each mapping a numeric
 * code to a sound name, and it ends with an entry whose code is 0 and whose name is null.
 */
package game;

public class Round1Config extends SoundBank {
	/**
	 * All data is assigned here, so an instance holds complete tables as soon as it is
	 * constructed. Group order is array index order, and the empty group at index 0 puts the first
	 * named group at index 1. Each name array keeps four slots even when the count is 2 or 3, so
	 * the count, not the array length, says how many slots are filled.
	 */
	public Round1Config(){
		soundHandle = 1;
		folder = "r1.mp3";
		// sound groups: variant count followed by the variant names
		groups = new SoundGroup[]{
				new SoundGroup(0, null),
				new SoundGroup(2, new String[]{
						"r1_1_1",
						"r1_1_2",
						null,
						null
				}),
				new SoundGroup(2, new String[]{
						"r1_2_1",
						"r1_2_2",
						null,
						null
				}),
				new SoundGroup(3, new String[]{
						"r1_3_1",
						"r1_3_2",
						"r1_3_2",
						null
				}),
				new SoundGroup(2, new String[]{
						"r1_4_1",
						"r1_4_2",
						null,
						null
				}),
				new SoundGroup(2, new String[]{
						"r1_5_1",
						"r1_5_2",
						null,
						null
				}),
				new SoundGroup(2, new String[]{
						"r1_6_1",
						"r1_6_2",
						null,
						null
				}),
				new SoundGroup(3, new String[]{
						"r1_7_1",
						"r1_7_2",
						"r1_7_3",
						null
				})
		};
		// single sounds by code
		entries = new SoundEntry[]{
				new SoundEntry(1001, "r1_1001"),
				new SoundEntry(1002, "r1_1002"),
				new SoundEntry(1003, "r1_1003"),
				new SoundEntry(1004, "r1_1004"),
				new SoundEntry(1005, "r1_1005"),
				new SoundEntry(1006, "r1_1006"),
				new SoundEntry(1007, "r1_1007"),
				new SoundEntry(1008, "r1_1008"),
				new SoundEntry(1009, "r1_1008"),
				new SoundEntry(1010, "r1_1008"),
				new SoundEntry(1011, "r1_1008"),
				new SoundEntry(1012, "r1_1012"),
				new SoundEntry(1013, "r1_1013"),
				new SoundEntry(1014, "r1_1014"),
				new SoundEntry(1015, "r1_1015"),
				new SoundEntry(1111, "r1_1111"),
				new SoundEntry(1112, "r1_1112"),
				new SoundEntry(1113, "r1_1113"),
				new SoundEntry(1114, "r1_1114"),
				new SoundEntry(1115, "r1_1115"),
				new SoundEntry(1116, "r1_1116"),
				new SoundEntry(1117, "r1_1117"),
				new SoundEntry(1118, "r1_1118"),
				new SoundEntry(1119, "r1_1119"),
				new SoundEntry(1121, "r1_1121"),
				new SoundEntry(1122, "r1_1122"),
				new SoundEntry(1123, "r1_1123"),
				new SoundEntry(1124, "r1_1124"),
				new SoundEntry(1125, "r1_1125"),
				new SoundEntry(1126, "r1_1126"),
				new SoundEntry(1127, "r1_1127"),
				new SoundEntry(1128, "r1_1128"),
				new SoundEntry(1129, "r1_1129"),
				new SoundEntry(1131, "r1_1131"),
				new SoundEntry(1132, "r1_1132"),
				new SoundEntry(1133, "r1_1133"),
				new SoundEntry(1134, "r1_1134"),
				new SoundEntry(1135, "r1_1135"),
				new SoundEntry(1136, "r1_1136"),
				new SoundEntry(1137, "r1_1137"),
				new SoundEntry(1138, "r1_1138"),
				new SoundEntry(1139, "r1_1139"),
				new SoundEntry(1141, "r1_1141"),
				new SoundEntry(1142, "r1_1142"),
				new SoundEntry(1143, "r1_1143"),
				new SoundEntry(1144, "r1_1144"),
				new SoundEntry(1151, "r1_1151"),
				new SoundEntry(1152, "r1_1152"),
				new SoundEntry(1153, "r1_1153"),
				// terminating entry
				new SoundEntry(0, null)
		};
	}
}
