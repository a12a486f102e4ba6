package app.lobby;

/**
 * Tracks a sequence counter and creation time, stamped at construction.
 */
public class Session {

  public int sequence = 0;

  // 생성 시각 (ms)
  public long createdAt = 0L;

  public Session() {
    this.createdAt = System.currentTimeMillis();
  }
}
