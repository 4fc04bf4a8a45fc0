/*
 * Smooths a 2D float grid in place with a box mean over a square neighbourhood. It reuses one
 * buffer between calls.
 */
package com.SoldeBex.Math;

public class GridSmoother
{
  /**
   * Holds a copy of the unsmoothed grid. It is reused while the shape stays the same, so the
   * smoother is not meant for concurrent calls.
   */
  protected float[][] buffer = new float[3][3];

  /**
   * Replaces every cell with the mean of the cells within the given radius
   * (clipped at the grid edges).
   */
  public void smooth(float[][] grid, int radius) {
    try
    {
      int rows = grid.length;
      int cols = grid[0].length;

      // Only grid[0] sets the column count, so every row is expected to have the same length.
      boolean reallocate = !(rows == this.buffer.length && cols == this.buffer[0].length);
      if (reallocate) {
        this.buffer = new float[rows][cols];
      }

      // Averages read from this copy, so cells already updated in this pass do not affect later
      // ones.
      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          this.buffer[row][col] = grid[row][col];
        }
      }

      for (int row = 0; row < rows; row++) {
        for (int col = 0; col < cols; col++) {
          int minr = Math.max(row - radius, 0);
          int maxr = Math.min(row + radius, rows - 1);
          int minc = Math.max(col - radius, 0);
          int maxc = Math.min(col + radius, cols - 1);

          float sum = 0.0F;
          int cnt = 0;
          for (int rr = minr; rr <= maxr; rr++) {
            for (int cc = minc; cc <= maxc; cc++) {
              sum += this.buffer[rr][cc];
              cnt++;
            }
          }
          // cnt shrinks at edges: with radius 1, a corner averages 4 cells and an interior cell
          // averages 9.
          grid[row][col] = (sum / cnt);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
