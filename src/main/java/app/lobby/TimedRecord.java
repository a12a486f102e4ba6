package app.lobby;

/**
 * 시각 기반 레코드 파서
 */
public class TimedRecord extends IntRecord {
  public long timestamp = 0L;   // 기준 시각

  /**
   * 16진수로 인코딩된 필드를 파싱한다.
   * 구분자: \x01
   */
  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 2);
    if (tokens.length < 2) return false;
    try {
      value      = Integer.parseInt(tokens[0], 16);
      timestamp  = Long.parseLong(tokens[1], 16);
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
