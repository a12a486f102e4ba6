package app.lobby;

/**
 * 레코드 파서
 */
public class RangeRecord extends IntRecord {

  public long length;

  public int index;

  public long offset;

  /**
   * 메시지를 파싱한다.
   * 구분자: \x01, 인코딩: 16진수
   *
   * @param raw 원본 메시지 문자열.
   * @return 파싱 성공 여부 (구조 오류 시 false).
   */
  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 5);
    if (tokens.length < 4) return false;
    try {
      value  = Integer.parseInt(tokens[0], 16);
      index  = Integer.parseInt(tokens[1], 16);
      offset = Long.parseLong(tokens[2], 16);
      length = Long.parseLong(tokens[3], 16);
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
