/*
 * Populates the inherited frames table for three seats (first index 0 to 2) and eight effects each
 * (second index 0 to 7). Each entry gets a position, a group value, a comma-separated list of
 * image names, a duration list, an index list and optional offsets. In every entry the duration
 * and index lists have equal length, and every index is within the name list. Seat 2 repeats seat
 * 0's images and y values but is mirrored left to right, while seat 1 has its own images and
 * adjusts only by offsetY.
 */
package game;

/**
 * 特效动画表
 * 按座位设置各特效动画的位置、层级、帧序列与偏移
 */
public class EffectTable extends AnimationTableBase {

	/**
	 * Writes into existing frames[s][e] objects without allocating any, so the base class must
	 * already hold frames[0..2][0..7]. Otherwise the first assignment throws NullPointerException
	 * or ArrayIndexOutOfBoundsException.
	 */
	public EffectTable() {
		this.animationCount = 1;

		// frames[座位][特效]: 位置、层级、帧图片、帧时长、帧顺序、偏移

		// ========== frames[0] ==========
		this.frames[0][0].x = 895;
		this.frames[0][0].y = 446;
		// Across effects, group takes the values 0, 6, 10 and 12, and a given effect index has the
		// same group on all three seats.
		this.frames[0][0].group = 0;
		this.frames[0][0].frameNames = "r0_110.png,r0_111.png,r0_112.png";
		// Five durations match five indexes, and they total 500+300+500+300+1000 = 2600, the
		// longest sequence in the table.
		this.frames[0][0].frameDurations = "500,300,500,300,1000";
		// 2 is the highest valid index here because frameNames lists three images; an index of 3
		// would point past the list.
		this.frames[0][0].frameIndexes = "0,1,0,1,2";

		this.frames[0][1].x = 878;
		this.frames[0][1].y = 446;
		this.frames[0][1].group = 6;
		this.frames[0][1].frameNames = "r0_120.png,r0_121.png";
		this.frames[0][1].frameDurations = "200,200";
		this.frames[0][1].frameIndexes = "0,1";
		// Only some entries set offsetX or offsetY, and the ones that don't keep whatever value
		// the base class gave those fields.
		this.frames[0][1].offsetX = 5;

		this.frames[0][2].x = 888;
		this.frames[0][2].y = 446;
		this.frames[0][2].group = 6;
		this.frames[0][2].frameNames = "r0_130.png,r0_131.png";
		this.frames[0][2].frameDurations = "300,300";
		this.frames[0][2].frameIndexes = "0,1";
		this.frames[0][2].offsetX = 2;

		this.frames[0][3].x = 864;
		this.frames[0][3].y = 465;
		this.frames[0][3].group = 12;
		this.frames[0][3].frameNames = "r0_140.png,r0_141.png";
		// Effect 3 has the shortest durations on every seat: 100+100 = 200 per pass, against 400
		// or 600 for the other two-image effects.
		this.frames[0][3].frameDurations = "100,100";
		this.frames[0][3].frameIndexes = "0,1";
		this.frames[0][3].offsetX = 5;

		this.frames[0][4].x = 872;
		this.frames[0][4].y = 449;
		this.frames[0][4].group = 6;
		this.frames[0][4].frameNames = "r0_150.png,r0_151.png";
		this.frames[0][4].frameDurations = "300,300";
		this.frames[0][4].frameIndexes = "0,1";
		this.frames[0][4].offsetX = 3;

		this.frames[0][5].x = 888;
		this.frames[0][5].y = 450;
		this.frames[0][5].group = 6;
		this.frames[0][5].frameNames = "r0_160.png,r0_161.png";
		this.frames[0][5].frameDurations = "300,300";
		this.frames[0][5].frameIndexes = "0,1";
		// This is one of two negative offsetX values on seat 0; seat 2 flips each of them in sign.
		this.frames[0][5].offsetX = -7;

		this.frames[0][6].x = 886;
		this.frames[0][6].y = 446;
		this.frames[0][6].group = 10;
		this.frames[0][6].frameNames = "r0_170.png,r0_171.png";
		this.frames[0][6].frameDurations = "200,200";
		this.frames[0][6].frameIndexes = "0,1";

		this.frames[0][7].x = 900;
		this.frames[0][7].y = 425;
		this.frames[0][7].group = 10;
		this.frames[0][7].frameNames = "r0_180.png,r0_181.png";
		this.frames[0][7].frameDurations = "300,300";
		this.frames[0][7].frameIndexes = "0,1";
		this.frames[0][7].offsetX = -10;

		// ========== frames[1] ==========
		this.frames[1][0].x = 412;
		this.frames[1][0].y = 554;
		this.frames[1][0].group = 0;
		// Seat 1 uses the r0_0x0 image names instead of r0_1x0, and none of its entries set
		// offsetX.
		this.frames[1][0].frameNames = "r0_010.png,r0_011.png,r0_012.png";
		this.frames[1][0].frameDurations = "500,300,500,300,1000";
		this.frames[1][0].frameIndexes = "0,1,0,1,2";
		// Effect 6 sits at the same 412,554 point and also gets offsetY -12.
		this.frames[1][0].offsetY = -12;

		this.frames[1][1].x = 413;
		this.frames[1][1].y = 567;
		this.frames[1][1].group = 6;
		this.frames[1][1].frameNames = "r0_020.png,r0_021.png";
		this.frames[1][1].frameDurations = "200,200";
		this.frames[1][1].frameIndexes = "0,1";

		this.frames[1][2].x = 412;
		this.frames[1][2].y = 563;
		this.frames[1][2].group = 6;
		this.frames[1][2].frameNames = "r0_030.png,r0_031.png";
		this.frames[1][2].frameDurations = "300,300";
		this.frames[1][2].frameIndexes = "0,1";
		this.frames[1][2].offsetY = -5;

		this.frames[1][3].x = 435;
		this.frames[1][3].y = 553;
		this.frames[1][3].group = 12;
		this.frames[1][3].frameNames = "r0_040.png,r0_041.png";
		this.frames[1][3].frameDurations = "100,100";
		this.frames[1][3].frameIndexes = "0,1";
		this.frames[1][3].offsetY = -18;

		this.frames[1][4].x = 432;
		this.frames[1][4].y = 565;
		this.frames[1][4].group = 6;
		this.frames[1][4].frameNames = "r0_050.png,r0_051.png";
		this.frames[1][4].frameDurations = "300,300";
		this.frames[1][4].frameIndexes = "0,1";

		this.frames[1][5].x = 412;
		// At 587, this is the largest y on seat 1, and the entry sets no offsetY.
		this.frames[1][5].y = 587;
		this.frames[1][5].group = 6;
		this.frames[1][5].frameNames = "r0_060.png,r0_061.png";
		this.frames[1][5].frameDurations = "300,300";
		this.frames[1][5].frameIndexes = "0,1";

		this.frames[1][6].x = 412;
		this.frames[1][6].y = 554;
		this.frames[1][6].group = 10;
		this.frames[1][6].frameNames = "r0_070.png,r0_071.png";
		this.frames[1][6].frameDurations = "200,200";
		this.frames[1][6].frameIndexes = "0,1";
		this.frames[1][6].offsetY = -12;

		this.frames[1][7].x = 423;
		this.frames[1][7].y = 562;
		this.frames[1][7].group = 10;
		this.frames[1][7].frameNames = "r0_080.png,r0_081.png";
		this.frames[1][7].frameDurations = "300,300";
		this.frames[1][7].frameIndexes = "0,1";
		this.frames[1][7].offsetY = -3;

		// ========== frames[2] ==========
		this.frames[2][0].x = 64;
		// Seat 2 x values add up with seat 0's to about 960, for example 895 + 64 = 959 and 900 +
		// 60 = 960. Its y values equal seat 0's.
		this.frames[2][0].y = 446;
		this.frames[2][0].group = 0;
		this.frames[2][0].frameNames = "r0_110.png,r0_111.png,r0_112.png";
		this.frames[2][0].frameDurations = "500,300,500,300,1000";
		this.frames[2][0].frameIndexes = "0,1,0,1,2";

		this.frames[2][1].x = 79;
		this.frames[2][1].y = 446;
		this.frames[2][1].group = 6;
		this.frames[2][1].frameNames = "r0_120.png,r0_121.png";
		this.frames[2][1].frameDurations = "200,200";
		this.frames[2][1].frameIndexes = "0,1";
		// Every seat 2 offsetX is the negation of seat 0's for the same effect: 5 becomes -5 here,
		// and -7 and -10 become 7 and 10 further down.
		this.frames[2][1].offsetX = -5;

		this.frames[2][2].x = 72;
		this.frames[2][2].y = 446;
		this.frames[2][2].group = 6;
		this.frames[2][2].frameNames = "r0_130.png,r0_131.png";
		this.frames[2][2].frameDurations = "300,300";
		this.frames[2][2].frameIndexes = "0,1";
		this.frames[2][2].offsetX = -2;

		this.frames[2][3].x = 97;
		this.frames[2][3].y = 465;
		this.frames[2][3].group = 12;
		this.frames[2][3].frameNames = "r0_140.png,r0_141.png";
		this.frames[2][3].frameDurations = "100,100";
		this.frames[2][3].frameIndexes = "0,1";
		this.frames[2][3].offsetX = -5;

		this.frames[2][4].x = 87;
		this.frames[2][4].y = 449;
		this.frames[2][4].group = 6;
		this.frames[2][4].frameNames = "r0_150.png,r0_151.png";
		this.frames[2][4].frameDurations = "300,300";
		this.frames[2][4].frameIndexes = "0,1";
		this.frames[2][4].offsetX = -3;

		this.frames[2][5].x = 72;
		this.frames[2][5].y = 450;
		this.frames[2][5].group = 6;
		this.frames[2][5].frameNames = "r0_160.png,r0_161.png";
		this.frames[2][5].frameDurations = "300,300";
		this.frames[2][5].frameIndexes = "0,1";
		// Seat 0 uses -7 for this effect, so mirroring gives 7.
		this.frames[2][5].offsetX = 7;

		this.frames[2][6].x = 73;
		this.frames[2][6].y = 446;
		this.frames[2][6].group = 10;
		this.frames[2][6].frameNames = "r0_170.png,r0_171.png";
		this.frames[2][6].frameDurations = "200,200";
		this.frames[2][6].frameIndexes = "0,1";

		this.frames[2][7].x = 60;
		this.frames[2][7].y = 425;
		this.frames[2][7].group = 10;
		this.frames[2][7].frameNames = "r0_180.png,r0_181.png";
		this.frames[2][7].frameDurations = "300,300";
		this.frames[2][7].frameIndexes = "0,1";
		// This is the last entry filled; it mirrors seat 0's -10, and its x of 60 pairs with 900
		// for a sum of 960.
		this.frames[2][7].offsetX = 10;
	}
}
