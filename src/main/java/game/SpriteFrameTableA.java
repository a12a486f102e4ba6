/*
 * Sets fixed placement and animation data on the inherited frames grid, all inside the
 * constructor, addressed as frames[row][column] with rows 0 to 2 and columns 0 to 7. In each
 * column, rows 0 and 2 reuse the same r8_1N images and timing and differ mostly in x and in
 * offsetX, whose sign flips wherever it is set, while row 1 uses the r8_0N images. List-like
 * values are stored as comma-separated strings.
 */
package game;

public class SpriteFrameTableA extends AnimationTableBase {

    /**
     * Each frames entry is written through directly, so by the time this body runs the superclass
     * constructor must already have built at least a 3 by 8 grid of non-null entries; otherwise
     * the first assignment throws.
     */
    public SpriteFrameTableA() {
        // 8 equals the number of columns filled below (0 to 7) and the number in every r8_ image
        // name.
        animationCount = 8;

        frames[0][0].x = 895;
        frames[0][0].y = 446;
        frames[0][0].group = 0;
        frames[0][0].frameNames = "r8_110.png,r8_111.png,r8_112.png";
        // Five durations against five indexes, and each index from 0 to 2 falls inside the three
        // names; one pass of the list sums to 500+300+500+300+1000 = 2600.
        frames[0][0].frameDurations = "500,300,500,300,1000";
        frames[0][0].frameIndexes = "0,1,0,1,2";
        frames[0][0].offsetX = -10;

        // Row 1 sets no offsetX or offsetY here, so those fields keep whatever value the base
        // class left in them; its y of 615 sits well below the 446 used by rows 0 and 2.
        frames[1][0].x = 412;
        frames[1][0].y = 615;
        frames[1][0].group = 0;
        frames[1][0].frameNames = "r8_010.png,r8_011.png,r8_012.png";
        frames[1][0].frameDurations = "500,300,500,300,1000";
        frames[1][0].frameIndexes = "0,1,0,1,2";

        // Row 2 mirrors row 0 horizontally: same images and timing, x 63 against 895 (sum 958),
        // and offsetX +10 against -10.
        frames[2][0].x = 63;
        frames[2][0].y = 446;
        frames[2][0].group = 0;
        frames[2][0].frameNames = "r8_110.png,r8_111.png,r8_112.png";
        frames[2][0].frameDurations = "500,300,500,300,1000";
        frames[2][0].frameIndexes = "0,1,0,1,2";
        frames[2][0].offsetX = 10;

        // From column 1 on, each record has two names, two durations and indexes 0,1, so the index
        // and duration lists stay the same length as the name list.
        frames[0][1].x = 896;
        frames[0][1].y = 446;
        frames[0][1].group = 6;
        frames[0][1].frameNames = "r8_120.png,r8_121.png";
        frames[0][1].frameDurations = "200,200";
        frames[0][1].frameIndexes = "0,1";
        frames[0][1].offsetX = -10;

        frames[1][1].x = 416;
        frames[1][1].y = 615;
        frames[1][1].group = 6;
        frames[1][1].frameNames = "r8_020.png,r8_021.png";
        frames[1][1].frameDurations = "200,200";
        frames[1][1].frameIndexes = "0,1";

        frames[2][1].x = 63;
        frames[2][1].y = 446;
        frames[2][1].group = 6;
        frames[2][1].frameNames = "r8_120.png,r8_121.png";
        frames[2][1].frameDurations = "200,200";
        frames[2][1].frameIndexes = "0,1";
        frames[2][1].offsetX = 10;

        frames[0][2].x = 855;
        frames[0][2].y = 446;
        frames[0][2].group = 6;
        frames[0][2].frameNames = "r8_130.png,r8_131.png";
        frames[0][2].frameDurations = "300,300";
        frames[0][2].frameIndexes = "0,1";
        frames[0][2].offsetX = -10;
        // Column 2 is the only column where rows 0 and 2 also shift vertically (offsetY -15); row
        // 1 uses -5.
        frames[0][2].offsetY = -15;

        frames[1][2].x = 412;
        frames[1][2].y = 606;
        frames[1][2].group = 6;
        frames[1][2].frameNames = "r8_030.png,r8_031.png";
        frames[1][2].frameDurations = "300,300";
        frames[1][2].frameIndexes = "0,1";
        frames[1][2].offsetY = -5;

        frames[2][2].x = 105;
        frames[2][2].y = 446;
        frames[2][2].group = 6;
        frames[2][2].frameNames = "r8_130.png,r8_131.png";
        frames[2][2].frameDurations = "300,300";
        frames[2][2].frameIndexes = "0,1";
        frames[2][2].offsetX = 10;
        frames[2][2].offsetY = -15;

        frames[0][3].x = 850;
        frames[0][3].y = 446;
        frames[0][3].group = 12;
        frames[0][3].frameNames = "r8_140.png,r8_141.png";
        frames[0][3].frameDurations = "100,100";
        // Column 3 sets no offsets in rows 0 and 2, and its 100 ms durations are the shortest in
        // the table; its row 1 is the only row-1 record that sets offsetX.
        frames[0][3].frameIndexes = "0,1";

        frames[1][3].x = 415;
        frames[1][3].y = 606;
        frames[1][3].group = 12;
        frames[1][3].frameNames = "r8_040.png,r8_041.png";
        frames[1][3].frameDurations = "100,100";
        frames[1][3].frameIndexes = "0,1";
        frames[1][3].offsetX = -10;
        frames[1][3].offsetY = -5;

        frames[2][3].x = 110;
        // y is 448 here against 446 in row 0, so rows 0 and 2 are not exact mirrors in this
        // column.
        frames[2][3].y = 448;
        frames[2][3].group = 12;
        frames[2][3].frameNames = "r8_140.png,r8_141.png";
        frames[2][3].frameDurations = "100,100";
        frames[2][3].frameIndexes = "0,1";

        frames[0][4].x = 851;
        frames[0][4].y = 475;
        frames[0][4].group = 6;
        frames[0][4].frameNames = "r8_150.png,r8_151.png";
        frames[0][4].frameDurations = "300,300";
        frames[0][4].frameIndexes = "0,1";
        // Column 4 reverses the usual signs: row 0 shifts right by 3 and row 2 left by 3.
        frames[0][4].offsetX = 3;

        frames[1][4].x = 412;
        frames[1][4].y = 615;
        frames[1][4].group = 6;
        frames[1][4].frameNames = "r8_050.png,r8_051.png";
        frames[1][4].frameDurations = "300,300";
        frames[1][4].frameIndexes = "0,1";

        frames[2][4].x = 109;
        frames[2][4].y = 475;
        frames[2][4].group = 6;
        frames[2][4].frameNames = "r8_150.png,r8_151.png";
        frames[2][4].frameDurations = "300,300";
        frames[2][4].frameIndexes = "0,1";
        frames[2][4].offsetX = -3;

        frames[0][5].x = 893;
        frames[0][5].y = 450;
        frames[0][5].group = 6;
        frames[0][5].frameNames = "r8_160.png,r8_161.png";
        frames[0][5].frameDurations = "300,300";
        frames[0][5].frameIndexes = "0,1";
        frames[0][5].offsetX = -7;

        frames[1][5].x = 412;
        frames[1][5].y = 615;
        frames[1][5].group = 6;
        frames[1][5].frameNames = "r8_060.png,r8_061.png";
        frames[1][5].frameDurations = "300,300";
        frames[1][5].frameIndexes = "0,1";

        frames[2][5].x = 66;
        frames[2][5].y = 450;
        frames[2][5].group = 6;
        frames[2][5].frameNames = "r8_160.png,r8_161.png";
        frames[2][5].frameDurations = "300,300";
        frames[2][5].frameIndexes = "0,1";
        frames[2][5].offsetX = 7;

        frames[0][6].x = 895;
        frames[0][6].y = 446;
        frames[0][6].group = 10;
        frames[0][6].frameNames = "r8_170.png,r8_171.png";
        frames[0][6].frameDurations = "200,200";
        frames[0][6].frameIndexes = "0,1";
        frames[0][6].offsetX = -8;

        frames[1][6].x = 412;
        frames[1][6].y = 615;
        frames[1][6].group = 10;
        frames[1][6].frameNames = "r8_070.png,r8_071.png";
        frames[1][6].frameDurations = "200,200";
        frames[1][6].frameIndexes = "0,1";

        frames[2][6].x = 65;
        frames[2][6].y = 446;
        frames[2][6].group = 10;
        frames[2][6].frameNames = "r8_170.png,r8_171.png";
        frames[2][6].frameDurations = "200,200";
        frames[2][6].frameIndexes = "0,1";
        frames[2][6].offsetX = 8;

        frames[0][7].x = 904;
        frames[0][7].y = 440;
        frames[0][7].group = 10;
        frames[0][7].frameNames = "r8_180.png,r8_181.png";
        frames[0][7].frameDurations = "300,300";
        frames[0][7].frameIndexes = "0,1";
        // The widest horizontal shift in the table, -14 here and +14 in row 2, with x values 904
        // and 59 summing to 963.
        frames[0][7].offsetX = -14;

        frames[1][7].x = 423;
        frames[1][7].y = 615;
        frames[1][7].group = 10;
        frames[1][7].frameNames = "r8_080.png,r8_081.png";
        frames[1][7].frameDurations = "300,300";
        frames[1][7].frameIndexes = "0,1";

        frames[2][7].x = 59;
        frames[2][7].y = 440;
        frames[2][7].group = 10;
        frames[2][7].frameNames = "r8_180.png,r8_181.png";
        frames[2][7].frameDurations = "300,300";
        frames[2][7].frameIndexes = "0,1";
        frames[2][7].offsetX = 14;
    }
}
