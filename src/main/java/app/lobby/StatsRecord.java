package app.lobby;

/**
 * 레코드 파서
 */
public class StatsRecord extends IntRecord {

  public int slot = 0;

  public long startTime = 0L;

  public long endTime = 0L;

  public byte kind = 0;

  public byte priority = 0;

  public byte rank = 0;

  public int amount = 0;

  public byte mode = 0;

  public byte status = 0;

  public byte tier = 0;

  /**
   * 지정된 레코드 문자열을 파싱한다.
   * 구분자: \x01, 인코딩: 16진수
   *
   * @return 파싱 성공 여부.
   */
  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 12);
    if (tokens.length < 11) return false;
    try {
      value     = Integer.parseInt(tokens[0], 16);
      slot      = Integer.parseInt(tokens[1], 16);
      startTime = Long.parseLong(tokens[2], 16);
      endTime   = Long.parseLong(tokens[3], 16);
      kind      = Byte.parseByte(tokens[4], 16);
      priority  = Byte.parseByte(tokens[5], 16);
      rank      = Byte.parseByte(tokens[6], 16);
      amount    = Integer.parseInt(tokens[7], 16);
      mode      = Byte.parseByte(tokens[8], 16);
      status    = Byte.parseByte(tokens[9], 16);
      tier      = Byte.parseByte(tokens[10], 16);
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
