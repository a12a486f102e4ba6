/*
 * Builds a fixed table of sprite animation entries at construction, addressed as
 * frames[row][column]. Each entry holds a screen anchor (x, y), a group number, a comma-separated
 * list of image names, and two comma-separated lists written to line up position by position: one
 * picks an image by its place in frameNames and the other gives how long that step lasts. Rows 0
 * and 2 reuse the same r7_1 images with opposite x offsets, while row 1 uses its own r7_0 images
 * with a y offset, so each column describes one animation in three placements.
 */
package game;

public class CardLayoutTable extends AnimationTableBase {
    /**
     * Every value is written straight into the frames entries inherited from AnimationTableBase,
     * so the base must already hold non-null entries for at least three rows and eight columns (0
     * to 7) before this body runs. Nothing is read back or checked here.
     */
    public CardLayoutTable() {

        animationCount = 7;
        // Worked entry: frameIndexes 0,1,0,1 picks r7_110.png, r7_111.png, r7_110.png, r7_111.png
        // in turn, and the duration at the same position (500, 300, 500, 300) goes with each pick,
        // so the two images alternate with the first held longer.
        frames[0][0].x = 892;
        frames[0][0].y = 446;
        frames[0][0].group = 0;
        frames[0][0].frameNames = "r7_110.png,r7_111.png";
        frames[0][0].frameDurations = "500,300,500,300";
        frames[0][0].frameIndexes = "0,1,0,1";
        // Row 0 sits near the right edge and shifts its image left by 18, while its row 2 twin
        // shifts right by the same 18; every column keeps this sign pairing with equal sizes (39,
        // 16, 19, 25, 22, 25, 34).
        frames[0][0].offsetX = -18;
        // Row 1 stays near x 412 to 423 in every column and changes only offsetY, each value set
        // being negative; column 2 sets no offset at all, so it keeps whatever the base entry
        // already holds.
        frames[1][0].x = 412;
        frames[1][0].y = 582;
        frames[1][0].group = 0;
        frames[1][0].frameNames = "r7_010.png,r7_011.png";
        frames[1][0].frameDurations = "500,300,500,300,1000";
        frames[1][0].frameIndexes = "0,1,0,1";
        frames[1][0].offsetY = -14;
        frames[2][0].x = 65;
        frames[2][0].y = 446;
        frames[2][0].group = 0;
        frames[2][0].frameNames = "r7_110.png,r7_111.png";
        frames[2][0].frameDurations = "500,300,500,300";
        frames[2][0].frameIndexes = "0,1,0,1";
        frames[2][0].offsetX = 18;
        // From column 1 on, each entry lists exactly as many durations as indexes, a two-step loop
        // over a pair of images.
        frames[0][1].x = 910;
        frames[0][1].y = 409;
        frames[0][1].group = 6;
        frames[0][1].frameNames = "r7_120.png,r7_121.png";
        frames[0][1].frameDurations = "200,200";
        frames[0][1].frameIndexes = "0,1";
        frames[0][1].offsetX = -39;
        frames[0][1].offsetY = -28;
        frames[1][1].x = 422;
        frames[1][1].y = 559;
        frames[1][1].group = 6;
        frames[1][1].frameNames = "r7_020.png,r7_021.png";
        frames[1][1].frameDurations = "200,200";
        frames[1][1].frameIndexes = "0,1";
        frames[1][1].offsetY = -43;
        frames[2][1].x = 49;
        frames[2][1].y = 407;
        frames[2][1].group = 6;
        frames[2][1].frameNames = "r7_120.png,r7_121.png";
        frames[2][1].frameDurations = "200,200";
        frames[2][1].frameIndexes = "0,1";
        frames[2][1].offsetX = 39;
        frames[2][1].offsetY = -28;
        frames[0][2].x = 878;
        frames[0][2].y = 442;
        frames[0][2].group = 6;
        frames[0][2].frameNames = "r7_130.png,r7_131.png";
        frames[0][2].frameDurations = "300,300";
        frames[0][2].frameIndexes = "0,1";
        frames[0][2].offsetX = -16;
        frames[1][2].x = 412;
        frames[1][2].y = 593;
        frames[1][2].group = 6;
        frames[1][2].frameNames = "r7_030.png,r7_031.png";
        frames[1][2].frameDurations = "300,300";
        frames[1][2].frameIndexes = "0,1";
        frames[2][2].x = 82;
        frames[2][2].y = 442;
        frames[2][2].group = 6;
        frames[2][2].frameNames = "r7_130.png,r7_131.png";
        frames[2][2].frameDurations = "300,300";
        frames[2][2].frameIndexes = "0,1";
        frames[2][2].offsetX = 16;
        // Column 3 has the shortest steps (100 each) and is the only column in group 12; its rows
        // 0 and 2 also sit lowest, at y 490.
        frames[0][3].x = 886;
        frames[0][3].y = 490;
        frames[0][3].group = 12;
        frames[0][3].frameNames = "r7_140.png,r7_141.png";
        frames[0][3].frameDurations = "100,100";
        frames[0][3].frameIndexes = "0,1";
        frames[0][3].offsetX = -19;
        frames[1][3].x = 415;
        frames[1][3].y = 580;
        frames[1][3].group = 12;
        frames[1][3].frameNames = "r7_040.png,r7_041.png";
        frames[1][3].frameDurations = "100,100";
        frames[1][3].frameIndexes = "0,1";
        frames[1][3].offsetY = -23;
        frames[2][3].x = 76;
        frames[2][3].y = 490;
        frames[2][3].group = 12;
        frames[2][3].frameNames = "r7_140.png,r7_141.png";
        frames[2][3].frameDurations = "100,100";
        frames[2][3].frameIndexes = "0,1";
        frames[2][3].offsetX = 19;
        frames[0][4].x = 906;
        frames[0][4].y = 440;
        frames[0][4].group = 6;
        frames[0][4].frameNames = "r7_150.png,r7_151.png";
        frames[0][4].frameDurations = "300,300";
        frames[0][4].frameIndexes = "0,1";
        frames[0][4].offsetX = -25;
        frames[1][4].x = 412;
        frames[1][4].y = 577;
        frames[1][4].group = 6;
        frames[1][4].frameNames = "r7_050.png,r7_051.png";
        frames[1][4].frameDurations = "300,300";
        frames[1][4].frameIndexes = "0,1";
        frames[1][4].offsetY = -22;
        frames[2][4].x = 54;
        frames[2][4].y = 440;
        frames[2][4].group = 6;
        frames[2][4].frameNames = "r7_150.png,r7_151.png";
        frames[2][4].frameDurations = "300,300";
        frames[2][4].frameIndexes = "0,1";
        frames[2][4].offsetX = 25;
        frames[0][5].x = 897;
        frames[0][5].y = 450;
        frames[0][5].group = 6;
        frames[0][5].frameNames = "r7_160.png,r7_161.png";
        frames[0][5].frameDurations = "300,300";
        frames[0][5].frameIndexes = "0,1";
        frames[0][5].offsetX = -22;
        frames[1][5].x = 412;
        frames[1][5].y = 583;
        frames[1][5].group = 6;
        frames[1][5].frameNames = "r7_060.png,r7_061.png";
        frames[1][5].frameDurations = "300,300";
        frames[1][5].frameIndexes = "0,1";
        frames[1][5].offsetY = -12;
        frames[2][5].x = 62;
        frames[2][5].y = 450;
        frames[2][5].group = 6;
        frames[2][5].frameNames = "r7_160.png,r7_161.png";
        frames[2][5].frameDurations = "300,300";
        frames[2][5].frameIndexes = "0,1";
        frames[2][5].offsetX = 22;
        // Columns 6 and 7 share group 10, just as columns 1, 2, 4 and 5 share group 6, so a group
        // number is common to several columns rather than unique to one.
        frames[0][6].x = 899;
        frames[0][6].y = 442;
        frames[0][6].group = 10;
        frames[0][6].frameNames = "r7_170.png,r7_171.png";
        frames[0][6].frameDurations = "200,200";
        frames[0][6].frameIndexes = "0,1";
        frames[0][6].offsetX = -25;
        frames[1][6].x = 412;
        frames[1][6].y = 582;
        frames[1][6].group = 10;
        frames[1][6].frameNames = "r7_070.png,r7_071.png";
        frames[1][6].frameDurations = "200,200";
        frames[1][6].frameIndexes = "0,1";
        frames[1][6].offsetY = -16;
        frames[2][6].x = 63;
        frames[2][6].y = 442;
        frames[2][6].group = 10;
        frames[2][6].frameNames = "r7_170.png,r7_171.png";
        frames[2][6].frameDurations = "200,200";
        frames[2][6].frameIndexes = "0,1";
        frames[2][6].offsetX = 25;
        // As in each column, the row 0 and row 2 x anchors sum to about 960 (897 + 63 = 960 here),
        // making row 2 close to a left-right mirror of row 0.
        frames[0][7].x = 897;
        frames[0][7].y = 420;
        frames[0][7].group = 10;
        frames[0][7].frameNames = "r7_180.png,r7_181.png";
        frames[0][7].frameDurations = "300,300";
        frames[0][7].frameIndexes = "0,1";
        frames[0][7].offsetX = -34;
        frames[1][7].x = 423;
        frames[1][7].y = 583;
        frames[1][7].group = 10;
        frames[1][7].frameNames = "r7_080.png,r7_081.png";
        frames[1][7].frameDurations = "300,300";
        frames[1][7].frameIndexes = "0,1";
        frames[1][7].offsetY = -14;
        frames[2][7].x = 63;
        frames[2][7].y = 420;
        frames[2][7].group = 10;
        frames[2][7].frameNames = "r7_180.png,r7_181.png";
        frames[2][7].frameDurations = "300,300";
        frames[2][7].frameIndexes = "0,1";
        frames[2][7].offsetX = 34;
    }
}
