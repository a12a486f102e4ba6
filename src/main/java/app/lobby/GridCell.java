/*
 * Holds a mutable column and row pair, defaulting to zero.
 */
package app.lobby;

public class GridCell {
  public int col;     // 열 인덱스
  public int row;     // 행 인덱스

  public GridCell() {
    col = 0;
    row = 0;
  }

  public GridCell(int col, int row) {
    this.col = col;
    this.row = row;
  }
}
