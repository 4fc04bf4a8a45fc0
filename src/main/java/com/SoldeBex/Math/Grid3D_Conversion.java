/*
 * Converts between world X/Y positions and a rotated, binned inline/crossline grid, and tracks the
 * grid range that a set of points covers. The public parameter fields describe the grid: origin,
 * the numbers at the origin, increments, bin sizes and an angle in radians. computeInternals turns
 * them into clamped values, cosine/sine and reciprocals, so it must run after any parameter field
 * is assigned directly. Conversions return nothing; they write into public scratch fields such as
 * inline, crossline, worldX and localInline, which the caller reads straight after the call, so
 * one instance cannot serve two conversions at once. The range finder is used by calling
 * prepareRangeFinder and then addToRangeFinder for each point.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class Grid3D_Conversion implements Serializable
{
  /**
   * World position of bin (0,0); all local coordinates are measured from here.
   */
  public double originX = 0.0D;
  public double originY = 0.0D;

  /**
   * Line numbers given to the bin at the origin; index 0 maps to these numbers.
   */
  public int inlineAtOrigin = 0;
  public int crosslineAtOrigin = 0;

  /**
   * Step in line number between adjacent bins; computeInternals raises values below 1 to 1.
   */
  public int inlineIncrement = 1;
  public int crosslineIncrement = 1;

  /**
   * Bin widths in world units along each grid axis; computeInternals raises values below 10 to 10.
   */
  public double inlineBinSize = 25.0D;
  public double crosslineBinSize = 25.0D;

  /**
   * Rotation in radians of the inline axis from the world X axis; the inline axis points along
   * (cos, sin) and the crossline axis along (-sin, cos).
   */
  public double inlineAngle = 0.0D;

  public double inlineAngle() { return this.inlineAngle;
  }

  /**
   * The angle feeds the cached cosine and sine, so they are recomputed, and that also resets the
   * range finder.
   */
  public void setInlineAngle(double a)
  {
    this.inlineAngle = a;
    computeInternals(true);
  }

  /**
   * inlineAtOrigin is read directly by every conversion and has no derived values, so it needs no
   * computeInternals call.
   */
  public void setInlineAtOrigin(int n) {
    this.inlineAtOrigin = n;
  }

  public int inlineAtOrigin() { return this.inlineAtOrigin;
  }

  public void setCrosslineAtOrigin(int n)
  {
    this.crosslineAtOrigin = n;
  }

  public int crosslineAtOrigin() { return this.crosslineAtOrigin;
  }

  public int crosslineIncrement() {
    return this.crosslineIncrement; } 
  public int inlineIncrement() { return this.inlineIncrement;
  }

  /**
   * Gives a range starting at 0: 300 inlines gives min 0 and max 299, and 0 gives max -1, which
   * numInline() reports as 0.
   */
  public void setBinCounts(int numInlines, int numCrosslines)
  {
    this.minInline = (this.minCrossline = 0);
    this.numInline = numInlines;
    this.numCrossline = numCrosslines;
    this.maxInline = (this.minInline + this.numInline - 1);
    this.maxCrossline = (this.minCrossline + this.numCrossline - 1);
  }

  public int inlineMin() {
    return this.minInline; } 
  public int inlineMax() { return this.maxInline;
  }

  public int crosslineMin()
  {
    return this.minCrossline;
  }
  public int crosslineMax() { return this.maxCrossline;
  }

  /**
   * Cached by computeInternals from inlineAngle; stale until it runs.
   */
  protected double cosAngle = 0.0D;
  protected double sinAngle = 0.0D;

  /**
   * Reciprocals that let the conversions multiply instead of divide, kept in step by
   * computeInternals.
   */
  protected double invInlineIncrement = 1.0D;
  protected double invCrosslineIncrement = 1.0D;

  protected double invInlineBinSize = 1.0D;
  protected double invCrosslineBinSize = 1.0D;

  /**
   * Range of line numbers covered so far; prepareRangeFinder inverts it (min above max) so that
   * the first point added sets both ends.
   */
  protected int minInline;
  protected int maxInline;
  protected int numInline;

  protected int minCrossline;
  protected int maxCrossline;
  protected int numCrossline;

  /**
   * Smallest local coordinates seen by the range finder, and the world position of the corner they
   * make together; the two minimums may come from different points.
   */
  public double minLocalInline;
  public double minLocalCrossline;
  public double minCornerY;
  public double minCornerX;

  public static final String GRID_KEY;

  public static final String KEY_ORIGIN_X;

  public static final String KEY_ORIGIN_Y;

  public static final String KEY_INLINE_AT_ORIGIN;

  public static final String KEY_CROSSLINE_AT_ORIGIN;

  public static final String KEY_INLINE_INCREMENT;

  public static final String KEY_CROSSLINE_INCREMENT;

  public static final String KEY_INLINE_BIN_SIZE;

  public static final String KEY_CROSSLINE_BIN_SIZE;

  public static final String KEY_INLINE_ANGLE;

  /**
   * Scratch results of the last conversion, overwritten by every call to setWorldLocation,
   * setInlineCrossline or the range finder.
   */
  public double worldX;
  public double worldY;

  public double localInline;
  public double localCrossline;

  /**
   * Bin counts from the origin, which may be negative for points behind the origin.
   */
  public int inlineIndex;
  public int crosslineIndex;

  public int inline;
  public int crossline;

  /**
   * Line number minus the current range minimum, zero at the lowest line; computed only by
   * setWorldLocation.
   */
  public int inlineOffset;
  public int crosslineOffset;

  private static String context;
  private static final String[] strings;

  /**
   * Builds the shared string table once and copies its entries into the key constants.
   */
  static
  {
    setContext("");
    String[] decoded = new String[21];
    int count = 0;
    count = decode("", 15, 8, decoded, count);
    count = decode("", 13, 116, decoded, count);
    strings = decoded;
    KEY_CROSSLINE_INCREMENT = strings[3];
    GRID_KEY = strings[11];
    KEY_INLINE_AT_ORIGIN = strings[20];
    KEY_ORIGIN_X = strings[18];
    KEY_CROSSLINE_BIN_SIZE = strings[15];
    KEY_ORIGIN_Y = strings[7];
    KEY_INLINE_INCREMENT = strings[13];
    KEY_CROSSLINE_AT_ORIGIN = strings[10];
    KEY_INLINE_BIN_SIZE = strings[5];
    KEY_INLINE_ANGLE = strings[14];
  }

  /**
   * Splits a packed string into segments (each following segment length is stored
   * in the char after the previous segment) and unmasks every segment with the key.
   */
  private static int decode(String packed, int firstLength, int key, String[] out, int count)
  {
    int length = packed.length();
    int segmentLength = firstLength;
    int pos = 0;
    while (true) {
      char[] chars = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
      for (int n = 0; n < chars.length; n++) {
        int mask;
        // The mask cycles with period 7 over the position within a segment and is combined with
        // the key by XOR, so running the same call again restores the input.
        switch (n % 7) {
          case 0:
            mask = 40;
            break;
          case 1:
            mask = 63;
            break;
          case 2:
            mask = 24;
            break;
          case 3:
            mask = 118;
            break;
          case 4:
            mask = 109;
            break;
          case 5:
            mask = 107;
            break;
          default:
            mask = 6;
            break;
        }
        chars[n] = (char) (chars[n] ^ (key ^ mask));
      }
      // Interning lets equal table entries share one String instance.
      out[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos >= length) return count;
      segmentLength = packed.charAt(pos);
      pos++;
    }
  }

  /**
   * Sets each minimum to the largest value and each maximum to the smallest, so numInline() and
   * numCrossline() return 0 until a point is added; minCornerX/Y are not reset.
   */
  public void prepareRangeFinder() {
    this.minLocalInline = (this.minLocalCrossline = 1.7976931348623157E+308D);
    this.minCrossline = 2147483647;
    this.maxCrossline = -2147483648;
    this.minInline = 2147483647;
    this.maxInline = -2147483648;
  }

  /**
   * Converts the point through setWorldLocation, then widens the ranges with the resulting line
   * numbers and local coordinates.
   */
  public void addToRangeFinder(double x, double y)
  {
    setWorldLocation(x, y);
    this.minInline = Math.min(this.minInline, this.inline);
    this.maxInline = Math.max(this.maxInline, this.inline);

    this.minCrossline = Math.min(this.minCrossline, this.crossline);
    this.maxCrossline = Math.max(this.maxCrossline, this.crossline);

    this.minLocalInline = Math.min(this.minLocalInline, this.localInline);
    this.minLocalCrossline = Math.min(this.minLocalCrossline, this.localCrossline);

    // Rotates the minimum local corner back to world coordinates with the same formula as
    // getWorldX/getWorldY.
    this.minCornerX = (this.originX + this.cosAngle * this.minLocalInline - this.sinAngle * this.minLocalCrossline);
    this.minCornerY = (this.originY + this.cosAngle * this.minLocalCrossline + this.sinAngle * this.minLocalInline);
  }

  /**
   * Adds the four corners of a square of half-width radius aligned with the world axes. With a
   * rotated grid this square is not aligned with the bins, so the range may overreach slightly.
   */
  public void addToRangeFinder(double x, double y, double radius) {
    addToRangeFinder(x - radius, y - radius);
    addToRangeFinder(x - radius, y + radius);

    addToRangeFinder(x + radius, y - radius);
    addToRangeFinder(x + radius, y + radius);
  }

  /**
   * Derived from the tracked min and max, unlike getNumInline, which returns the count stored by
   * setBinCounts.
   */
  public int numInline()
  {
    if (this.maxInline < this.minInline) return 0;
    return this.maxInline - this.minInline + 1;
  }

  public int numCrossline() {
    if (this.maxCrossline < this.minCrossline) return 0;
    return this.maxCrossline - this.minCrossline + 1;
  }

  /**
   * Default grid: origin (0,0), both numbers 0 at the origin, increment 1, 25-unit bins, no
   * rotation.
   */
  public Grid3D_Conversion() {
    computeInternals(true);
    prepareRangeFinder();
  }

  public Grid3D_Conversion(double originX, double originY, int inlineAtOrigin, int crosslineAtOrigin, int inlineIncrement, int crosslineIncrement, double inlineBinSize, double crosslineBinSize, double inlineAngle)
  {
    this.originX = originX;
    this.originY = originY;
    this.inlineAtOrigin = inlineAtOrigin;
    this.crosslineAtOrigin = crosslineAtOrigin;
    this.inlineIncrement = inlineIncrement;
    this.crosslineIncrement = crosslineIncrement;
    this.inlineBinSize = inlineBinSize;
    this.crosslineBinSize = crosslineBinSize;
    this.inlineAngle = inlineAngle;
    computeInternals(true);
    prepareRangeFinder();
  }

  @Override
  public Grid3D_Conversion clone() {
    Grid3D_Conversion copy = new Grid3D_Conversion();
    copy.originX = this.originX;
    copy.originY = this.originY;
    copy.inlineAtOrigin = this.inlineAtOrigin;
    copy.crosslineAtOrigin = this.crosslineAtOrigin;
    copy.inlineIncrement = this.inlineIncrement;
    copy.crosslineIncrement = this.crosslineIncrement;
    copy.inlineBinSize = this.inlineBinSize;
    copy.crosslineBinSize = this.crosslineBinSize;
    copy.inlineAngle = this.inlineAngle;
    // computeInternals(true) resets the copy's range, so the source range is copied only after it.
    // Scratch conversion fields are not copied.
    copy.computeInternals(true);
    copy.minInline = this.minInline; copy.maxInline = this.maxInline; copy.numInline = this.numInline;
    copy.minCrossline = this.minCrossline; copy.maxCrossline = this.maxCrossline; copy.numCrossline = this.numCrossline;
    copy.minLocalInline = this.minLocalInline; copy.minLocalCrossline = this.minLocalCrossline;
    copy.minCornerX = this.minCornerX; copy.minCornerY = this.minCornerY;
    return copy;
  }

  public void setBinSize(double inlineBinSize, double crosslineBinSize) {
    this.inlineBinSize = inlineBinSize;
    this.crosslineBinSize = crosslineBinSize;
    computeInternals(true);
  }

  public double crosslineBinSize()
  {
    return this.crosslineBinSize; } 
  public double inlineBinSize() { return this.inlineBinSize;
  }

  public void setOrigin(double originX, double originY) {
    this.originX = originX; this.originY = originY;
    computeInternals(true);
  }

  public double originX() { return this.originX;
  }

  public double originY()
  {
    return this.originY;
  }

  /**
   * Reads the binary layout written by save(RandomAccessFile): magic number, version, four ints,
   * then five doubles, in this order. Any failure is recorded with ExceptionMonitor and rethrown.
   * The range is reset afterwards.
   */
  public void read(RandomAccessFile fp) throws Exception
  {
    try {
      int magicNumber = fp.readInt();
      if (1000923 != magicNumber) throw new Exception(strings[16]);
      int version = fp.readInt();
      if (version == 1000) {
        // Field order must match save: origin numbers, then increments, origin, bin sizes and
        // angle.
        this.inlineAtOrigin = fp.readInt();
        this.crosslineAtOrigin = fp.readInt();

        this.inlineIncrement = fp.readInt();
        this.crosslineIncrement = fp.readInt();

        this.originX = fp.readDouble();
        this.originY = fp.readDouble();

        this.inlineBinSize = fp.readDouble();
        this.crosslineBinSize = fp.readDouble();

        this.inlineAngle = fp.readDouble();
        computeInternals(true); return;
      }
      throw new Exception(strings[6]);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  /**
   * Writes the layout that read(RandomAccessFile) expects. Errors are only recorded with
   * ExceptionMonitor and not thrown, so a partial write can go unnoticed by the caller.
   */
  public void save(RandomAccessFile fp) {
    try {
      int magicNumber = 1000923;
      int version = 1000;

      fp.writeInt(magicNumber);
      fp.writeInt(version);
      if (version == 1000) {
        fp.writeInt(this.inlineAtOrigin);
        fp.writeInt(this.crosslineAtOrigin);
        fp.writeInt(this.inlineIncrement);
        fp.writeInt(this.crosslineIncrement);

        fp.writeDouble(this.originX);
        fp.writeDouble(this.originY);
        fp.writeDouble(this.inlineBinSize);
        fp.writeDouble(this.crosslineBinSize);
        fp.writeDouble(this.inlineAngle);
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Stores the nine parameters in a ParameterTree file. Failures are recorded, not thrown.
   */
  public void save(String file)
  {
    try {
      ParameterTree tree = new ParameterTree();
      tree.int_put(strings[8], this.inlineAtOrigin);
      tree.int_put(strings[0], this.crosslineAtOrigin);

      tree.int_put(strings[4], this.inlineIncrement);
      tree.int_put(strings[2], this.crosslineIncrement);

      tree.double_put(strings[17], this.originX);
      tree.double_put(strings[1], this.originY);

      tree.double_put(strings[12], this.inlineBinSize);
      tree.double_put(strings[19], this.crosslineBinSize);

      tree.double_put(strings[9], this.inlineAngle);

      tree.save(file);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * A key missing from the file yields 0. computeInternals then clamps this, so increments become
   * 1 and bin sizes become 10, while origin and angle stay 0.
   */
  public void read(String file)
  {
    try {
      ParameterTree tree = new ParameterTree();
      tree.read(file);

      this.inlineAtOrigin = tree.int_get(KEY_INLINE_AT_ORIGIN, 0);
      this.crosslineAtOrigin = tree.int_get(KEY_CROSSLINE_AT_ORIGIN, 0);

      this.inlineIncrement = tree.int_get(KEY_INLINE_INCREMENT, 0);
      this.crosslineIncrement = tree.int_get(KEY_CROSSLINE_INCREMENT, 0);

      this.originX = tree.double_get(KEY_ORIGIN_X, 0.0D);
      this.originY = tree.double_get(KEY_ORIGIN_Y, 0.0D);

      this.inlineBinSize = tree.double_get(KEY_INLINE_BIN_SIZE, 0.0D);
      this.crosslineBinSize = tree.double_get(KEY_CROSSLINE_BIN_SIZE, 0.0D);

      this.inlineAngle = tree.double_get(KEY_INLINE_ANGLE, 0.0D);

      computeInternals(true);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Ranges kept: increments at least 1, so no division by zero, and bin sizes at least 10. Passing
   * reset true also clears the range finder.
   */
  public void computeInternals(boolean reset)
  {
    try {
      this.inlineIncrement = Math.max(this.inlineIncrement, 1);
      this.invInlineIncrement = (1.0D / this.inlineIncrement);

      this.crosslineIncrement = Math.max(this.crosslineIncrement, 1);
      this.invCrosslineIncrement = (1.0D / this.crosslineIncrement);

      this.cosAngle = Math.cos(this.inlineAngle);
      this.sinAngle = Math.sin(this.inlineAngle);

      this.inlineBinSize = Math.max(10.0D, this.inlineBinSize);
      this.crosslineBinSize = Math.max(10.0D, this.crosslineBinSize);

      this.invInlineBinSize = (1.0D / this.inlineBinSize);
      this.invCrosslineBinSize = (1.0D / this.crosslineBinSize);

      if (reset) prepareRangeFinder();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void setWorldLocation(double worldX, double worldY)
  {
    try {
      this.worldX = worldX; this.worldY = worldY;

      double dx = worldX - this.originX;
      double dy = worldY - this.originY;
      // Rotates the offset from the origin by -angle into grid axes. Example: angle 0, origin
      // (0,0), point (60,30) gives localInline 60 and localCrossline 30.
      this.localCrossline = (this.cosAngle * dy - this.sinAngle * dx);
      this.localInline = (this.cosAngle * dx + this.sinAngle * dy);

      // Rounds to the nearest bin centre. Continuing the example with 25-unit bins: 60/25 = 2.4
      // rounds to 2 and 30/25 = 1.2 rounds to 1.
      this.inlineIndex = ((int)Math.round(this.localInline * this.invInlineBinSize));
      this.crosslineIndex = ((int)Math.round(this.localCrossline * this.invCrosslineBinSize));

      // With 100 and 200 at the origin and increment 1, the example gives inline 102 and crossline
      // 201.
      this.inline = (this.inlineAtOrigin + this.inlineIncrement * this.inlineIndex);
      this.crossline = (this.crosslineAtOrigin + this.crosslineIncrement * this.crosslineIndex);

      // Relative to the range currently in place, so it is only meaningful after the range has
      // been set.
      this.inlineOffset = (this.inline - this.minInline);
      this.crosslineOffset = (this.crossline - this.minCrossline);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Inverse of setWorldLocation: it finds the world position of a bin centre, with results left in
   * the scratch fields.
   */
  public void setInlineCrossline(int inline, int crossline) {
    try {
      this.inline = inline; this.crossline = crossline;

      // Integer division truncates toward zero, so an off-step number snaps toward the origin:
      // inline 105 with origin 100 and increment 2 gives index 2. The given number is still kept
      // in inline.
      this.inlineIndex = ((this.inline - this.inlineAtOrigin) / this.inlineIncrement);
      this.crosslineIndex = ((this.crossline - this.crosslineAtOrigin) / this.crosslineIncrement);

      // Multiplies by the bin size rather than its reciprocal, so no computeInternals call is
      // needed for this step.
      this.localInline = (this.inlineIndex * this.inlineBinSize);
      this.localCrossline = (this.crosslineIndex * this.crosslineBinSize);

      this.worldX = (this.originX + this.localInline * this.cosAngle - this.localCrossline * this.sinAngle);
      this.worldY = (this.originY + this.localInline * this.sinAngle + this.localCrossline * this.cosAngle);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Accepts fractional line numbers and does no rounding, so positions between bin centres are
   * interpolated. It overwrites localInline and localCrossline as a side effect.
   */
  public double getWorldY(double inline, double crossline) {
    try {
      // Example: inline 101.5, 100 at the origin, increment 1 and 25-unit bins gives localInline
      // 37.5.
      this.localInline = ((inline - this.inlineAtOrigin) * this.invInlineIncrement * this.inlineBinSize);
      this.localCrossline = ((crossline - this.crosslineAtOrigin) * this.invCrosslineIncrement * this.crosslineBinSize);
      return this.originY + this.cosAngle * this.localCrossline + this.sinAngle * this.localInline;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return 0.0D;
    }
  }

  public double getWorldX(double inline, double crossline) {
    try {
      this.localInline = ((inline - this.inlineAtOrigin) * this.invInlineIncrement * this.inlineBinSize);
      this.localCrossline = ((crossline - this.crosslineAtOrigin) * this.invCrosslineIncrement * this.crosslineBinSize);

      return this.originX + this.cosAngle * this.localInline - this.sinAngle * this.localCrossline;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return 0.0D;
    }
  }

  public int getMinInline()
  {
    return this.minInline; } 
  public int getMinCrossline() { return this.minCrossline;
  }

  public int getMaxInline()
  {
    return this.maxInline; } 
  public int getMaxCrossline() { return this.maxCrossline;
  }

  public int getCrosslineIncrement()
  {
    return this.crosslineIncrement; } 
  public int getInlineIncrement() { return this.inlineIncrement;
  }

  /**
   * Returns the count stored by setBinCounts, which the range finder does not update.
   */
  public int getNumInline()
  {
    return this.numInline; } 
  public int getNumCrossline() { return this.numCrossline;
  }

  /**
   * Restarts the range and adds a square of the given radius around each point. An empty list
   * leaves the inverted range, so numInline() returns 0.
   */
  public void setGridRangeFromPoints(List<Point2D.Double> points3D, double radius) throws Exception
  {
    int sz = points3D.size();
    prepareRangeFinder();
    for (int i = 0; i < sz; i++) {
      Point2D.Double p = points3D.get(i);
      addToRangeFinder(p.x, p.y, radius);
    }
  }

  /**
   * A shared static value, not tied to any grid instance.
   */
  public static void setContext(String value) {
    context = value;
  }

  public static String getContext() {
    return context;
  }
}
