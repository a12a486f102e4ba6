package app.lobby;

/**
 * 레코드 파서
 */
public class SlotRecord extends IntRecord {
  public long createdAt = 0L;
  public long updatedAt = 0L;
  public int  level = 0;
  public int  score = 0;
  public long goldAmount = 0L;
  public long expiresAt = 0L;
  public byte flags = 0;
  public long lastSeen = 0L;
  public String label = "";

  /**
   * 16진수로 인코딩된 필드를 파싱한다.
   * 구분자: \x01, 마지막 필드는 문자열 그대로 사용
   */
  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 11);
    if (tokens.length < 10) return false;
    try {
      value      = Integer.parseInt(tokens[0], 16);
      createdAt  = Long.parseLong(tokens[1], 16);
      updatedAt  = Long.parseLong(tokens[2], 16);
      level      = Integer.parseInt(tokens[3], 16);
      score      = Integer.parseInt(tokens[4], 16);
      goldAmount = Long.parseLong(tokens[5], 16);
      expiresAt  = Long.parseLong(tokens[6], 16);
      flags      = (byte) Integer.parseInt(tokens[7], 16);
      lastSeen   = Long.parseLong(tokens[8], 16);
      label      = tokens[9];
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
