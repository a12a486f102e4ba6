/*
 * Fills the inherited three-row, eight-column grid of FrameSpec records entirely inside the
 * constructor, so a new instance needs no further calls before it is read. Each block below fixes
 * one column and writes rows 0, 1 and 2 in turn by resetting index. Every cell written gets a
 * screen position, a group number and three comma-separated lists: image names, durations, and
 * indexes, with as many durations as indexes. Rows 0 and 2 share the r9_1xx images at roughly
 * mirrored x positions, while row 1 uses the r9_0xx images. Fields a block does not set, such as
 * offsets and label, keep the FrameSpec defaults.
 */
package game;

public class AnimationTable extends AnimationTableBase {

    public AnimationTable() {
        // The base class field initializers have already run when this body starts, so every
        // frames cell exists before the assignments below touch it.
        animationCount = 9;
        // index picks the row, the first array dimension from 0 to 2, while each block hard-codes
        // the column; starting at 0 lets the first block write row 0 before any explicit reset.
        int index = 0;

        /*
         * Entry 0.
         */

        this.frames[index][0].x = 897;
        this.frames[index][0].y = 398;
        this.frames[index][0].group = 0;
        // Three names here, and the index list below uses only the values 0 to 2, each below this
        // count of names.
        this.frames[index][0].frameNames = "r9_110.png,r9_111.png,r9_112.png";
        // Five durations pair with the five indexes on the next line: indexes 0,1,0,1 get
        // 500,300,500,300 and index 2 gets 1000, 2600 in total for one pass.
        this.frames[index][0].frameDurations = "500,300,500,300,1000";
        this.frames[index][0].frameIndexes = "0,1,0,1,2";
        // Only rows 0 and 2 of this column set offsetY, so row 1 keeps the default 0; the short
        // field accepts -72 because it is a constant that fits the short range.
        this.frames[index][0].offsetY = -72;

        index = 1;
        // Row 1 uses the r9_0xx image set and y 615 in every column except column 3, which uses
        // 605.
        this.frames[index][0].x = 412;
        this.frames[index][0].y = 615;
        this.frames[index][0].group = 0;
        this.frames[index][0].frameNames = "r9_010.png,r9_011.png,r9_012.png";
        this.frames[index][0].frameDurations = "500,300,500,300,1000";
        this.frames[index][0].frameIndexes = "0,1,0,1,2";

        index = 2;
        // Row 2 repeats row 0's names and durations and, apart from column 6, its y; its x plus
        // row 0's x comes to about 960 in every column, here 897 + 60 = 957.
        this.frames[index][0].x = 60;
        this.frames[index][0].y = 398;
        this.frames[index][0].group = 0;
        this.frames[index][0].frameNames = "r9_110.png,r9_111.png,r9_112.png";
        this.frames[index][0].frameDurations = "500,300,500,300,1000";
        this.frames[index][0].frameIndexes = "0,1,0,1,2";
        this.frames[index][0].offsetY = -72;


        /*
         * Entry 1.
         */

        index = 0;
        this.frames[index][1].x = 895;
        this.frames[index][1].y = 446;
        // Group 6 is shared by columns 1, 2, 4 and 5; column 0 uses 0, column 3 uses 12, and
        // columns 6 and 7 use 10.
        this.frames[index][1].group = 6;
        // Two names played in the plain sequence 0,1 at 200 each; columns 2, 4, 5 and 7 use the
        // same pattern at 300 and column 3 at 100.
        this.frames[index][1].frameNames = "r9_120.png,r9_121.png";
        this.frames[index][1].frameDurations = "200,200";
        this.frames[index][1].frameIndexes = "0,1";

        index = 1;
        this.frames[index][1].x = 413;
        this.frames[index][1].y = 615;
        this.frames[index][1].group = 6;
        this.frames[index][1].frameNames = "r9_020.png,r9_021.png";
        this.frames[index][1].frameDurations = "200,200";
        this.frames[index][1].frameIndexes = "0,1";

        index = 2;
        this.frames[index][1].x = 65;
        this.frames[index][1].y = 446;
        this.frames[index][1].group = 6;
        this.frames[index][1].frameNames = "r9_120.png,r9_121.png";
        this.frames[index][1].frameDurations = "200,200";
        this.frames[index][1].frameIndexes = "0,1";


        /*
         * Entry 2.
         */

        index = 0;
        this.frames[index][2].x = 893;
        this.frames[index][2].y = 446;
        this.frames[index][2].group = 6;
        this.frames[index][2].frameNames = "r9_130.png,r9_131.png";
        this.frames[index][2].frameDurations = "300,300";
        this.frames[index][2].frameIndexes = "0,1";

        index = 1;
        this.frames[index][2].x = 412;
        this.frames[index][2].y = 615;
        this.frames[index][2].group = 6;
        this.frames[index][2].frameNames = "r9_030.png,r9_031.png";
        this.frames[index][2].frameDurations = "300,300";
        this.frames[index][2].frameIndexes = "0,1";

        index = 2;
        this.frames[index][2].x = 64;
        this.frames[index][2].y = 446;
        this.frames[index][2].group = 6;
        this.frames[index][2].frameNames = "r9_130.png,r9_131.png";
        this.frames[index][2].frameDurations = "300,300";
        this.frames[index][2].frameIndexes = "0,1";


        /*
         * Entry 3.
         */

        index = 0;
        this.frames[index][3].x = 902;
        this.frames[index][3].y = 446;
        this.frames[index][3].group = 12;
        this.frames[index][3].frameNames = "r9_140.png,r9_141.png";
        this.frames[index][3].frameDurations = "100,100";
        this.frames[index][3].frameIndexes = "0,1";
        // Offsets differ by row in this column: rows 0 and 2 use -7 and row 1 uses -5, with row
        // 1's y also 605 instead of 615.
        this.frames[index][3].offsetY = -7;

        index = 1;
        this.frames[index][3].x = 415;
        this.frames[index][3].y = 605;
        this.frames[index][3].group = 12;
        this.frames[index][3].frameNames = "r9_040.png,r9_041.png";
        this.frames[index][3].frameDurations = "100,100";
        this.frames[index][3].frameIndexes = "0,1";
        this.frames[index][3].offsetY = -5;

        index = 2;
        this.frames[index][3].x = 59;
        this.frames[index][3].y = 446;
        this.frames[index][3].group = 12;
        this.frames[index][3].frameNames = "r9_140.png,r9_141.png";
        this.frames[index][3].frameDurations = "100,100";
        this.frames[index][3].frameIndexes = "0,1";
        this.frames[index][3].offsetY = -7;


        /*
         * Entry 4.
         */

        index = 0;
        this.frames[index][4].x = 867;
        this.frames[index][4].y = 446;
        this.frames[index][4].group = 6;
        this.frames[index][4].frameNames = "r9_150.png,r9_151.png";
        this.frames[index][4].frameDurations = "300,300";
        this.frames[index][4].frameIndexes = "0,1";
        // The only positive offset in the table, set on rows 0 and 2 and not on row 1.
        this.frames[index][4].offsetY = 5;

        index = 1;
        this.frames[index][4].x = 419;
        this.frames[index][4].y = 615;
        this.frames[index][4].group = 6;
        this.frames[index][4].frameNames = "r9_050.png,r9_051.png";
        this.frames[index][4].frameDurations = "300,300";
        this.frames[index][4].frameIndexes = "0,1";

        index = 2;
        this.frames[index][4].x = 93;
        this.frames[index][4].y = 446;
        this.frames[index][4].group = 6;
        this.frames[index][4].frameNames = "r9_150.png,r9_151.png";
        this.frames[index][4].frameDurations = "300,300";
        this.frames[index][4].frameIndexes = "0,1";
        this.frames[index][4].offsetY = 5;

        /*
         * Entry 5.
         */

        index = 0;
        this.frames[index][5].x = 895;
        this.frames[index][5].y = 450;
        this.frames[index][5].group = 6;
        this.frames[index][5].frameNames = "r9_160.png,r9_161.png";
        this.frames[index][5].frameDurations = "300,300";
        this.frames[index][5].frameIndexes = "0,1";

        index = 1;
        this.frames[index][5].x = 419;
        this.frames[index][5].y = 615;
        this.frames[index][5].group = 6;
        this.frames[index][5].frameNames = "r9_060.png,r9_061.png";
        this.frames[index][5].frameDurations = "300,300";
        this.frames[index][5].frameIndexes = "0,1";

        index = 2;
        this.frames[index][5].x = 65;
        this.frames[index][5].y = 450;
        this.frames[index][5].group = 6;
        this.frames[index][5].frameNames = "r9_160.png,r9_161.png";
        this.frames[index][5].frameDurations = "300,300";
        this.frames[index][5].frameIndexes = "0,1";

        /*
         * Entry 6.
         */

        index = 0;
        this.frames[index][6].x = 877;
        this.frames[index][6].y = 454;
        this.frames[index][6].group = 10;
        this.frames[index][6].frameNames = "r9_170.png,r9_171.png";
        this.frames[index][6].frameDurations = "200,200";
        this.frames[index][6].frameIndexes = "0,1";
        // offsetX takes opposite signs on the outer rows, -12 here and 12 on row 2, in step with
        // their mirrored x positions; row 1 keeps 0.
        this.frames[index][6].offsetX = -12;

        index = 1;
        this.frames[index][6].x = 420;
        this.frames[index][6].y = 615;
        this.frames[index][6].group = 10;
        this.frames[index][6].frameNames = "r9_070.png,r9_071.png";
        this.frames[index][6].frameDurations = "200,200";
        this.frames[index][6].frameIndexes = "0,1";

        index = 2;
        this.frames[index][6].x = 83;
        this.frames[index][6].y = 455;
        this.frames[index][6].group = 10;
        this.frames[index][6].frameNames = "r9_170.png,r9_171.png";
        this.frames[index][6].frameDurations = "200,200";
        this.frames[index][6].frameIndexes = "0,1";
        this.frames[index][6].offsetX = 12;

        /*
         * Entry 7.
         */

        index = 0;
        this.frames[index][7].x = 872;
        this.frames[index][7].y = 397;
        this.frames[index][7].group = 10;
        this.frames[index][7].frameNames = "r9_180.png,r9_181.png";
        this.frames[index][7].frameDurations = "300,300";
        this.frames[index][7].frameIndexes = "0,1";
        this.frames[index][7].offsetX = -4;
        // Column 7 is the only one that sets both offsets: -4 and 4 on x, and -58 for y on both
        // outer rows, while row 1 sets neither.
        this.frames[index][7].offsetY = -58;

        index = 1;
        this.frames[index][7].x = 423;
        this.frames[index][7].y = 615;
        this.frames[index][7].group = 10;
        this.frames[index][7].frameNames = "r9_080.png,r9_081.png";
        this.frames[index][7].frameDurations = "300,300";
        this.frames[index][7].frameIndexes = "0,1";

        index = 2;
        this.frames[index][7].x = 86;
        this.frames[index][7].y = 397;
        this.frames[index][7].group = 10;
        this.frames[index][7].frameNames = "r9_180.png,r9_181.png";
        this.frames[index][7].frameDurations = "300,300";
        this.frames[index][7].frameIndexes = "0,1";
        this.frames[index][7].offsetX = 4;
        this.frames[index][7].offsetY = -58;

    }
}
