package app.lobby;

/**
 * 레코드 파서
 */
public class NameRecord extends IntRecord {
  public int    count = 0;
  public String title = "";
  public String detail = "";

  public boolean parse(String raw) {
    String[] tokens = raw.split("\u0001", 5);
    if (tokens.length < 4) return false;
    try {
      value   = Integer.parseInt(tokens[0], 16);
      count   = Integer.parseInt(tokens[1], 16);
      title   = tokens[2];
      detail  = tokens[3];
    } catch (NumberFormatException ex) {
      return false;
    }
    return true;
  }
}
