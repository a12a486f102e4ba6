/*
 * Fills a table inherited from AnimationTableBase with placement and frame data for one sprite
 * sheet, all in the constructor. frames is indexed first by a position from 0 to 2 and then by an
 * animation number. Each entry gets an anchor x and y, a group number, a comma-separated list of
 * image names, a list of durations, a list of indexes into those names, and sometimes offsets.
 * Positions 0 and 2 share the r6_1xx images, with x values summing to about 960 and offsetX mostly
 * of opposite sign, while position 1 uses its own r6_0xx images near x 412. Nothing here reads the
 * table.
 */
package game;

/**
 * Animation specification class for sprite sheet 6
 */
public class SpriteSheetConfig extends AnimationTableBase {
    /**
     * Each entry is dereferenced directly, so the base constructor must already have created them;
     * offsets not set here keep whatever the base class gives them.
     */
    public SpriteSheetConfig() {
        super();
        animationCount = 6;

        // Animation 0
        frames[0][0].x = 881;
        frames[0][0].y = 428;
        frames[0][0].group = 0;
        frames[0][0].frameNames = "r6_110.png,r6_111.png,r6_112.png";
        // Both this list and frameIndexes have five entries; read in step, they give name 0 for
        // 500, name 1 for 300, 0, 1, then name 2 (r6_112.png) for 1000, 2600 in all.
        frames[0][0].frameDurations = "500,300,500,300,1000";
        frames[0][0].frameIndexes = "0,1,0,1,2";
        // offsetX is -11 here and 11 for position 2, matching the mirrored anchors 881 and 78.
        frames[0][0].offsetX = -11;
        frames[0][0].offsetY = -20;

        // Position 1 differs: its own image set, y 600 instead of 428, and only offsetY set.
        frames[1][0].x = 412;
        frames[1][0].y = 600;
        frames[1][0].group = 0;
        frames[1][0].frameNames = "r6_010.png,r6_011.png,r6_012.png";
        frames[1][0].frameDurations = "500,300,500,300,1000";
        frames[1][0].frameIndexes = "0,1,0,1,2";
        frames[1][0].offsetY = -10;

        frames[2][0].x = 78;
        frames[2][0].y = 428;
        frames[2][0].group = 0;
        frames[2][0].frameNames = "r6_110.png,r6_111.png,r6_112.png";
        frames[2][0].frameDurations = "500,300,500,300,1000";
        frames[2][0].frameIndexes = "0,1,0,1,2";
        frames[2][0].offsetX = 11;
        frames[2][0].offsetY = -20;

        // Animation 1
        frames[0][1].x = 860;
        frames[0][1].y = 428;
        // Group 6 is shared by animations 1, 2, 4 and 5; animation 0 uses 0, animation 3 uses 12,
        // and animations 6 and 7 use 10.
        frames[0][1].group = 6;
        // Two names, two durations and indexes 0,1: each image gets 200, 400 for the pair.
        frames[0][1].frameNames = "r6_120.png,r6_121.png";
        frames[0][1].frameDurations = "200,200";
        frames[0][1].frameIndexes = "0,1";
        frames[0][1].offsetX = -4;
        frames[0][1].offsetY = -24;

        frames[1][1].x = 413;
        frames[1][1].y = 600;
        frames[1][1].group = 6;
        frames[1][1].frameNames = "r6_020.png,r6_021.png";
        frames[1][1].frameDurations = "200,200";
        frames[1][1].frameIndexes = "0,1";
        frames[1][1].offsetY = -5;

        frames[2][1].x = 101;
        frames[2][1].y = 428;
        frames[2][1].group = 6;
        frames[2][1].frameNames = "r6_120.png,r6_121.png";
        frames[2][1].frameDurations = "200,200";
        frames[2][1].frameIndexes = "0,1";
        frames[2][1].offsetX = 4;
        frames[2][1].offsetY = -24;

        // Animation 2
        frames[0][2].x = 858;
        frames[0][2].y = 432;
        frames[0][2].group = 6;
        frames[0][2].frameNames = "r6_130.png,r6_131.png";
        frames[0][2].frameDurations = "300,300";
        frames[0][2].frameIndexes = "0,1";
        frames[0][2].offsetX = -8;
        frames[0][2].offsetY = -24;

        frames[1][2].x = 412;
        frames[1][2].y = 615;
        frames[1][2].group = 6;
        frames[1][2].frameNames = "r6_030.png,r6_031.png";
        frames[1][2].frameDurations = "300,300";
        frames[1][2].frameIndexes = "0,1";

        frames[2][2].x = 102;
        frames[2][2].y = 432;
        frames[2][2].group = 6;
        frames[2][2].frameNames = "r6_130.png,r6_131.png";
        frames[2][2].frameDurations = "300,300";
        frames[2][2].frameIndexes = "0,1";
        frames[2][2].offsetX = 8;
        frames[2][2].offsetY = -24;

        // Animation 3
        frames[0][3].x = 843;
        frames[0][3].y = 425;
        frames[0][3].group = 12;
        frames[0][3].frameNames = "r6_140.png,r6_141.png";
        frames[0][3].frameDurations = "100,100";
        frames[0][3].frameIndexes = "0,1";
        frames[0][3].offsetY = -31;

        frames[1][3].x = 415;
        frames[1][3].y = 615;
        frames[1][3].group = 12;
        frames[1][3].frameNames = "r6_040.png,r6_041.png";
        frames[1][3].frameDurations = "100,100";
        frames[1][3].frameIndexes = "0,1";

        frames[2][3].x = 116;
        frames[2][3].y = 424;
        frames[2][3].group = 12;
        frames[2][3].frameNames = "r6_140.png,r6_141.png";
        frames[2][3].frameDurations = "100,100";
        frames[2][3].frameIndexes = "0,1";
        frames[2][3].offsetX = 3;
        frames[2][3].offsetY = -31;

        // Animation 4
        frames[0][4].x = 858;
        frames[0][4].y = 432;
        frames[0][4].group = 6;
        frames[0][4].frameNames = "r6_150.png,r6_151.png";
        frames[0][4].frameDurations = "300,300";
        frames[0][4].frameIndexes = "0,1";
        frames[0][4].offsetX = -3;
        frames[0][4].offsetY = -31;

        frames[1][4].x = 412;
        frames[1][4].y = 615;
        frames[1][4].group = 6;
        frames[1][4].frameNames = "r6_050.png,r6_051.png";
        frames[1][4].frameDurations = "300,300";
        frames[1][4].frameIndexes = "0,1";

        frames[2][4].x = 102;
        frames[2][4].y = 432;
        frames[2][4].group = 6;
        frames[2][4].frameNames = "r6_150.png,r6_151.png";
        frames[2][4].frameDurations = "300,300";
        frames[2][4].frameIndexes = "0,1";
        frames[2][4].offsetX = 3;
        frames[2][4].offsetY = -31;

        // Animation 5
        frames[0][5].x = 882;
        frames[0][5].y = 431;
        frames[0][5].group = 6;
        frames[0][5].frameNames = "r6_160.png,r6_161.png";
        frames[0][5].frameDurations = "300,300";
        frames[0][5].frameIndexes = "0,1";
        frames[0][5].offsetX = -12;
        frames[0][5].offsetY = -22;

        frames[1][5].x = 412;
        frames[1][5].y = 615;
        frames[1][5].group = 6;
        frames[1][5].frameNames = "r6_060.png,r6_061.png";
        frames[1][5].frameDurations = "300,300";
        frames[1][5].frameIndexes = "0,1";

        frames[2][5].x = 78;
        frames[2][5].y = 431;
        frames[2][5].group = 6;
        frames[2][5].frameNames = "r6_160.png,r6_161.png";
        frames[2][5].frameDurations = "300,300";
        frames[2][5].frameIndexes = "0,1";
        frames[2][5].offsetX = 12;
        frames[2][5].offsetY = -22;

        // Animation 6
        frames[0][6].x = 825;
        frames[0][6].y = 424;
        frames[0][6].group = 10;
        frames[0][6].frameNames = "r6_170.png,r6_171.png";
        frames[0][6].frameDurations = "200,200";
        frames[0][6].frameIndexes = "0,1";
        frames[0][6].offsetX = 4;
        frames[0][6].offsetY = -32;

        frames[1][6].x = 412;
        frames[1][6].y = 615;
        frames[1][6].group = 10;
        frames[1][6].frameNames = "r6_070.png,r6_071.png";
        frames[1][6].frameDurations = "200,200";
        frames[1][6].frameIndexes = "0,1";

        frames[2][6].x = 135;
        frames[2][6].y = 424;
        frames[2][6].group = 10;
        frames[2][6].frameNames = "r6_170.png,r6_171.png";
        frames[2][6].frameDurations = "200,200";
        frames[2][6].frameIndexes = "0,1";
        frames[2][6].offsetX = -2;
        frames[2][6].offsetY = -28;

        // Animation 7
        frames[0][7].x = 892;
        frames[0][7].y = 415;
        frames[0][7].group = 10;
        frames[0][7].frameNames = "r6_180.png,r6_181.png";
        frames[0][7].frameDurations = "300,300";
        frames[0][7].frameIndexes = "0,1";
        frames[0][7].offsetX = -18;
        frames[0][7].offsetY = -25;

        frames[1][7].x = 423;
        frames[1][7].y = 615;
        frames[1][7].group = 10;
        frames[1][7].frameNames = "r6_080.png,r6_081.png";
        frames[1][7].frameDurations = "300,300";
        frames[1][7].frameIndexes = "0,1";

        frames[2][7].x = 67;
        frames[2][7].y = 415;
        frames[2][7].group = 10;
        frames[2][7].frameNames = "r6_180.png,r6_181.png";
        frames[2][7].frameDurations = "300,300";
        frames[2][7].frameIndexes = "0,1";
        frames[2][7].offsetX = 18;
        frames[2][7].offsetY = -25;

    }
}
