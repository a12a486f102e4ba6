/*
 * Fills a three-row by eight-column table of animation entries in the inherited frames array for
 * level 4. Each entry gets a position, a group number, comma-separated name, duration and index
 * lists, and some entries also get an offset. Rows 0 and 2 share the r4_1xx names. Their x values
 * add up to about 960, and their offsets carry opposite signs. Row 1 uses r4_0xx names at x = 412.
 * All of this is written in the constructor.
 */
package game;

public class Level4Layout extends AnimationTableBase {

    public Level4Layout() {
        // The constructor never reads animationCount back, and the eight columns below are written
        // without reference to it.
        this.animationCount = 4;

        // Each frames[row][col] is dereferenced directly. The inherited array must therefore
        // already hold non-null elements for rows 0 to 2 and columns 0 to 7, or construction
        // throws NullPointerException or ArrayIndexOutOfBoundsException.
        this.frames[0][0].x = 887; this.frames[0][0].y = 446; this.frames[0][0].group = 0;
        this.frames[0][0].frameNames = "r4_110.png,r4_111.png,r4_112.png";
        // The duration and index lists both have five values. The index values 0, 1 and 2 stay
        // within the three names listed above. One pass totals 500+300+500+300+1000 = 2600, the
        // longest cycle in this table.
        this.frames[0][0].frameDurations = "500,300,500,300,1000";
        this.frames[0][0].frameIndexes = "0,1,0,1,2";
        // Entries with no offset assignment keep whatever value the inherited element already
        // held.
        this.frames[0][0].offsetX = -8;

        this.frames[1][0].x = 412; this.frames[1][0].y = 614; this.frames[1][0].group = 0;
        this.frames[1][0].frameNames = "r4_010.png,r4_011.png,r4_012.png";
        this.frames[1][0].frameDurations = "500,300,500,300,1000";
        this.frames[1][0].frameIndexes = "0,1,0,1,2";

        // This x pairs with row 0: 887 + 72 = 959, and 782 + 178 = 960 in column 1. Changing one
        // side's x or offsetX breaks that pairing unless its partner changes too.
        this.frames[2][0].x = 72; this.frames[2][0].y = 446; this.frames[2][0].group = 0;
        this.frames[2][0].frameNames = "r4_110.png,r4_111.png,r4_112.png";
        this.frames[2][0].frameDurations = "500,300,500,300,1000";
        this.frames[2][0].frameIndexes = "0,1,0,1,2";
        this.frames[2][0].offsetX = 8;

        // From column 1 on, each entry has two names, the index list "0,1" and two durations.
        // Groups are 0 in column 0, 6 in columns 1, 2, 4 and 5, 12 in column 3, and 10 in columns
        // 6 and 7.
        this.frames[0][1].x = 782; this.frames[0][1].y = 446; this.frames[0][1].group = 6;
        this.frames[0][1].frameNames = "r4_120.png,r4_121.png";
        this.frames[0][1].frameDurations = "200,200";
        this.frames[0][1].frameIndexes = "0,1";
        this.frames[0][1].offsetX = 18;

        this.frames[1][1].x = 412; this.frames[1][1].y = 614; this.frames[1][1].group = 6;
        this.frames[1][1].frameNames = "r4_020.png,r4_021.png";
        this.frames[1][1].frameDurations = "200,200";
        this.frames[1][1].frameIndexes = "0,1";

        this.frames[2][1].x = 178; this.frames[2][1].y = 446; this.frames[2][1].group = 6;
        this.frames[2][1].frameNames = "r4_120.png,r4_121.png";
        this.frames[2][1].frameDurations = "200,200";
        this.frames[2][1].frameIndexes = "0,1";
        this.frames[2][1].offsetX = -18;

        this.frames[0][2].x = 868; this.frames[0][2].y = 446; this.frames[0][2].group = 6;
        this.frames[0][2].frameNames = "r4_130.png,r4_131.png";
        this.frames[0][2].frameDurations = "300,300";
        this.frames[0][2].frameIndexes = "0,1";
        this.frames[0][2].offsetX = -4;

        this.frames[1][2].x = 412; this.frames[1][2].y = 614; this.frames[1][2].group = 6;
        this.frames[1][2].frameNames = "r4_030.png,r4_031.png";
        this.frames[1][2].frameDurations = "300,300";
        this.frames[1][2].frameIndexes = "0,1";

        this.frames[2][2].x = 92; this.frames[2][2].y = 446; this.frames[2][2].group = 6;
        this.frames[2][2].frameNames = "r4_130.png,r4_131.png";
        this.frames[2][2].frameDurations = "300,300";
        this.frames[2][2].frameIndexes = "0,1";
        this.frames[2][2].offsetX = 4;

        // Column 3 cycles fastest, at 100 + 100 = 200 per pass. Columns 1 and 6 take 400, and the
        // rest take 600.
        this.frames[0][3].x = 820; this.frames[0][3].y = 446; this.frames[0][3].group = 12;
        this.frames[0][3].frameNames = "r4_140.png,r4_141.png";
        this.frames[0][3].frameDurations = "100,100";
        this.frames[0][3].frameIndexes = "0,1";
        this.frames[0][3].offsetX = 8;

        this.frames[1][3].x = 412; this.frames[1][3].y = 614; this.frames[1][3].group = 12;
        this.frames[1][3].frameNames = "r4_040.png,r4_041.png";
        this.frames[1][3].frameDurations = "100,100";
        this.frames[1][3].frameIndexes = "0,1";

        this.frames[2][3].x = 140; this.frames[2][3].y = 446; this.frames[2][3].group = 12;
        this.frames[2][3].frameNames = "r4_140.png,r4_141.png";
        this.frames[2][3].frameDurations = "100,100";
        this.frames[2][3].frameIndexes = "0,1";
        this.frames[2][3].offsetX = -8;

        this.frames[0][4].x = 849; this.frames[0][4].y = 446; this.frames[0][4].group = 6;
        this.frames[0][4].frameNames = "r4_150.png,r4_151.png";
        this.frames[0][4].frameDurations = "300,300";
        this.frames[0][4].frameIndexes = "0,1";

        // Row 1 keeps x = 412 in every column. Its y is 614 except here (590) and in column 7
        // (580).
        this.frames[1][4].x = 412; this.frames[1][4].y = 590; this.frames[1][4].group = 6;
        this.frames[1][4].frameNames = "r4_050.png,r4_051.png";
        this.frames[1][4].frameDurations = "300,300";
        this.frames[1][4].frameIndexes = "0,1";

        this.frames[2][4].x = 111; this.frames[2][4].y = 446; this.frames[2][4].group = 6;
        this.frames[2][4].frameNames = "r4_150.png,r4_151.png";
        this.frames[2][4].frameDurations = "300,300";
        this.frames[2][4].frameIndexes = "0,1";

        this.frames[0][5].x = 878; this.frames[0][5].y = 450; this.frames[0][5].group = 6;
        this.frames[0][5].frameNames = "r4_160.png,r4_161.png";
        this.frames[0][5].frameDurations = "300,300";
        this.frames[0][5].frameIndexes = "0,1";
        this.frames[0][5].offsetX = -4;

        this.frames[1][5].x = 412; this.frames[1][5].y = 614; this.frames[1][5].group = 6;
        this.frames[1][5].frameNames = "r4_060.png,r4_061.png";
        this.frames[1][5].frameDurations = "300,300";
        this.frames[1][5].frameIndexes = "0,1";

        this.frames[2][5].x = 82; this.frames[2][5].y = 450; this.frames[2][5].group = 6;
        this.frames[2][5].frameNames = "r4_160.png,r4_161.png";
        this.frames[2][5].frameDurations = "300,300";
        this.frames[2][5].frameIndexes = "0,1";
        this.frames[2][5].offsetX = 4;

        this.frames[0][6].x = 850; this.frames[0][6].y = 446; this.frames[0][6].group = 10;
        this.frames[0][6].frameNames = "r4_170.png,r4_171.png";
        this.frames[0][6].frameDurations = "200,200";
        this.frames[0][6].frameIndexes = "0,1";

        this.frames[1][6].x = 412; this.frames[1][6].y = 614; this.frames[1][6].group = 10;
        this.frames[1][6].frameNames = "r4_070.png,r4_071.png";
        this.frames[1][6].frameDurations = "200,200";
        this.frames[1][6].frameIndexes = "0,1";

        this.frames[2][6].x = 110; this.frames[2][6].y = 446; this.frames[2][6].group = 10;
        this.frames[2][6].frameNames = "r4_170.png,r4_171.png";
        this.frames[2][6].frameDurations = "200,200";
        this.frames[2][6].frameIndexes = "0,1";

        // Column 7 is the only column where the row 0 and row 2 y values differ (416 and 415). It
        // also carries the largest offsetX, ±20. Row 1 additionally gets offsetY = -18, the only
        // vertical offset in this table.
        this.frames[0][7].x = 866; this.frames[0][7].y = 416; this.frames[0][7].group = 10;
        this.frames[0][7].frameNames = "r4_180.png,r4_181.png";
        this.frames[0][7].frameDurations = "300,300";
        this.frames[0][7].frameIndexes = "0,1";
        this.frames[0][7].offsetX = -20;

        this.frames[1][7].x = 412; this.frames[1][7].y = 580; this.frames[1][7].group = 10;
        this.frames[1][7].frameNames = "r4_080.png,r4_081.png";
        this.frames[1][7].frameDurations = "300,300";
        this.frames[1][7].frameIndexes = "0,1";
        this.frames[1][7].offsetY = -18;

        this.frames[2][7].x = 92; this.frames[2][7].y = 415; this.frames[2][7].group = 10;
        this.frames[2][7].frameNames = "r4_180.png,r4_181.png";
        this.frames[2][7].frameDurations = "300,300";
        this.frames[2][7].frameIndexes = "0,1";
        this.frames[2][7].offsetX = 20;
    }
}
