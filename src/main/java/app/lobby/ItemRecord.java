package app.lobby;

/**
 * 레코드 파서
 */
public class ItemRecord extends IntRecord {
  public long cost;
  public String title;
  public String description;
  public long serial;
  public byte category;
  public byte rarity;
  public byte quality;
  public byte state;
  public int level;
  public long expiry;

  /**
   * 16진수로 인코딩된 필드를 파싱한다.
   * 구분자: \x01, 마지막 두 필드는 문자열 그대로 사용
   */
  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 12);
    if (tokens.length < 11) return false;
    try {
      value       = Integer.parseInt(tokens[0], 16);
      serial      = Long.parseLong(tokens[1], 16);
      category = Byte.parseByte(tokens[2], 16);
      level       = Integer.parseInt(tokens[3], 16);
      expiry      = Long.parseLong(tokens[4], 16);
      cost        = Long.parseLong(tokens[5], 16);
      rarity   = Byte.parseByte(tokens[6], 16);
      quality   = Byte.parseByte(tokens[7], 16);
      state        = Byte.parseByte(tokens[8], 16);
      title        = tokens[9];
      description      = tokens[10];
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
