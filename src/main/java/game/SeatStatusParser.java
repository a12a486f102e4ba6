/*
 * Fills an inherited table of frame specifications for three rows and eight columns. Each entry
 * gets a screen position, a group number and comma-separated lists of frame images, step durations
 * and frame indexes. All the work happens in the constructor, which writes into FrameSpec objects
 * that must already exist in frames, because nothing here allocates them. Rows 0 and 2 reuse the
 * same image names at right and left x positions, while row 1 uses its own names near the bottom
 * centre.
 */
package game;

public class SeatStatusParser extends AnimationTableBase {
    public SeatStatusParser() {
        this.animationCount = 1;
        // The row arrays are taken once here and reused for every column below, so each write goes
        // straight into the inherited table.
        FrameSpec[][] table = this.frames;
        FrameSpec[] row0 = table[0];
        FrameSpec spec0 = row0[0];
        spec0.x = 895;
        spec0.y = 446;
        spec0.group = 0;
        // Three image names; the index list below picks from them, so every index stays within 0
        // to 2.
        spec0.frameNames = "r1_110.png,r1_111.png,r1_112.png";
        // Five durations, one for each of the five indexes on the next line; together they add up
        // to 2600.
        spec0.frameDurations = "500,300,500,300,1000";
        spec0.frameIndexes = "0,1,0,1,2";
        // Row 1 differs from rows 0 and 2 in both its image prefix (r1_0xx) and its position near
        // x 412, y 568.
        FrameSpec[] row1 = table[1];
        FrameSpec spec1 = row1[0];
        spec1.x = 412;
        spec1.y = 568;
        spec1.group = 0;
        spec1.frameNames = "r1_010.png,r1_011.png,r1_012.png";
        spec1.frameDurations = "500,300,500,300,1000";
        spec1.frameIndexes = "0,1,0,1,2";
        FrameSpec[] row2 = table[2];
        FrameSpec spec2 = row2[0];
        // Row 2 mirrors row 0 horizontally (x 64 against 895) and has the same frame lists.
        spec2.x = 64;
        spec2.y = 446;
        spec2.group = 0;
        spec2.frameNames = "r1_110.png,r1_111.png,r1_112.png";
        spec2.frameDurations = "500,300,500,300,1000";
        spec2.frameIndexes = "0,1,0,1,2";
        // From column 1 onward, each entry has two frames with matching two-entry duration and
        // index lists, and the three rows of a column share one group value.
        FrameSpec spec3 = row0[1];
        spec3.x = 892;
        spec3.y = 446;
        spec3.group = 6;
        spec3.frameNames = "r1_120.png,r1_121.png";
        spec3.frameDurations = "200,200";
        spec3.frameIndexes = "0,1";
        FrameSpec spec4 = row1[1];
        spec4.x = 413;
        spec4.y = 567;
        spec4.group = 6;
        spec4.frameNames = "r1_020.png,r1_021.png";
        spec4.frameDurations = "200,200";
        spec4.frameIndexes = "0,1";
        FrameSpec spec5 = row2[1];
        spec5.x = 65;
        spec5.y = 446;
        spec5.group = 6;
        spec5.frameNames = "r1_120.png,r1_121.png";
        spec5.frameDurations = "200,200";
        spec5.frameIndexes = "0,1";
        FrameSpec spec6 = row0[2];
        spec6.x = 892;
        spec6.y = 446;
        spec6.group = 6;
        spec6.frameNames = "r1_130.png,r1_131.png";
        spec6.frameDurations = "300,300";
        spec6.frameIndexes = "0,1";
        FrameSpec spec7 = row1[2];
        spec7.x = 412;
        spec7.y = 563;
        spec7.group = 6;
        spec7.frameNames = "r1_030.png,r1_031.png";
        spec7.frameDurations = "300,300";
        spec7.frameIndexes = "0,1";
        FrameSpec spec8 = row2[2];
        spec8.x = 68;
        spec8.y = 446;
        spec8.group = 6;
        spec8.frameNames = "r1_130.png,r1_131.png";
        spec8.frameDurations = "300,300";
        spec8.frameIndexes = "0,1";
        // Column 3 uses group 12 and the shortest steps, 100 ms each, and on rows 0 and 2 it sits
        // lower (y 508 instead of 446).
        FrameSpec spec9 = row0[3];
        spec9.x = 888;
        spec9.y = 508;
        spec9.group = 12;
        spec9.frameNames = "r1_140.png,r1_141.png";
        spec9.frameDurations = "100,100";
        spec9.frameIndexes = "0,1";
        FrameSpec spec10 = row1[3];
        spec10.x = 415;
        spec10.y = 593;
        spec10.group = 12;
        spec10.frameNames = "r1_040.png,r1_041.png";
        spec10.frameDurations = "100,100";
        spec10.frameIndexes = "0,1";
        FrameSpec spec11 = row2[3];
        spec11.x = 72;
        spec11.y = 508;
        spec11.group = 12;
        spec11.frameNames = "r1_140.png,r1_141.png";
        spec11.frameDurations = "100,100";
        spec11.frameIndexes = "0,1";
        // Columns 4 and 5 follow the column 2 pattern: group 6 with 300 ms per frame.
        FrameSpec spec12 = row0[4];
        spec12.x = 895;
        spec12.y = 449;
        spec12.group = 6;
        spec12.frameNames = "r1_150.png,r1_151.png";
        spec12.frameDurations = "300,300";
        spec12.frameIndexes = "0,1";
        FrameSpec spec13 = row1[4];
        spec13.x = 412;
        spec13.y = 567;
        spec13.group = 6;
        spec13.frameNames = "r1_050.png,r1_051.png";
        spec13.frameDurations = "300,300";
        spec13.frameIndexes = "0,1";
        FrameSpec spec14 = row2[4];
        spec14.x = 64;
        spec14.y = 449;
        spec14.group = 6;
        spec14.frameNames = "r1_150.png,r1_151.png";
        spec14.frameDurations = "300,300";
        spec14.frameIndexes = "0,1";
        FrameSpec spec15 = row0[5];
        spec15.x = 888;
        spec15.y = 450;
        spec15.group = 6;
        spec15.frameNames = "r1_160.png,r1_161.png";
        spec15.frameDurations = "300,300";
        spec15.frameIndexes = "0,1";
        FrameSpec spec16 = row1[5];
        spec16.x = 412;
        spec16.y = 570;
        spec16.group = 6;
        spec16.frameNames = "r1_060.png,r1_061.png";
        spec16.frameDurations = "300,300";
        spec16.frameIndexes = "0,1";
        FrameSpec spec17 = row2[5];
        spec17.x = 72;
        spec17.y = 450;
        spec17.group = 6;
        spec17.frameNames = "r1_160.png,r1_161.png";
        spec17.frameDurations = "300,300";
        spec17.frameIndexes = "0,1";
        // Columns 6 and 7 share group 10.
        FrameSpec spec18 = row0[6];
        spec18.x = 896;
        spec18.y = 446;
        spec18.group = 10;
        spec18.frameNames = "r1_170.png,r1_171.png";
        spec18.frameDurations = "200,200";
        spec18.frameIndexes = "0,1";
        FrameSpec spec19 = row1[6];
        spec19.x = 412;
        spec19.y = 564;
        spec19.group = 10;
        spec19.frameNames = "r1_070.png,r1_071.png";
        spec19.frameDurations = "200,200";
        spec19.frameIndexes = "0,1";
        FrameSpec spec20 = row2[6];
        spec20.x = 63;
        spec20.y = 446;
        spec20.group = 10;
        spec20.frameNames = "r1_170.png,r1_171.png";
        spec20.frameDurations = "200,200";
        spec20.frameIndexes = "0,1";
        FrameSpec spec21 = row0[7];
        spec21.x = 900;
        spec21.y = 415;
        spec21.group = 10;
        spec21.frameNames = "r1_180.png,r1_181.png";
        spec21.frameDurations = "300,300";
        spec21.frameIndexes = "0,1";
        // Only rows 0 and 2 of column 7 set offsetY; row 1 leaves it unchanged.
        spec21.offsetY = -44;
        FrameSpec spec22 = row1[7];
        spec22.x = 423;
        spec22.y = 562;
        spec22.group = 10;
        spec22.frameNames = "r1_080.png,r1_081.png";
        spec22.frameDurations = "300,300";
        spec22.frameIndexes = "0,1";
        FrameSpec spec23 = row2[7];
        spec23.x = 60;
        spec23.y = 415;
        spec23.group = 10;
        spec23.frameNames = "r1_180.png,r1_181.png";
        spec23.frameDurations = "300,300";
        spec23.frameIndexes = "0,1";
        spec23.offsetY = -44;
    }
}
