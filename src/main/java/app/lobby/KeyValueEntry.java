package app.lobby;

/**
 * Holds a string key and value, both starting empty, with version zero.
 */
public class KeyValueEntry {
  public String key = "";
  public String value = "";
  public int    version = 0;
}
