/*
 * Fills a SoundBank for handle 8 with its sound tables: the asset name "r8.mp3", eight numbered
 * groups and a fixed list of 50 entry slots that pair numeric ids with names. Everything is
 * assigned in the constructor, so the tables are complete as soon as the object exists.
 */
package game;

public class Level8Data extends SoundBank
{
public Level8Data() {
// Handle 8 goes with the "r8_" prefix that every name below uses.
this.soundHandle=8;
this.folder="r8.mp3";


// Each group gets a count and a four-slot name array padded with null, and the count equals the
// number of non-null names. For example, group 2 has count 3 and one trailing null, while group 3
// has count 4 and fills every slot. Slot 0 has count 0 and no array.
groups=new SoundGroup[8];
groups[0]=new SoundGroup(0,null);
groups[1]=new SoundGroup(1,new String[]{"r8_1",null,null,null});
groups[2]=new SoundGroup(3,new String[]{"r8_2_1","r8_2_2","r8_2_3",null});
groups[3]=new SoundGroup(4,new String[]{"r8_3_1","r8_3_2","r8_3_3","r8_3_4"});
groups[4]=new SoundGroup(1,new String[]{"r8_4",null,null,null});
groups[5]=new SoundGroup(1,new String[]{"r8_5",null,null,null});

groups[6]=new SoundGroup(1,new String[]{"r8_6",null,null,null});
groups[7]=new SoundGroup(3,new String[]{"r8_7_1","r8_7_2","r8_7_3",null});


// 49 ids fill the first 49 slots in six runs: 1001–1015, 1111–1119, 1121–1129, 1131–1139,
// 1141–1144 and 1151–1153. Each name is "r8_" followed by its id.
entries=new SoundEntry[50];
entries[0]=new SoundEntry(1001, "r8_1001");
entries[1]=new SoundEntry(1002, "r8_1002");
entries[2]=new SoundEntry(1003, "r8_1003");
entries[3]=new SoundEntry(1004, "r8_1004");
entries[4]=new SoundEntry(1005, "r8_1005");
entries[5]=new SoundEntry(1006, "r8_1006");
entries[6]=new SoundEntry(1007, "r8_1007");
entries[7]=new SoundEntry(1008, "r8_1008");
entries[8]=new SoundEntry(1009, "r8_1009");
entries[9]=new SoundEntry(1010, "r8_1010");

entries[10]=new SoundEntry(1011, "r8_1011");
entries[11]=new SoundEntry(1012, "r8_1012");
entries[12]=new SoundEntry(1013, "r8_1013");
entries[13]=new SoundEntry(1014, "r8_1014");
entries[14]=new SoundEntry(1015, "r8_1015");

entries[15]=new SoundEntry(1111, "r8_1111");
entries[16]=new SoundEntry(1112, "r8_1112");
entries[17]=new SoundEntry(1113, "r8_1113");
entries[18]=new SoundEntry(1114, "r8_1114");
entries[19]=new SoundEntry(1115, "r8_1115");
entries[20]=new SoundEntry(1116, "r8_1116");
entries[21]=new SoundEntry(1117, "r8_1117");
entries[22]=new SoundEntry(1118, "r8_1118");
entries[23]=new SoundEntry(1119, "r8_1119");

entries[24]=new SoundEntry(1121, "r8_1121");
entries[25]=new SoundEntry(1122, "r8_1122");
entries[26]=new SoundEntry(1123, "r8_1123");
entries[27]=new SoundEntry(1124, "r8_1124");
entries[28]=new SoundEntry(1125, "r8_1125");
entries[29]=new SoundEntry(1126, "r8_1126");
entries[30]=new SoundEntry(1127, "r8_1127");
entries[31]=new SoundEntry(1128, "r8_1128");
entries[32]=new SoundEntry(1129, "r8_1129");

entries[33]=new SoundEntry(1131, "r8_1131");
entries[34]=new SoundEntry(1132, "r8_1132");
entries[35]=new SoundEntry(1133, "r8_1133");
entries[36]=new SoundEntry(1134, "r8_1134");
entries[37]=new SoundEntry(1135, "r8_1135");
entries[38]=new SoundEntry(1136, "r8_1136");
entries[39]=new SoundEntry(1137, "r8_1137");
entries[40]=new SoundEntry(1138, "r8_1138");
entries[41]=new SoundEntry(1139, "r8_1139");

entries[42]=new SoundEntry(1141, "r8_1141");
entries[43]=new SoundEntry(1142, "r8_1142");
entries[44]=new SoundEntry(1143, "r8_1143");
entries[45]=new SoundEntry(1144, "r8_1144");
entries[46]=new SoundEntry(1151, "r8_1151");
entries[47]=new SoundEntry(1152, "r8_1152");
entries[48]=new SoundEntry(1153, "r8_1153");


// The last of the 50 slots takes id 0 with no name, so no slot in the array is left null.
this.entries[49]=new SoundEntry(0,null);


}
}
