/*
 * Fills a three-by-eight table of level 5 animation entries in the inherited frames array, laid
 * out the same way as the level 4 table. Each entry gets a position, a group number and
 * comma-separated name, duration and index lists, and a few entries get offsets. Rows 0 and 2
 * share the r5_1xx names, with x values that sum to between 959 and 961. Row 1 uses r5_0xx names,
 * with x between 412 and 423.
 */
package game;

public class Level5Layout extends AnimationTableBase {

    public Level5Layout() {
        // The durations, index lists and group numbers in every column match level 4 exactly.
        // Names, positions, offsets and this count are what set the two tables apart.
        this.animationCount = 5;

        // Column 0 sets no offsetX in any row here, while level 4 uses -8 and +8.
        this.frames[0][0].x = 895; this.frames[0][0].y = 446; this.frames[0][0].group = 0;
        this.frames[0][0].frameNames = "r5_110.png,r5_111.png,r5_112.png";
        this.frames[0][0].frameDurations = "500,300,500,300,1000";
        this.frames[0][0].frameIndexes = "0,1,0,1,2";

        // Row 1's y here ranges from 562 to 594 instead of mostly holding one value. Its x leaves
        // 412 in column 1 (413), column 3 (415) and column 7 (423).
        this.frames[1][0].x = 412; this.frames[1][0].y = 569; this.frames[1][0].group = 0;
        this.frames[1][0].frameNames = "r5_010.png,r5_011.png,r5_012.png";
        this.frames[1][0].frameDurations = "500,300,500,300,1000";
        this.frames[1][0].frameIndexes = "0,1,0,1,2";

        this.frames[2][0].x = 64; this.frames[2][0].y = 446; this.frames[2][0].group = 0;
        this.frames[2][0].frameNames = "r5_110.png,r5_111.png,r5_112.png";
        this.frames[2][0].frameDurations = "500,300,500,300,1000";
        this.frames[2][0].frameIndexes = "0,1,0,1,2";

        this.frames[0][1].x = 893; this.frames[0][1].y = 446; this.frames[0][1].group = 6;
        this.frames[0][1].frameNames = "r5_120.png,r5_121.png";
        this.frames[0][1].frameDurations = "200,200";
        this.frames[0][1].frameIndexes = "0,1";

        this.frames[1][1].x = 413; this.frames[1][1].y = 565; this.frames[1][1].group = 6;
        this.frames[1][1].frameNames = "r5_020.png,r5_021.png";
        this.frames[1][1].frameDurations = "200,200";
        this.frames[1][1].frameIndexes = "0,1";

        this.frames[2][1].x = 66; this.frames[2][1].y = 446; this.frames[2][1].group = 6;
        this.frames[2][1].frameNames = "r5_120.png,r5_121.png";
        this.frames[2][1].frameDurations = "200,200";
        this.frames[2][1].frameIndexes = "0,1";

        this.frames[0][2].x = 892; this.frames[0][2].y = 446; this.frames[0][2].group = 6;
        this.frames[0][2].frameNames = "r5_130.png,r5_131.png";
        this.frames[0][2].frameDurations = "300,300";
        this.frames[0][2].frameIndexes = "0,1";

        this.frames[1][2].x = 412; this.frames[1][2].y = 565; this.frames[1][2].group = 6;
        this.frames[1][2].frameNames = "r5_030.png,r5_031.png";
        this.frames[1][2].frameDurations = "300,300";
        this.frames[1][2].frameIndexes = "0,1";

        this.frames[2][2].x = 69; this.frames[2][2].y = 446; this.frames[2][2].group = 6;
        this.frames[2][2].frameNames = "r5_130.png,r5_131.png";
        this.frames[2][2].frameDurations = "300,300";
        this.frames[2][2].frameIndexes = "0,1";

        // Column 3 puts rows 0 and 2 at y = 500, the largest y in those rows. Their offsetX is -6
        // and +6, mirrored as in the other columns.
        this.frames[0][3].x = 899; this.frames[0][3].y = 500; this.frames[0][3].group = 12;
        this.frames[0][3].frameNames = "r5_140.png,r5_141.png";
        this.frames[0][3].frameDurations = "100,100";
        this.frames[0][3].frameIndexes = "0,1";
        this.frames[0][3].offsetX = -6;

        this.frames[1][3].x = 415; this.frames[1][3].y = 594; this.frames[1][3].group = 12;
        this.frames[1][3].frameNames = "r5_040.png,r5_041.png";
        this.frames[1][3].frameDurations = "100,100";
        this.frames[1][3].frameIndexes = "0,1";

        this.frames[2][3].x = 62; this.frames[2][3].y = 500; this.frames[2][3].group = 12;
        this.frames[2][3].frameNames = "r5_140.png,r5_141.png";
        this.frames[2][3].frameDurations = "100,100";
        this.frames[2][3].frameIndexes = "0,1";
        this.frames[2][3].offsetX = 6;

        this.frames[0][4].x = 897; this.frames[0][4].y = 446; this.frames[0][4].group = 6;
        this.frames[0][4].frameNames = "r5_150.png,r5_151.png";
        this.frames[0][4].frameDurations = "300,300";
        this.frames[0][4].frameIndexes = "0,1";

        this.frames[1][4].x = 412; this.frames[1][4].y = 567; this.frames[1][4].group = 6;
        this.frames[1][4].frameNames = "r5_050.png,r5_051.png";
        this.frames[1][4].frameDurations = "300,300";
        this.frames[1][4].frameIndexes = "0,1";

        this.frames[2][4].x = 63; this.frames[2][4].y = 446; this.frames[2][4].group = 6;
        this.frames[2][4].frameNames = "r5_150.png,r5_151.png";
        this.frames[2][4].frameDurations = "300,300";
        this.frames[2][4].frameIndexes = "0,1";

        // Here offsetX is +2 in row 0 and -2 in row 2. That is the reverse of level 4's column 5,
        // which uses -4 and +4.
        this.frames[0][5].x = 889; this.frames[0][5].y = 450; this.frames[0][5].group = 6;
        this.frames[0][5].frameNames = "r5_160.png,r5_161.png";
        this.frames[0][5].frameDurations = "300,300";
        this.frames[0][5].frameIndexes = "0,1";
        this.frames[0][5].offsetX = 2;

        this.frames[1][5].x = 412; this.frames[1][5].y = 568; this.frames[1][5].group = 6;
        this.frames[1][5].frameNames = "r5_060.png,r5_061.png";
        this.frames[1][5].frameDurations = "300,300";
        this.frames[1][5].frameIndexes = "0,1";

        this.frames[2][5].x = 71; this.frames[2][5].y = 450; this.frames[2][5].group = 6;
        this.frames[2][5].frameNames = "r5_160.png,r5_161.png";
        this.frames[2][5].frameDurations = "300,300";
        this.frames[2][5].frameIndexes = "0,1";
        this.frames[2][5].offsetX = -2;

        this.frames[0][6].x = 897; this.frames[0][6].y = 446; this.frames[0][6].group = 10;
        this.frames[0][6].frameNames = "r5_170.png,r5_171.png";
        this.frames[0][6].frameDurations = "200,200";
        this.frames[0][6].frameIndexes = "0,1";

        this.frames[1][6].x = 412; this.frames[1][6].y = 565; this.frames[1][6].group = 10;
        this.frames[1][6].frameNames = "r5_070.png,r5_071.png";
        this.frames[1][6].frameDurations = "200,200";
        this.frames[1][6].frameIndexes = "0,1";

        this.frames[2][6].x = 63; this.frames[2][6].y = 446; this.frames[2][6].group = 10;
        this.frames[2][6].frameNames = "r5_170.png,r5_171.png";
        this.frames[2][6].frameDurations = "200,200";
        this.frames[2][6].frameIndexes = "0,1";

        // Column 7 spreads rows 0 and 2 widest, at 927 and 32, which still sum to 959. Their
        // offsetY is -62 in both rows rather than negated. Horizontal offsets flip sign between
        // the two rows, but this vertical one stays the same.
        this.frames[0][7].x = 927; this.frames[0][7].y = 410; this.frames[0][7].group = 10;
        this.frames[0][7].frameNames = "r5_180.png,r5_181.png";
        this.frames[0][7].frameDurations = "300,300";
        this.frames[0][7].frameIndexes = "0,1";
        this.frames[0][7].offsetY = -62;

        this.frames[1][7].x = 423; this.frames[1][7].y = 562; this.frames[1][7].group = 10;
        this.frames[1][7].frameNames = "r5_080.png,r5_081.png";
        this.frames[1][7].frameDurations = "300,300";
        this.frames[1][7].frameIndexes = "0,1";
        // Row 1 gets only -4 here, against the -62 used in rows 0 and 2 of this column.
        this.frames[1][7].offsetY = -4;

        this.frames[2][7].x = 32; this.frames[2][7].y = 410; this.frames[2][7].group = 10;
        this.frames[2][7].frameNames = "r5_180.png,r5_181.png";
        this.frames[2][7].frameDurations = "300,300";
        this.frames[2][7].frameIndexes = "0,1";
        this.frames[2][7].offsetY = -62;
    }
}
