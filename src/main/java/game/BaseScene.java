/*
 * Fills in the fields inherited from SoundBank with one fixed sound setup: a single file name,
 * eight groups each built from 0 and null, and a table that pairs numeric ids with sound names.
 * All of the work happens in the constructor, so every instance carries identical data, and the
 * table ends with an entry whose id is 0 and whose name is null.
 */
package game;

/**
 * 麻将音效配置
 * 指定音效文件并登记各音效编号与名称
 */
public class BaseScene extends SoundBank {

	/**
	 * Assigns the inherited fields directly, so SoundBank must expose soundHandle, folder, groups
	 * and entries to this subclass, either as protected or as package-private.
	 */
	public BaseScene() {
		this.soundHandle = 0;
		// The value stored in folder is a single .mp3 file name, not a directory.
		this.folder = "mj.mp3";

		// All eight groups are identical, each built from 0 and null, so no group carries a name
		// of its own.
		this.groups = new SoundBank.SoundGroup[] {
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
			new SoundBank.SoundGroup(0, null),
		};

		// Ids fall into separate ranges: 10003 to 10006 plus 10050, then 10010 to 10016, 10021 to
		// 10024, 10031 to 10046, and 10101 to 10108. A lookup by id minus one base would therefore
		// miss across ranges. Home ids are 10020 + n. Wind suffix ab maps to 10031 + 4*(a-1) +
		// (b-1), for example wind23 = 10031 + 4 + 2 = 10037 and wind44 = 10046.
		this.entries = new SoundBank.SoundEntry[] {
			// 牌操作音效
			new SoundBank.SoundEntry(10003, "cardgetcard"),
			new SoundBank.SoundEntry(10004, "cardputcard"),
			new SoundBank.SoundEntry(10005, "cardsortget"),
			new SoundBank.SoundEntry(10006, "cardsortput"),
			new SoundBank.SoundEntry(10050, "listen"),

			// 游戏结束音效
			new SoundBank.SoundEntry(10010, "gameoverheju"),
			new SoundBank.SoundEntry(10011, "gameoverjiuyaojiuhe"),
			new SoundBank.SoundEntry(10012, "gameoverliuju"),
			new SoundBank.SoundEntry(10013, "gameoversanjiahu"),
			new SoundBank.SoundEntry(10014, "gameoversifenglianda"),
			new SoundBank.SoundEntry(10015, "gameoversiganghe"),
			new SoundBank.SoundEntry(10016, "gameoversilizhi"),

			// 家 1-4
			new SoundBank.SoundEntry(10021, "home1"),
			new SoundBank.SoundEntry(10022, "home2"),
			new SoundBank.SoundEntry(10023, "home3"),
			new SoundBank.SoundEntry(10024, "home4"),

			// 风 11-44
			new SoundBank.SoundEntry(10031, "wind11"),
			new SoundBank.SoundEntry(10032, "wind12"),
			new SoundBank.SoundEntry(10033, "wind13"),
			new SoundBank.SoundEntry(10034, "wind14"),
			new SoundBank.SoundEntry(10035, "wind21"),
			new SoundBank.SoundEntry(10036, "wind22"),
			new SoundBank.SoundEntry(10037, "wind23"),
			new SoundBank.SoundEntry(10038, "wind24"),
			new SoundBank.SoundEntry(10039, "wind31"),
			new SoundBank.SoundEntry(10040, "wind32"),
			new SoundBank.SoundEntry(10041, "wind33"),
			new SoundBank.SoundEntry(10042, "wind34"),
			new SoundBank.SoundEntry(10043, "wind41"),
			new SoundBank.SoundEntry(10044, "wind42"),
			new SoundBank.SoundEntry(10045, "wind43"),
			new SoundBank.SoundEntry(10046, "wind44"),

			// 语音提示
			new SoundBank.SoundEntry(10101, "saydice"),
			new SoundBank.SoundEntry(10102, "saykickout"),
			new SoundBank.SoundEntry(10103, "saylianzhuang"),
			new SoundBank.SoundEntry(10104, "saymopai"),
			new SoundBank.SoundEntry(10105, "saymovehome"),
			new SoundBank.SoundEntry(10106, "sayselect"),
			new SoundBank.SoundEntry(10107, "sayuserexit"),
			new SoundBank.SoundEntry(10108, "sayuserjoin"),

			// 结束标记
			new SoundBank.SoundEntry(0, null)
		};
	}
}
