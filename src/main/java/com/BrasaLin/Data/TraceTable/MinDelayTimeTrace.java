/*
 * Computes, for one trace row, the earliest of three arrival times and writes it as a float into a
 * table column. One is a direct path at velocities[0]; the other two are paths at velocities[1]
 * and velocities[2], each with two delay terms added. On the first call it resolves the column
 * index and builds a two-layer DelayTimeBuffer from velocities and intercepts. Later calls reuse
 * that buffer and change only thicknesses[0] for each trace. Each failure is recorded in
 * ExceptionMonitor and then rethrown.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeBuffer;

public class MinDelayTimeTrace extends TraceTableBase
{
  public double velocities[] = new double[10];   // velocity for each layer
  public double intercepts[] = new double[10];
  public double delays[]     = new double[10];

  public boolean enabled = false;
  
  protected DelayTimeBuffer delayTime;
  /**
   * Any negative value means unresolved, so the first processTraces call looks up columnName.
   */
  protected int columnIndex = -9999;

  private static final String columnName;

  // decoded once at class load
  static
  {
    char[] chars = "".toCharArray();

    for (int i = 0; i < chars.length; i++) {
      int mask;

      switch (i % 7) {
        case 0:  mask = 16; break;
        case 1:  mask = 76; break;
        case 2:  mask = 32; break;
        case 3:  mask = 87; break;
        case 4:  mask = 32; break;
        case 5:  mask = 60; break;
        default: mask = 46; break;
      }

      chars[i] = (char)(chars[i] ^ (17 ^ mask));
    }

    columnName = new String(chars).intern();
  }

  @Override
  public void prepare() throws Exception
  {
  }

  @Override
  public void processTraces() throws Exception
  {
    try {
      if (columnIndex < 0) {
        columnIndex = table.column_indexOfColumn(columnName);
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }

    try {
      // Built once, so velocities and intercepts must be set before the first processTraces call.
      if (delayTime == null) {
        delayTime = new DelayTimeBuffer();

        delayTime.layerCount = 2;
        delayTime.thicknesses[1] = intercepts[1] - intercepts[2];
        delayTime.velocities[0]  = velocities[0];
        delayTime.velocities[1]  = velocities[1];
        delayTime.velocities[2]  = velocities[2];

        delays[1] = delayTime.delayAt(1);
        delays[2] = delayTime.delayAt(2);
      }
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }

    float time = 0.0f;

    try {
      double avgDepth1;
      double avgDepth2;
      double delay1;
      double delay2;
      double delay3;
      double delay4;
      double time0;
      double time1;
      double time2;
      
      avgDepth1 = sourceX - receiverX;
      // thicknesses[0] is set once from sourceX - receiverX and again from offset, giving one pair
      // of delays per end.
      delayTime.thicknesses[0] = avgDepth1 - intercepts[1];
      delay1 = delayTime.delayAt(1);
      delay2 = delayTime.delayAt(2);

      avgDepth2 = offset;
      delayTime.thicknesses[0] = avgDepth2 - intercepts[1];
      delay3 = delayTime.delayAt(1);
      delay4 = delayTime.delayAt(2);

      // For example, distance 500 at velocity 2000 gives 1000 * 500 / 2000 = 250.
      time0 = 1000.0 * distance / velocities[0];
      time1 = 1000.0 * distance / velocities[1] + delay1 + delay3;
      time2 = 1000.0 * distance / velocities[2] + delay2 + delay4;

      // With time0 250, time1 200 and time2 220, the value 200 is written.
      time = (float)Math.min(time0, Math.min(time1, time2));

      table.putFloat(row, columnIndex, time);
    } catch (Exception e1) {
      ExceptionMonitor.add(e1);
      throw e1;
    }
  }
}
