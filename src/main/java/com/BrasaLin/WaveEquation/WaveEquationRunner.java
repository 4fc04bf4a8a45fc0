/*
 * Builds an output ensemble from the input ensemble and fills it by stepping a wavefield through a
 * 3-D grid. runSimulation sorts the input and copies each trace whose offset is below threshold
 * into two output traces. It then centres a square grid on the receiver position of the last such
 * trace, fills it with 1000/velocity from the shared refraction velocity model and initializes the
 * kernel that modelType selects. Each time step writes grid values at source positions into output
 * samples and then advances that kernel. The input ensemble must hold traces before runSimulation
 * is called, and any exception is handed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;

public class WaveEquationRunner
{
  protected Ensemble sourceEnsemble = new Ensemble();
  protected Ensemble outputEnsemble = new Ensemble();
  protected Ensemble inputEnsemble = new Ensemble();

  protected VelocityGrid grid = new VelocityGrid();

  public DampingKernel dampingKernel = new DampingKernel();
  public ForwardKernel forwardKernel = new ForwardKernel();
  public SmoothingKernel smoothingKernel = new SmoothingKernel();

  /**
   * Offset limit for copying input traces; it also sets the grid half-width, so 1000 / 50 gives 20
   * cells plus padding.
   */
  public double threshold = 1000.0;
  /**
   * Output trace length in time units, turned into a sample count by dividing by the input sample
   * interval.
   */
  public double aperture = 300.0;
  public double cellSize = 50.0;
  /**
   * Requested internal time step; runSimulation clamps and rounds it so that it divides the sample
   * interval evenly, and keeps the adjusted value here.
   */
  public double sampleSpacing = 0.25;
  /**
   * Extra cells added around the grid laterally and above the shallowest elevation; also passed to
   * each kernel's setBoundary.
   */
  public int padding = 10;

  /**
   * Selects the kernel: 0 damping, 1 forward, 2 and 3 smoothing with step modes 0 and 1; any other
   * value initializes and steps nothing.
   */
  public int modelType = 0;

  private static final String[] STRINGS;

  // Decodes the encoded string table
  static
  {
    // Each chunk's characters are XORed with the key combined with a mask that cycles every seven
    // positions, and the character after a chunk gives the next chunk's length. A second pass runs
    // with a different key before the loop stops.
    String[] decoded = new String[19];
    int count = 0;
    String blob = "";
    int blobLength = "".length();
    char chunkLength = '\b';
    int position = -1;
    int key = 85;
    boolean lastBlob = false;
    while (true)
    {
      position++;
      char[] chars = blob.substring(position, Math.min(position + chunkLength, blob.length())).toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
        int mask;
        switch (i % 7)
        {
          case 0:
            mask = 55;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 41;
            break;
          case 3:
            mask = 84;
            break;
          case 4:
            mask = 12;
            break;
          case 5:
            mask = 48;
            break;
          default:
            mask = 7;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((position += chunkLength) < blobLength)
      {
        chunkLength = blob.charAt(position);
        continue;
      }
      if (lastBlob)
        break;
      blob = "";
      blobLength = "".length();
      chunkLength = '\b';
      position = -1;
      key = 54;
      lastBlob = true;
    }
    STRINGS = decoded;
  }

  public WaveEquationRunner()
  {
  }

  public Ensemble getSourceEnsemble()
  {
    return this.sourceEnsemble;
  }

  public Ensemble getOutputEnsemble()
  {
    return this.outputEnsemble;
  }

  public Ensemble getInputEnsemble()
  {
    return this.inputEnsemble;
  }

  public VelocityGrid getGrid()
  {
    return this.grid;
  }

  public void runSimulation()
  {
    String signature = VelocityGrid.getSignature();

    try
    {
      String shotGroup = STRINGS[2];
      String shotName = STRINGS[1];

      // Sorting first means the loop index I, and therefore the shot values written below, follow
      // the sorted order.
      inputEnsemble.sortDouble(0, STRINGS[7], STRINGS[4]);

      outputEnsemble.clearTraces(false);

      // addEntry returns a header slot index, and these indices are what getDouble and putDouble
      // use below.
      int SHOT = outputEnsemble.dictionary().addEntry(shotGroup, shotName, DataType.Double);

      int IAFFSET = inputEnsemble.dictionary().addEntry(STRINGS[7], STRINGS[9], DataType.Double);
      int OAFFSET = outputEnsemble.dictionary().addEntry(STRINGS[7], STRINGS[9], DataType.Double);

      int IRX = inputEnsemble.dictionary().addEntry(STRINGS[16], STRINGS[10], DataType.Double);
      int ORX = outputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[3], DataType.Double);
      int IRY = inputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[0], DataType.Double);
      int ORY = outputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[17], DataType.Double);
      int IRZ = inputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[13], DataType.Double);
      int ORZ = outputEnsemble.dictionary().addEntry(STRINGS[14], STRINGS[5], DataType.Double);

      int ISX = inputEnsemble.dictionary().addEntry(STRINGS[15], STRINGS[3], DataType.Double);
      int OSX = outputEnsemble.dictionary().addEntry(STRINGS[18], STRINGS[3], DataType.Double);
      int ISY = inputEnsemble.dictionary().addEntry(STRINGS[18], STRINGS[17], DataType.Double);
      int OSY = outputEnsemble.dictionary().addEntry(STRINGS[18], STRINGS[17], DataType.Double);
      int ISZ = inputEnsemble.dictionary().addEntry(STRINGS[18], STRINGS[5], DataType.Double);
      int OSZ = outputEnsemble.dictionary().addEntry(STRINGS[18], STRINGS[5], DataType.Double);

      double shot = 0.0;

      float[] inputSamples = new float[2];
      float[] outputSamples = new float[2];
      EnsembleTrace IN_TRACE;
      EnsembleTrace TRACE;
      // Z0 and Z1 start at opposite extremes so the first qualifying trace sets both; if no trace
      // qualifies, Z0 stays at Double.MAX_VALUE.
      double Z0 = Double.MAX_VALUE;
      double Z1 = -Double.MAX_VALUE;
      double SHOT_X = 0.0, SHOT_Y = 0.0, SHOT_Z = 0.0;
      float DELTA_TIME = 4.0f;
      int NSAM = 20;
      for (int I = 0; I < inputEnsemble.traceCount(); I++)
      {
        IN_TRACE = inputEnsemble.trace(I);
        try
        {
          // The buffer is reallocated only when the length changes, so traces of equal length
          // reuse it.
          if (inputSamples.length != IN_TRACE.data().length())
            inputSamples = new float[IN_TRACE.data().length()];
        }
        catch (Exception E1)
        {
          throw E1;
        }

        IN_TRACE.data().copyToArray(inputSamples);
        
        DELTA_TIME = IN_TRACE.data().getSampleInterval();

        // Rounded to the nearest sample: aperture 300 with interval 4 gives (int)(75.5) = 75
        // samples.
        NSAM = (int) (0.5 + aperture / DELTA_TIME);

        if (outputSamples.length != NSAM)
          outputSamples = new float[NSAM];

        // Zeroing first means a short trace is padded: with 75 output samples and a 50-sample
        // input, samples 50 to 74 stay zero, while longer inputs are cut to 75.
        for (int II = 0; II < outputSamples.length; II++)
        {
          try
          {
            outputSamples[II] = 0.0f;
          }
          catch (Exception E1)
          {
            throw E1;
          }
        }

        for (int II = 0; II < Math.min (NSAM, inputSamples.length); II++)
        {
          try
          {
            outputSamples[II] = inputSamples[II];
          }
          catch (Exception E1)
          {
            throw E1;
          }
        }

        if (IN_TRACE.header().getDouble(IAFFSET) < threshold)
        {
          // Each qualifying trace yields two identical output traces, with shot values I - 0.15
          // and I + 0.15, so I = 3 gives 2.85 and 3.15.
          for (int II = 0; II <= 1; II++)
          {
            shot = I - 0.15;

            if (II == 1)
              shot = I + 0.15;

            TRACE = outputEnsemble.addTrace();
            TRACE.data().setSampleInterval(DELTA_TIME);
            TRACE.data().insertArray(outputSamples, NSAM);

            // Overwritten on every qualifying trace, so the grid is centred on the receiver of the
            // last one.
            SHOT_X = IN_TRACE.header().getDouble(IRX);
            SHOT_Y = IN_TRACE.header().getDouble(IRY);
            SHOT_Z = IN_TRACE.header().getDouble(IRZ);
            Z0 = Math.min(Z0, IN_TRACE.header().getDouble(IRZ));
            Z0 = Math.min(Z0, IN_TRACE.header().getDouble(ISZ));
            Z1 = Math.max(Z1, IN_TRACE.header().getDouble(IRZ));
            Z1 = Math.max(Z1, IN_TRACE.header().getDouble(ISZ));

            TRACE.header().putDouble(SHOT, shot);
            
            TRACE.header().putDouble(ORX, IN_TRACE.header().getDouble(IRX));
            TRACE.header().putDouble(ORY, IN_TRACE.header().getDouble(IRY));
            TRACE.header().putDouble(ORZ, IN_TRACE.header().getDouble(IRZ));
            
            TRACE.header().putDouble(OSX, IN_TRACE.header().getDouble(ISX));
            TRACE.header().putDouble(OSY, IN_TRACE.header().getDouble(ISY));
            TRACE.header().putDouble(OSZ, IN_TRACE.header().getDouble(ISZ));
            TRACE.header().putDouble(OAFFSET, IN_TRACE.header().getDouble(IAFFSET));
          }
        }
      }
      // With padding 10, threshold 1000 and cellSize 50, this gives 30 cells each side and NGRID =
      // 61.
      int HALF_GRID_DEPTH = padding + (int) (threshold / cellSize);
      int NGRID = 1 + 2 * HALF_GRID_DEPTH;

      int NDEEP, NDW;
      double ZTOP, ZTHICK;
      float VTOP;

      VelocityModel velocityModel = (VelocityModel) RefractionContext.getInstance().getVelocityModel();

      float[] VELMOD = velocityModel.getModel();

      // The last entry of the model array is taken and used only in the printed summary.
      VTOP = VELMOD[VELMOD.length - 1];
      ZTOP = Z0;
      // The grid top is raised by padding cells above the shallowest elevation, for example Z0 -
      // 500 with the defaults.
      ZTOP -= padding * cellSize;

      ZTHICK = Z1 - ZTOP;

      NDW = padding + (int) (ZTHICK / cellSize);
      NDEEP = NDW;

      System.out.format(STRINGS[12], Z0, Z1, ZTOP, VTOP, NDW);

      // The origin puts the centre point at cell index HALF_GRID_DEPTH on both horizontal axes.
      double X0 = SHOT_X - HALF_GRID_DEPTH * cellSize;
      double Y0 = SHOT_Y - HALF_GRID_DEPTH * cellSize;

      grid.setSize(NGRID, NGRID, NDW);
      grid.setAngle(0.0);
      grid.setCellSize(cellSize);
      grid.setOrigin(X0, Y0, ZTOP);

      float[][][] ENPAGE = grid.getVolume(STRINGS[6]);

      for (int IX = 0; IX < NGRID; IX++)
      {
        for (int IY = 0; IY < NGRID; IY++)
        {
          for (int IZ = 0; IZ < NDEEP; IZ++)
          {
            double XX = X0 + (IX) * cellSize;
            double YY = Y0 + (IY) * cellSize;
            double ZZ = ZTOP + (IZ) * cellSize;

            velocityModel.evaluate(XX, YY, ZZ, true, true);

            double VEL = velocityModel.velocity;

            try
            {
              // The grid stores 1000 / velocity, so a velocity of 2000 becomes 0.5.
              ENPAGE[IX][IY][IZ] = (float) (1000.0 / VEL);
            }
            catch (Exception E1)
            {
              throw E1;
            }
          }
        }
      }

      // The internal step may not exceed the sample interval; it is then rounded so that it
      // divides the interval into whole steps. With an interval of 1 and a spacing of 0.3, NRAT =
      // (int)(3.83) = 3 and the spacing becomes 0.333.
      if ((sampleSpacing > DELTA_TIME))
        sampleSpacing = DELTA_TIME;

      int NRAT = (int) (0.5 + DELTA_TIME / sampleSpacing);

      sampleSpacing = DELTA_TIME / NRAT;

      try
      {
        // Only the kernel matching modelType is initialized, at the last qualifying receiver
        // position; modes 2 and 3 use a boundary factor of 0.006 instead of 0.5.
        if (modelType == 0)
        {
          dampingKernel.initialize(grid, SHOT_X, SHOT_Y, SHOT_Z, sampleSpacing);
          dampingKernel.setBoundary(grid, padding, 0.5);
        }
      }
      catch (Exception E1)
      {
        throw E1;
      }

      try
      {
        if( modelType == 1 )
        {
          forwardKernel.initialize(grid, SHOT_X, SHOT_Y, SHOT_Z, sampleSpacing);
          forwardKernel.setBoundary(grid, padding, 0.5);
        }
      }
      catch (Exception E1)
      {
        throw E1;
      }

      try
      {
        if (modelType == 2)
        {
          smoothingKernel.initialize(grid, SHOT_X, SHOT_Y, SHOT_Z, sampleSpacing);
          smoothingKernel.setBoundary(grid, padding, 0.006);
        }
      }
      catch (Exception E1)
      {
        throw E1;
      }

      try
      {
        if (modelType == 3)
        {
          smoothingKernel.initialize(grid, SHOT_X, SHOT_Y, SHOT_Z, sampleSpacing);
          smoothingKernel.setBoundary(grid, padding, 0.006);
        }
      }
      catch (Exception E1)
      {
        throw E1;
      }

      // NSAM here comes from the last input trace processed, and so does the time step passed to
      // the kernels.
      for (int IT = 0; IT < NSAM; IT++)
      {
        System.out.println(String.format(STRINGS[11], IT, NSAM, DELTA_TIME, sampleSpacing));

        // only every second output trace is sampled at its source position
        for (int I = 1; I < outputEnsemble.traceCount(); I += 2)
        {
          TRACE = outputEnsemble.trace(I);
          double X = TRACE.header().getDouble( OSX );
          double Y = TRACE.header().getDouble( OSY );
          double Z = TRACE.header().getDouble( OSZ );

          try
          {
            grid.setPosition( X, Y, Z, true );

            // The trace is read, one sample is replaced and the trace is written back, so values
            // recorded in earlier steps are kept.
            TRACE.data().copyToArray( outputSamples );
            outputSamples[IT] = grid.getValue( STRINGS[8] );
            TRACE.data().insertArray( outputSamples, outputSamples.length );
          }
          catch (Exception E1)
          {
            throw E1;
          }
        }

        try
        {
          // The sample is recorded before stepping, so sample 0 holds the grid state straight
          // after initialization.
          if (modelType == 0)
            dampingKernel.step(grid, DELTA_TIME);
        }
        catch (Exception E1)
        {
          throw E1;
        }

        try
        {
          if( modelType == 1 )
            forwardKernel.step(grid, DELTA_TIME);
        }
        catch (Exception E1)
        {
          throw E1;
        }

        try
        {
          if (modelType == 2)
            smoothingKernel.step(grid, DELTA_TIME, 0);
        }
        catch (Exception E1)
        {
          throw E1;
        }

        try
        {
          if (modelType == 3)
            smoothingKernel.step(grid, DELTA_TIME, 1);
        }
        catch (Exception E1)
        {
          throw E1;
        }
      }
    }
    catch (Exception e)
    {
      // Exceptions rethrown in the inner blocks end up here, so runSimulation returns normally
      // with whatever output traces were already built.
      ExceptionMonitor.add(e);
    }
  }
}
