/*
 * Fills the inherited frames table with eight animations in each of three rows, giving each
 * FrameSpec a position, group number, image list, duration and index strings, and an offset. Every
 * FrameSpec is reached as specs[row][column] and must already exist from the superclass
 * constructor, or the field writes throw NullPointerException. Rows 0 and 2 share the r11_1xx
 * images with opposite horizontal offsets, and row 1 uses the r11_0xx images with a vertical
 * offset. animationCount is set to 11 before the table is filled.
 */
package game;

public class Stage11 extends AnimationTableBase
{
    public Stage11()
    {
        super();
        this.animationCount = 11;
        // specs is the inherited array itself, so the values below overwrite objects created by
        // the superclass rather than a copy.
        FrameSpec[][] specs = this.frames;
        // Column 0 has three images: indexes 0,1,0,1,2 and durations 500,300,500,300,1000 each
        // hold five entries, and the durations total 2600.
        AnimationTableBase.FrameSpec frame1 = specs[0][0];
        frame1.x = 904;
        frame1.y = 443;
        frame1.group = 0;
        frame1.frameNames = "r11_110.png,r11_111.png,r11_112.png";
        frame1.frameDurations = "500,300,500,300,1000";
        frame1.frameIndexes = "0,1,0,1,2";
        frame1.offsetX = -13;
        // Row 1 stays in the range x=412 to 424 and sets only offsetY, leaving offsetX at whatever
        // the superclass gave it.
        AnimationTableBase.FrameSpec frame2 = specs[1][0];
        frame2.x = 412;
        frame2.y = 580;
        frame2.group = 0;
        frame2.frameNames = "r11_010.png,r11_011.png,r11_012.png";
        frame2.frameDurations = "500,300,500,300,1000";
        frame2.frameIndexes = "0,1,0,1,2";
        frame2.offsetY = -12;
        // Row 2 mirrors row 0 on x: 904 + 54 = 958, and offsetX flips from -13 to 13.
        AnimationTableBase.FrameSpec frame3 = specs[2][0];
        frame3.x = 54;
        frame3.y = 443;
        frame3.group = 0;
        frame3.frameNames = "r11_110.png,r11_111.png,r11_112.png";
        frame3.frameDurations = "500,300,500,300,1000";
        frame3.frameIndexes = "0,1,0,1,2";
        frame3.offsetX = 13;
        // Column 1 uses group 6 and alternates two images at 200 ms each.
        AnimationTableBase.FrameSpec frame4 = specs[0][1];
        frame4.x = 890;
        frame4.y = 456;
        frame4.group = 6;
        frame4.frameNames = "r11_120.png,r11_121.png";
        frame4.frameDurations = "200,200";
        frame4.frameIndexes = "0,1";
        frame4.offsetX = -10;
        AnimationTableBase.FrameSpec frame5 = specs[1][1];
        frame5.x = 416;
        frame5.y = 582;
        frame5.group = 6;
        frame5.frameNames = "r11_020.png,r11_021.png";
        frame5.frameDurations = "200,200";
        frame5.frameIndexes = "0,1";
        frame5.offsetY = -12;
        AnimationTableBase.FrameSpec frame6 = specs[2][1];
        frame6.x = 68;
        frame6.y = 456;
        frame6.group = 6;
        frame6.frameNames = "r11_120.png,r11_121.png";
        frame6.frameDurations = "200,200";
        frame6.frameIndexes = "0,1";
        frame6.offsetX = 10;
        // Column 2 keeps group 6 with 300 ms per image.
        AnimationTableBase.FrameSpec frame7 = specs[0][2];
        frame7.x = 899;
        frame7.y = 446;
        frame7.group = 6;
        frame7.frameNames = "r11_130.png,r11_131.png";
        frame7.frameDurations = "300,300";
        frame7.frameIndexes = "0,1";
        frame7.offsetX = -10;
        AnimationTableBase.FrameSpec frame8 = specs[1][2];
        frame8.x = 412;
        frame8.y = 580;
        frame8.group = 6;
        frame8.frameNames = "r11_030.png,r11_031.png";
        frame8.frameDurations = "300,300";
        frame8.frameIndexes = "0,1";
        frame8.offsetY = -12;
        AnimationTableBase.FrameSpec frame9 = specs[2][2];
        frame9.x = 59;
        frame9.y = 446;
        frame9.group = 6;
        frame9.frameNames = "r11_130.png,r11_131.png";
        frame9.frameDurations = "300,300";
        frame9.frameIndexes = "0,1";
        frame9.offsetX = 10;
        // Column 3 is the only group 12 column and the fastest, at 100 ms per image.
        AnimationTableBase.FrameSpec frame10 = specs[0][3];
        frame10.x = 897;
        frame10.y = 446;
        frame10.group = 12;
        frame10.frameNames = "r11_140.png,r11_141.png";
        frame10.frameDurations = "100,100";
        frame10.frameIndexes = "0,1";
        frame10.offsetX = -10;
        AnimationTableBase.FrameSpec frame11 = specs[1][3];
        frame11.x = 412;
        frame11.y = 578;
        frame11.group = 12;
        frame11.frameNames = "r11_040.png,r11_041.png";
        frame11.frameDurations = "100,100";
        frame11.frameIndexes = "0,1";
        frame11.offsetY = -12;
        AnimationTableBase.FrameSpec frame12 = specs[2][3];
        frame12.x = 62;
        frame12.y = 446;
        frame12.group = 12;
        frame12.frameNames = "r11_140.png,r11_141.png";
        frame12.frameDurations = "100,100";
        frame12.frameIndexes = "0,1";
        frame12.offsetX = 10;
        // Column 4 differs slightly between rows: row 2 offsetX is 14 against -13 in row 0, and
        // row 1 uses offsetY -10 rather than -12.
        AnimationTableBase.FrameSpec frame13 = specs[0][4];
        frame13.x = 900;
        frame13.y = 453;
        frame13.group = 6;
        frame13.frameNames = "r11_150.png,r11_151.png";
        frame13.frameDurations = "300,300";
        frame13.frameIndexes = "0,1";
        frame13.offsetX = -13;
        AnimationTableBase.FrameSpec frame14 = specs[1][4];
        frame14.x = 424;
        frame14.y = 576;
        frame14.group = 6;
        frame14.frameNames = "r11_050.png,r11_051.png";
        frame14.frameDurations = "300,300";
        frame14.frameIndexes = "0,1";
        frame14.offsetY = -10;
        AnimationTableBase.FrameSpec frame15 = specs[2][4];
        frame15.x = 57;
        frame15.y = 453;
        frame15.group = 6;
        frame15.frameNames = "r11_150.png,r11_151.png";
        frame15.frameDurations = "300,300";
        frame15.frameIndexes = "0,1";
        frame15.offsetX = 14;
        // Column 5 uses group 6 and 300 ms per image.
        AnimationTableBase.FrameSpec frame16 = specs[0][5];
        frame16.x = 900;
        frame16.y = 450;
        frame16.group = 6;
        frame16.frameNames = "r11_160.png,r11_161.png";
        frame16.frameDurations = "300,300";
        frame16.frameIndexes = "0,1";
        frame16.offsetX = -10;
        AnimationTableBase.FrameSpec frame17 = specs[1][5];
        frame17.x = 412;
        frame17.y = 575;
        frame17.group = 6;
        frame17.frameNames = "r11_060.png,r11_061.png";
        frame17.frameDurations = "300,300";
        frame17.frameIndexes = "0,1";
        frame17.offsetY = -12;
        AnimationTableBase.FrameSpec frame18 = specs[2][5];
        frame18.x = 59;
        frame18.y = 450;
        frame18.group = 6;
        frame18.frameNames = "r11_160.png,r11_161.png";
        frame18.frameDurations = "300,300";
        frame18.frameIndexes = "0,1";
        frame18.offsetX = 10;
        // Columns 6 and 7 switch to group 10, at 200 ms and 300 ms per image.
        AnimationTableBase.FrameSpec frame19 = specs[0][6];
        frame19.x = 893;
        frame19.y = 446;
        frame19.group = 10;
        frame19.frameNames = "r11_170.png,r11_171.png";
        frame19.frameDurations = "200,200";
        frame19.frameIndexes = "0,1";
        frame19.offsetX = -10;
        AnimationTableBase.FrameSpec frame20 = specs[1][6];
        frame20.x = 412;
        frame20.y = 576;
        frame20.group = 10;
        frame20.frameNames = "r11_070.png,r11_071.png";
        frame20.frameDurations = "200,200";
        frame20.frameIndexes = "0,1";
        frame20.offsetY = -12;
        AnimationTableBase.FrameSpec frame21 = specs[2][6];
        frame21.x = 68;
        frame21.y = 446;
        frame21.group = 10;
        frame21.frameNames = "r11_170.png,r11_171.png";
        frame21.frameDurations = "200,200";
        frame21.frameIndexes = "0,1";
        frame21.offsetX = 10;
        // In column 7, row 1 uses offsetY -8 and row 2 offsetX 12; this is the last column
        // written.
        AnimationTableBase.FrameSpec frame22 = specs[0][7];
        frame22.x = 903;
        frame22.y = 446;
        frame22.group = 10;
        frame22.frameNames = "r11_180.png,r11_181.png";
        frame22.frameDurations = "300,300";
        frame22.frameIndexes = "0,1";
        frame22.offsetX = -10;
        AnimationTableBase.FrameSpec frame23 = specs[1][7];
        frame23.x = 415;
        frame23.y = 577;
        frame23.group = 10;
        frame23.frameNames = "r11_080.png,r11_081.png";
        frame23.frameDurations = "300,300";
        frame23.frameIndexes = "0,1";
        frame23.offsetY = -8;
        AnimationTableBase.FrameSpec frame24 = specs[2][7];
        frame24.x = 52;
        frame24.y = 446;
        frame24.group = 10;
        frame24.frameNames = "r11_180.png,r11_181.png";
        frame24.frameDurations = "300,300";
        frame24.frameIndexes = "0,1";
        frame24.offsetX = 12;
    }
}
