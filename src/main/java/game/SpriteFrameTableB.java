/*
 * Fills the same 3 by 8 frames grid as the r8 table, this time with r999 images, and adds to each
 * record a label string holding one group of four integers per image. Everything is assigned in
 * the constructor. Within a column, rows 0 and 2 share images, timing and label text and differ in
 * x and in the sign of offsetX, while row 1 has its own images and labels and sets a negative
 * offsetY instead of an offsetX.
 */
package game;

public class SpriteFrameTableB extends AnimationTableBase {

    public SpriteFrameTableB() {
        // 999 matches the r999 prefix of every image name below, while the columns filled run only
        // from 0 to 7.
        animationCount = 999;

        frames[0][0].x = 894;
        frames[0][0].y = 446;
        frames[0][0].group = 0;
        frames[0][0].frameNames = "r999_110.png,r999_111.png,r999_112.png";
        // Column 0 keeps the same 2600 ms duration list and index order as the r8 table.
        frames[0][0].frameDurations = "500,300,500,300,1000";
        frames[0][0].frameIndexes = "0,1,0,1,2";
        frames[0][0].offsetX = -6;
        // label splits on '#' into one group per image name (three here, not five as for durations
        // and indexes), and each group is four comma-separated integers whose last two are 102,102
        // in every record of this table.
        frames[0][0].label = "28,108,102,102#29,108,102,102#27,108,102,102";

        frames[1][0].x = 412;
        frames[1][0].y = 570;
        frames[1][0].group = 0;
        frames[1][0].frameNames = "r999_010.png,r999_011.png,r999_012.png";
        frames[1][0].frameDurations = "500,300,500,300,1000";
        frames[1][0].frameIndexes = "0,1,0,1,2";
        // Row 1 shifts only vertically: offsetY is -12 in columns 0, 1, 2, 3 and 6 and -5 in
        // columns 4, 5 and 7.
        frames[1][0].offsetY = -12;
        frames[1][0].label = "29,61,102,102#30,61,102,102#28,61,102,102";

        frames[2][0].x = 66;
        frames[2][0].y = 446;
        frames[2][0].group = 0;
        frames[2][0].frameNames = "r999_110.png,r999_111.png,r999_112.png";
        frames[2][0].frameDurations = "500,300,500,300,1000";
        frames[2][0].frameIndexes = "0,1,0,1,2";
        frames[2][0].offsetX = 6;
        // Row 2 copies row 0's label text exactly, so the label does not follow the horizontal
        // mirroring; x (66 against 894, sum 960) and offsetX are what differ.
        frames[2][0].label = "28,108,102,102#29,108,102,102#27,108,102,102";

        frames[0][1].x = 868;
        frames[0][1].y = 446;
        frames[0][1].group = 6;
        frames[0][1].frameNames = "r999_120.png,r999_121.png";
        frames[0][1].frameDurations = "200,200";
        frames[0][1].frameIndexes = "0,1";
        frames[0][1].offsetX = -10;
        frames[0][1].label = "94,109,102,102#94,109,102,102";

        frames[1][1].x = 406;
        frames[1][1].y = 578;
        frames[1][1].group = 6;
        frames[1][1].frameNames = "r999_020.png,r999_021.png";
        frames[1][1].frameDurations = "200,200";
        frames[1][1].frameIndexes = "0,1";
        frames[1][1].offsetY = -12;
        // Row 1's two label groups differ in their first value (79, then 107), while rows 0 and 2
        // repeat one identical group for both images in this column.
        frames[1][1].label = "79,49,102,102#107,49,102,102";

        frames[2][1].x = 90;
        frames[2][1].y = 446;
        frames[2][1].group = 6;
        frames[2][1].frameNames = "r999_120.png,r999_121.png";
        frames[2][1].frameDurations = "200,200";
        frames[2][1].frameIndexes = "0,1";
        frames[2][1].offsetX = 10;
        frames[2][1].label = "94,109,102,102#94,109,102,102";

        frames[0][2].x = 888;
        frames[0][2].y = 446;
        frames[0][2].group = 6;
        frames[0][2].frameNames = "r999_130.png,r999_131.png";
        frames[0][2].frameDurations = "300,300";
        frames[0][2].frameIndexes = "0,1";
        frames[0][2].offsetX = -6;
        frames[0][2].label = "63,109,102,102#63,109,102,102";

        frames[1][2].x = 412;
        frames[1][2].y = 574;
        frames[1][2].group = 6;
        frames[1][2].frameNames = "r999_030.png,r999_031.png";
        frames[1][2].frameDurations = "300,300";
        frames[1][2].frameIndexes = "0,1";
        frames[1][2].offsetY = -12;
        frames[1][2].label = "64,48,102,102#64,48,102,102";

        frames[2][2].x = 73;
        frames[2][2].y = 446;
        frames[2][2].group = 6;
        frames[2][2].frameNames = "r999_130.png,r999_131.png";
        frames[2][2].frameDurations = "300,300";
        frames[2][2].frameIndexes = "0,1";
        frames[2][2].offsetX = 6;
        frames[2][2].label = "63,109,102,102#63,109,102,102";

        frames[0][3].x = 893;
        frames[0][3].y = 446;
        frames[0][3].group = 12;
        frames[0][3].frameNames = "r999_140.png,r999_141.png";
        frames[0][3].frameDurations = "100,100";
        frames[0][3].frameIndexes = "0,1";
        frames[0][3].offsetX = -6;
        // Column 3 keeps the 100 ms durations and group 12 of the r8 table; its labels differ only
        // in the second value (110, then 108).
        frames[0][3].label = "28,110,102,102#28,108,102,102";

        frames[1][3].x = 412;
        frames[1][3].y = 570;
        frames[1][3].group = 12;
        frames[1][3].frameNames = "r999_040.png,r999_041.png";
        frames[1][3].frameDurations = "100,100";
        frames[1][3].frameIndexes = "0,1";
        frames[1][3].offsetY = -12;
        frames[1][3].label = "40,62,102,102#40,60,102,102";

        frames[2][3].x = 66;
        frames[2][3].y = 446;
        frames[2][3].group = 12;
        frames[2][3].frameNames = "r999_140.png,r999_141.png";
        frames[2][3].frameDurations = "100,100";
        frames[2][3].frameIndexes = "0,1";
        frames[2][3].offsetX = 6;
        frames[2][3].label = "28,110,102,102#28,108,102,102";

        frames[0][4].x = 897;
        frames[0][4].y = 446;
        frames[0][4].group = 6;
        frames[0][4].frameNames = "r999_150.png,r999_151.png";
        frames[0][4].frameDurations = "300,300";
        frames[0][4].frameIndexes = "0,1";
        frames[0][4].offsetX = -4;
        // The second label value 172 is well above the other row-0 labels, which stay at 110 or
        // below.
        frames[0][4].label = "28,172,102,102#28,172,102,102";

        // Row 1 sits lower here (y 605) and further right (x 424) than in any other column.
        frames[1][4].x = 424;
        frames[1][4].y = 605;
        frames[1][4].group = 6;
        frames[1][4].frameNames = "r999_050.png,r999_051.png";
        frames[1][4].frameDurations = "300,300";
        frames[1][4].frameIndexes = "0,1";
        frames[1][4].offsetY = -5;
        frames[1][4].label = "28,107,102,102#28,107,102,102";

        frames[2][4].x = 64;
        frames[2][4].y = 446;
        frames[2][4].group = 6;
        frames[2][4].frameNames = "r999_150.png,r999_151.png";
        frames[2][4].frameDurations = "300,300";
        frames[2][4].frameIndexes = "0,1";
        frames[2][4].offsetX = 4;
        frames[2][4].label = "28,172,102,102#28,172,102,102";

        frames[0][5].x = 888;
        frames[0][5].y = 450;
        frames[0][5].group = 6;
        frames[0][5].frameNames = "r999_160.png,r999_161.png";
        frames[0][5].frameDurations = "300,300";
        frames[0][5].frameIndexes = "0,1";
        frames[0][5].offsetX = -4;
        frames[0][5].label = "57,109,102,102#55,109,102,102";

        frames[1][5].x = 412;
        frames[1][5].y = 578;
        frames[1][5].group = 6;
        frames[1][5].frameNames = "r999_060.png,r999_061.png";
        frames[1][5].frameDurations = "300,300";
        frames[1][5].frameIndexes = "0,1";
        frames[1][5].offsetY = -5;
        frames[1][5].label = "54,49,102,102#52,49,102,102";

        frames[2][5].x = 71;
        frames[2][5].y = 450;
        frames[2][5].group = 6;
        frames[2][5].frameNames = "r999_160.png,r999_161.png";
        frames[2][5].frameDurations = "300,300";
        frames[2][5].frameIndexes = "0,1";
        frames[2][5].offsetX = 4;
        frames[2][5].label = "57,109,102,102#55,109,102,102";

        frames[0][6].x = 890;
        frames[0][6].y = 446;
        frames[0][6].group = 10;
        frames[0][6].frameNames = "r999_170.png,r999_171.png";
        frames[0][6].frameDurations = "200,200";
        frames[0][6].frameIndexes = "0,1";
        frames[0][6].offsetX = -6;
        frames[0][6].label = "71,107,102,102#69,109,102,102";

        frames[1][6].x = 412;
        frames[1][6].y = 570;
        frames[1][6].group = 10;
        frames[1][6].frameNames = "r999_070.png,r999_071.png";
        frames[1][6].frameDurations = "200,200";
        frames[1][6].frameIndexes = "0,1";
        frames[1][6].offsetY = -12;
        frames[1][6].label = "69,52,102,102#68,52,102,102";

        frames[2][6].x = 70;
        frames[2][6].y = 446;
        frames[2][6].group = 10;
        frames[2][6].frameNames = "r999_170.png,r999_171.png";
        frames[2][6].frameDurations = "200,200";
        frames[2][6].frameIndexes = "0,1";
        frames[2][6].offsetX = 6;
        frames[2][6].label = "71,107,102,102#69,109,102,102";

        frames[0][7].x = 863;
        frames[0][7].y = 446;
        // Column 7 is the only column whose rows disagree on group: rows 0 and 2 use 5 with
        // durations 300,1000, while row 1 uses 10 with 300,300.
        frames[0][7].group = 5;
        frames[0][7].frameNames = "r999_180.png,r999_181.png";
        frames[0][7].frameDurations = "300,1000";
        frames[0][7].frameIndexes = "0,1";
        frames[0][7].offsetX = -6;
        // The second label group changes both leading values (115,109 to 100,81), whereas every
        // other row-0 label varies by at most 2 in either value between its groups.
        frames[0][7].label = "115,109,102,102#100,81,102,102";

        frames[1][7].x = 412;
        frames[1][7].y = 572;
        frames[1][7].group = 10;
        frames[1][7].frameNames = "r999_080.png,r999_081.png";
        frames[1][7].frameDurations = "300,300";
        frames[1][7].frameIndexes = "0,1";
        frames[1][7].offsetY = -5;
        frames[1][7].label = "28,35,102,102#28,37,102,102";

        // x 94 with row 0's 863 sums to 957, the smallest such row-0 plus row-2 sum in this table.
        frames[2][7].x = 94;
        frames[2][7].y = 446;
        frames[2][7].group = 5;
        frames[2][7].frameNames = "r999_180.png,r999_181.png";
        frames[2][7].frameDurations = "300,1000";
        frames[2][7].frameIndexes = "0,1";
        frames[2][7].offsetX = 6;
        frames[2][7].label = "115,109,102,102#100,81,102,102";

    }
}
