package game;

/**
 * Fills a fixed layout table, frame[row][column], with a position, an image pair, timing and
 * offsets. Rows 0 and 2 use the same image names. Row 1 uses its own images and mostly sets only
 * dy.
 */
public class CardLayoutTable extends AnimationTableBase {
    public CardLayoutTable() {

        n = 7;
        // Image names follow r7_<row kind><column+1><image>. Column 0 uses r7_110/r7_111 in rows 0
        // and 2 and r7_010/r7_011 in row 1. Column 7 uses r7_180/r7_181 and r7_080/r7_081.
        frame[0][0].x = 892;
        frame[0][0].y = 446;
        // All three rows of a column share one pos value: 0 here, then 6, 12 or 10 in later
        // columns.
        frame[0][0].pos = 0;
        frame[0][0].frame = "r7_110.png,r7_111.png";
        frame[0][0].time = "500,300,500,300";
        // index only takes 0 and 1, matching the two names listed in frame.
        frame[0][0].index = "0,1,0,1";
        // The dx of row 0 is always the negative of row 2's dx (-18 here, 18 at frame[2][0]). Edit
        // both together.
        frame[0][0].dx = -18;
        frame[1][0].x = 412;
        frame[1][0].y = 582;
        frame[1][0].pos = 0;
        frame[1][0].frame = "r7_010.png,r7_011.png";
        frame[1][0].time = "500,300,500,300,1000";
        frame[1][0].index = "0,1,0,1";
        frame[1][0].dy = -14;
        // Row 2 sits at the opposite edge from row 0 (x 65 against 892) at the same y. Its offsets
        // point the other way.
        frame[2][0].x = 65;
        frame[2][0].y = 446;
        frame[2][0].pos = 0;
        frame[2][0].frame = "r7_110.png,r7_111.png";
        frame[2][0].time = "500,300,500,300";
        frame[2][0].index = "0,1,0,1";
        frame[2][0].dx = 18;
        // From column 1 on, time and index each hold two entries.
        frame[0][1].x = 910;
        frame[0][1].y = 409;
        frame[0][1].pos = 6;
        frame[0][1].frame = "r7_120.png,r7_121.png";
        frame[0][1].time = "200,200";
        frame[0][1].index = "0,1";
        frame[0][1].dx = -39;
        // In column 1 the side rows also set dy, the same -28 on both sides.
        frame[0][1].dy = -28;
        frame[1][1].x = 422;
        frame[1][1].y = 559;
        frame[1][1].pos = 6;
        frame[1][1].frame = "r7_020.png,r7_021.png";
        frame[1][1].time = "200,200";
        frame[1][1].index = "0,1";
        frame[1][1].dy = -43;
        frame[2][1].x = 49;
        frame[2][1].y = 407;
        frame[2][1].pos = 6;
        frame[2][1].frame = "r7_120.png,r7_121.png";
        frame[2][1].time = "200,200";
        frame[2][1].index = "0,1";
        frame[2][1].dx = 39;
        frame[2][1].dy = -28;
        frame[0][2].x = 878;
        frame[0][2].y = 442;
        frame[0][2].pos = 6;
        frame[0][2].frame = "r7_130.png,r7_131.png";
        frame[0][2].time = "300,300";
        frame[0][2].index = "0,1";
        frame[0][2].dx = -16;
        // This entry sets neither dx nor dy, so both keep whatever the base class holds.
        frame[1][2].x = 412;
        frame[1][2].y = 593;
        frame[1][2].pos = 6;
        frame[1][2].frame = "r7_030.png,r7_031.png";
        frame[1][2].time = "300,300";
        frame[1][2].index = "0,1";
        frame[2][2].x = 82;
        frame[2][2].y = 442;
        frame[2][2].pos = 6;
        frame[2][2].frame = "r7_130.png,r7_131.png";
        frame[2][2].time = "300,300";
        frame[2][2].index = "0,1";
        frame[2][2].dx = 16;
        frame[0][3].x = 886;
        frame[0][3].y = 490;
        frame[0][3].pos = 12;
        frame[0][3].frame = "r7_140.png,r7_141.png";
        frame[0][3].time = "100,100";
        frame[0][3].index = "0,1";
        frame[0][3].dx = -19;
        frame[1][3].x = 415;
        frame[1][3].y = 580;
        frame[1][3].pos = 12;
        frame[1][3].frame = "r7_040.png,r7_041.png";
        frame[1][3].time = "100,100";
        frame[1][3].index = "0,1";
        frame[1][3].dy = -23;
        frame[2][3].x = 76;
        frame[2][3].y = 490;
        frame[2][3].pos = 12;
        frame[2][3].frame = "r7_140.png,r7_141.png";
        frame[2][3].time = "100,100";
        frame[2][3].index = "0,1";
        frame[2][3].dx = 19;
        frame[0][4].x = 906;
        frame[0][4].y = 440;
        frame[0][4].pos = 6;
        frame[0][4].frame = "r7_150.png,r7_151.png";
        frame[0][4].time = "300,300";
        frame[0][4].index = "0,1";
        frame[0][4].dx = -25;
        frame[1][4].x = 412;
        frame[1][4].y = 577;
        frame[1][4].pos = 6;
        frame[1][4].frame = "r7_050.png,r7_051.png";
        frame[1][4].time = "300,300";
        frame[1][4].index = "0,1";
        frame[1][4].dy = -22;
        frame[2][4].x = 54;
        frame[2][4].y = 440;
        frame[2][4].pos = 6;
        frame[2][4].frame = "r7_150.png,r7_151.png";
        frame[2][4].time = "300,300";
        frame[2][4].index = "0,1";
        frame[2][4].dx = 25;
        frame[0][5].x = 897;
        frame[0][5].y = 450;
        frame[0][5].pos = 6;
        frame[0][5].frame = "r7_160.png,r7_161.png";
        frame[0][5].time = "300,300";
        frame[0][5].index = "0,1";
        frame[0][5].dx = -22;
        frame[1][5].x = 412;
        frame[1][5].y = 583;
        frame[1][5].pos = 6;
        frame[1][5].frame = "r7_060.png,r7_061.png";
        frame[1][5].time = "300,300";
        frame[1][5].index = "0,1";
        frame[1][5].dy = -12;
        frame[2][5].x = 62;
        frame[2][5].y = 450;
        frame[2][5].pos = 6;
        frame[2][5].frame = "r7_160.png,r7_161.png";
        frame[2][5].time = "300,300";
        frame[2][5].index = "0,1";
        frame[2][5].dx = 22;
        frame[0][6].x = 899;
        frame[0][6].y = 442;
        frame[0][6].pos = 10;
        frame[0][6].frame = "r7_170.png,r7_171.png";
        frame[0][6].time = "200,200";
        frame[0][6].index = "0,1";
        frame[0][6].dx = -25;
        frame[1][6].x = 412;
        frame[1][6].y = 582;
        frame[1][6].pos = 10;
        frame[1][6].frame = "r7_070.png,r7_071.png";
        frame[1][6].time = "200,200";
        frame[1][6].index = "0,1";
        frame[1][6].dy = -16;
        frame[2][6].x = 63;
        frame[2][6].y = 442;
        frame[2][6].pos = 10;
        frame[2][6].frame = "r7_170.png,r7_171.png";
        frame[2][6].time = "200,200";
        frame[2][6].index = "0,1";
        frame[2][6].dx = 25;
        frame[0][7].x = 897;
        frame[0][7].y = 420;
        frame[0][7].pos = 10;
        frame[0][7].frame = "r7_180.png,r7_181.png";
        frame[0][7].time = "300,300";
        frame[0][7].index = "0,1";
        frame[0][7].dx = -34;
        frame[1][7].x = 423;
        frame[1][7].y = 583;
        frame[1][7].pos = 10;
        frame[1][7].frame = "r7_080.png,r7_081.png";
        frame[1][7].time = "300,300";
        frame[1][7].index = "0,1";
        frame[1][7].dy = -14;
        frame[2][7].x = 63;
        frame[2][7].y = 420;
        frame[2][7].pos = 10;
        frame[2][7].frame = "r7_180.png,r7_181.png";
        frame[2][7].time = "300,300";
        frame[2][7].index = "0,1";
        frame[2][7].dx = 34;
    }
}
