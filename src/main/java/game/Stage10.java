/*
 * Fills the inherited frames table with eight animations in each of three rows: every FrameSpec
 * gets a position, a group number, a comma-separated list of image names, matching duration and
 * index strings, and a horizontal or vertical offset. All writes go into FrameSpec objects that
 * the superclass constructor must already have placed in frames[0..2][0..7]; a missing one would
 * throw NullPointerException here. animationCount is set to 10 before the table is filled.
 */
package game;

public class Stage10 extends AnimationTableBase
{
    public Stage10()
    {
        super();
        this.animationCount = 10;
        // specs1, specs2 and specs3 alias rows 0, 1 and 2 of frames, so every write below changes
        // the inherited table directly; columns are filled in order 0 to 7, each across all three
        // rows.
        FrameSpec[][] specs = this.frames;
        FrameSpec[] specs1 = specs[0];
        // Column 0 is the only one with three images: the index string 0,1,0,1,2 and the duration
        // string each hold five entries, showing images 0 and 1 twice before image 2, and the
        // durations add up to 2600.
        AnimationTableBase.FrameSpec frame = specs1[0];
        frame.x = 897;
        frame.y = 450;
        frame.group = 0;
        frame.frameNames = "r10_110.png,r10_111.png,r10_112.png";
        frame.frameDurations = "500,300,500,300,1000";
        frame.frameIndexes = "0,1,0,1,2";
        frame.offsetX = -5;
        // Row 1 sits near x=412 and uses the r10_0xx images with only offsetY set, while rows 0
        // and 2 share the r10_1xx images and use offsetX.
        FrameSpec[] specs2 = this.frames[1];
        AnimationTableBase.FrameSpec frame1 = specs2[0];
        frame1.x = 412;
        frame1.y = 570;
        frame1.group = 0;
        frame1.frameNames = "r10_010.png,r10_011.png,r10_012.png";
        frame1.frameDurations = "500,300,500,300,1000";
        frame1.frameIndexes = "0,1,0,1,2";
        frame1.offsetY = -12;
        // Row 2 x values mirror row 0 across a 960-wide width: 897 + 63 = 960, and offsetX flips
        // from -5 to 5.
        FrameSpec[] specs3 = this.frames[2];
        AnimationTableBase.FrameSpec frame2 = specs3[0];
        frame2.x = 63;
        frame2.y = 449;
        frame2.group = 0;
        frame2.frameNames = "r10_110.png,r10_111.png,r10_112.png";
        frame2.frameDurations = "500,300,500,300,1000";
        frame2.frameIndexes = "0,1,0,1,2";
        frame2.offsetX = 5;
        // Column 1 alternates two images at 200 ms each, with group 6 in all three rows.
        AnimationTableBase.FrameSpec frame3 = specs1[1];
        frame3.x = 904;
        frame3.y = 446;
        frame3.group = 6;
        frame3.frameNames = "r10_120.png,r10_121.png";
        frame3.frameDurations = "200,200";
        frame3.frameIndexes = "0,1";
        frame3.offsetX = -10;
        AnimationTableBase.FrameSpec frame4 = specs2[1];
        frame4.x = 413;
        frame4.y = 570;
        frame4.group = 6;
        frame4.frameNames = "r10_020.png,r10_021.png";
        frame4.frameDurations = "200,200";
        frame4.frameIndexes = "0,1";
        frame4.offsetY = -12;
        AnimationTableBase.FrameSpec frame5 = specs3[1];
        frame5.x = 56;
        frame5.y = 446;
        frame5.group = 6;
        frame5.frameNames = "r10_120.png,r10_121.png";
        frame5.frameDurations = "200,200";
        frame5.frameIndexes = "0,1";
        frame5.offsetX = 10;
        // Column 2 keeps group 6 but holds each image for 300 ms.
        AnimationTableBase.FrameSpec frame6 = specs1[2];
        frame6.x = 898;
        frame6.y = 446;
        frame6.group = 6;
        frame6.frameNames = "r10_130.png,r10_131.png";
        frame6.frameDurations = "300,300";
        frame6.frameIndexes = "0,1";
        frame6.offsetX = -8;
        AnimationTableBase.FrameSpec frame7 = specs2[2];
        frame7.x = 412;
        frame7.y = 570;
        frame7.group = 6;
        frame7.frameNames = "r10_030.png,r10_031.png";
        frame7.frameDurations = "300,300";
        frame7.frameIndexes = "0,1";
        frame7.offsetY = -10;
        AnimationTableBase.FrameSpec frame8 = specs3[2];
        frame8.x = 61;
        frame8.y = 446;
        frame8.group = 6;
        frame8.frameNames = "r10_130.png,r10_131.png";
        frame8.frameDurations = "300,300";
        frame8.frameIndexes = "0,1";
        frame8.offsetX = 8;
        // Column 3 is the fastest loop at 100 ms per image and the only column here with group 12;
        // its row 0 and row 2 offsets (-13 and 15) are the only pair here that differ in size.
        AnimationTableBase.FrameSpec frame9 = specs1[3];
        frame9.x = 915;
        frame9.y = 446;
        frame9.group = 12;
        frame9.frameNames = "r10_140.png,r10_141.png";
        frame9.frameDurations = "100,100";
        frame9.frameIndexes = "0,1";
        frame9.offsetX = -13;
        AnimationTableBase.FrameSpec frame10 = specs2[3];
        frame10.x = 415;
        frame10.y = 583;
        frame10.group = 12;
        frame10.frameNames = "r10_040.png,r10_041.png";
        frame10.frameDurations = "100,100";
        frame10.frameIndexes = "0,1";
        frame10.offsetY = -12;
        AnimationTableBase.FrameSpec frame11 = specs3[3];
        frame11.x = 43;
        frame11.y = 446;
        frame11.group = 12;
        frame11.frameNames = "r10_140.png,r10_141.png";
        frame11.frameDurations = "100,100";
        frame11.frameIndexes = "0,1";
        frame11.offsetX = 15;
        // Column 4 uses group 6 and 300 ms per image, with row 1 moved down to y=577.
        AnimationTableBase.FrameSpec frame12 = specs1[4];
        frame12.x = 906;
        frame12.y = 446;
        frame12.group = 6;
        frame12.frameNames = "r10_150.png,r10_151.png";
        frame12.frameDurations = "300,300";
        frame12.frameIndexes = "0,1";
        frame12.offsetX = -13;
        AnimationTableBase.FrameSpec frame13 = specs2[4];
        frame13.x = 412;
        frame13.y = 577;
        frame13.group = 6;
        frame13.frameNames = "r10_050.png,r10_051.png";
        frame13.frameDurations = "300,300";
        frame13.frameIndexes = "0,1";
        frame13.offsetY = -12;
        AnimationTableBase.FrameSpec frame14 = specs3[4];
        frame14.x = 54;
        frame14.y = 446;
        frame14.group = 6;
        frame14.frameNames = "r10_150.png,r10_151.png";
        frame14.frameDurations = "300,300";
        frame14.frameIndexes = "0,1";
        frame14.offsetX = 13;
        // Column 5 uses group 6 and 300 ms per image, and rows 0 and 2 return to y=450 as in
        // column 0.
        AnimationTableBase.FrameSpec frame15 = specs1[5];
        frame15.x = 898;
        frame15.y = 450;
        frame15.group = 6;
        frame15.frameNames = "r10_160.png,r10_161.png";
        frame15.frameDurations = "300,300";
        frame15.frameIndexes = "0,1";
        frame15.offsetX = -5;
        AnimationTableBase.FrameSpec frame16 = specs2[5];
        frame16.x = 412;
        frame16.y = 565;
        frame16.group = 6;
        frame16.frameNames = "r10_060.png,r10_061.png";
        frame16.frameDurations = "300,300";
        frame16.frameIndexes = "0,1";
        frame16.offsetY = -12;
        AnimationTableBase.FrameSpec frame17 = specs3[5];
        frame17.x = 61;
        frame17.y = 450;
        frame17.group = 6;
        frame17.frameNames = "r10_160.png,r10_161.png";
        frame17.frameDurations = "300,300";
        frame17.frameIndexes = "0,1";
        frame17.offsetX = 5;
        // Columns 6 and 7 both use group 10, at 200 ms and 300 ms per image respectively.
        AnimationTableBase.FrameSpec frame18 = specs1[6];
        frame18.x = 907;
        frame18.y = 446;
        frame18.group = 10;
        frame18.frameNames = "r10_170.png,r10_171.png";
        frame18.frameDurations = "200,200";
        frame18.frameIndexes = "0,1";
        frame18.offsetX = -12;
        AnimationTableBase.FrameSpec frame19 = specs2[6];
        frame19.x = 412;
        frame19.y = 583;
        frame19.group = 10;
        frame19.frameNames = "r10_070.png,r10_071.png";
        frame19.frameDurations = "200,200";
        frame19.frameIndexes = "0,1";
        frame19.offsetY = -10;
        AnimationTableBase.FrameSpec frame20 = specs3[6];
        frame20.x = 50;
        frame20.y = 446;
        frame20.group = 10;
        frame20.frameNames = "r10_170.png,r10_171.png";
        frame20.frameDurations = "200,200";
        frame20.frameIndexes = "0,1";
        frame20.offsetX = 12;
        // Column 7 is the last column written; any FrameSpec past column 7 keeps the values the
        // superclass gave it.
        AnimationTableBase.FrameSpec frame21 = specs1[7];
        frame21.x = 902;
        frame21.y = 440;
        frame21.group = 10;
        frame21.frameNames = "r10_180.png,r10_181.png";
        frame21.frameDurations = "300,300";
        frame21.frameIndexes = "0,1";
        frame21.offsetX = -15;
        AnimationTableBase.FrameSpec frame22 = specs2[7];
        frame22.x = 423;
        frame22.y = 570;
        frame22.group = 10;
        frame22.frameNames = "r10_080.png,r10_081.png";
        frame22.frameDurations = "300,300";
        frame22.frameIndexes = "0,1";
        frame22.offsetY = -12;
        AnimationTableBase.FrameSpec frame23 = specs3[7];
        frame23.x = 57;
        frame23.y = 440;
        frame23.group = 10;
        frame23.frameNames = "r10_180.png,r10_181.png";
        frame23.frameDurations = "300,300";
        frame23.frameIndexes = "0,1";
        frame23.offsetX = 15;
    }
}
