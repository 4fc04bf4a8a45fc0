/*
 * Holds the Segy import wizard's state. This covers file paths, the Segy_Dictionary the file page
 * edits, and enable flags paired with values for offset, step, buffer, time and depth options. The
 * constructor sets defaults, saveSettings writes a subset to a ParameterTree, and loadSettings
 * reads them back with its own fallbacks. Both report failures to ExceptionMonitor instead of
 * throwing. A static mode, set to 0 during class initialization, drives modeCode and decides
 * whether the constructor initializes RefractionContext. The tree keys come from a string table
 * decoded when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;

//##############################################################################################################################
//### SegyWizard Settings
//##############################################################################################################################

public class SegyWizardSettings
{
  //==========================================================================
  // Item settings
  //==========================================================================

  public static class SettingsItem
  {
    /**
     * A plain value holder with public fields and no behaviour; every number starts at 1 and every
     * name empty.
     */
    public int firstValue     = 1;
    public int secondValue    = 1;
    public int thirdValue     = 1;
    public int fourthValue    = 1;
    public String firstName   = "";
    public String secondName  = "";
    public String thirdName   = "";
  }

  //==========================================================================
  // Exported properties
  //==========================================================================

  public ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();

  /**
   * Not set by the constructor, so it stays null until loadSettings or a caller assigns it;
   * saveSettings writes whatever it holds.
   */
  public String inputFile;
  public String velocityFile;
  public String outputFile;
  /**
   * Null by default; saveSettings writes it only when it is non-null, and loadSettings replaces it
   * with whatever the tree returns.
   */
  public ArrayList<String> fileList;
  /**
   * Created once per settings object; the file page changes this same instance in place rather
   * than replacing it.
   */
  public Segy_Dictionary dictionary;
  public boolean loaded;
  public boolean verified;
  public int channelCount;

  public boolean enabled;
  public boolean offsetScaleEnabled;

  public float minOffset;
  public float scale;

  public boolean offsetRangeEnabled;
  public float maxOffset;
  public float minVelocity;

  public boolean stepEnabled;

  public float stepSize;
  public float gapSize;

  public boolean bufferEnabled;
  public int bufferStart;

  public int bufferSize;

  public boolean timeRangeEnabled;
  public float offset;
  public float maxTime;

  public boolean depthEnabled;

  public float depth;

  public int startIndex;
  public int endIndex;

  /**
   * Static, so all settings instances share it.
   */
  private static int mode;

  /**
   * @return 49 when the mode is 0, otherwise 0
   */
  public static int modeCode()
  {
    // For example, after class initialization mode is 0 and this returns 49; after setMode(3) it
    // returns 0.
    return getMode() == 0 ? 49 : 0;
  }

  /**
   * Set mode
   *
   * @param value
   *          mode code
   */
  public static void setMode(final int value)
  {
    mode = value;
  }

  /**
   * Get mode
   *
   * @return mode code
   */
  public static int getMode()
  {
    return mode;
  }

  //==========================================================================
  //==========================================================================
  //
  // Construction
  //
  //==========================================================================
  //==========================================================================

  public SegyWizardSettings()
  {
    // Read before any field is set; with the default mode of 0, the RefractionContext call at the
    // end is skipped.
    int restoredMode = getMode();

    velocityFile    = STRINGS[25];
    outputFile      = STRINGS[29];
    fileList        = null;
    dictionary      = new Segy_Dictionary();
    loaded          = false;
    verified        = false;
    channelCount    = 2;

    enabled             = false;
    offsetScaleEnabled  = false;

    // Several of these defaults differ from loadSettings' fallbacks. For example, minOffset is
    // 2000 here but falls back to 1000, minVelocity 200 versus 300, stepSize 100 versus 10, and
    // maxTime 50000 versus 10000.
    minOffset       = 2000f;
    scale           = 4f;

    offsetRangeEnabled  = false;
    maxOffset       = 5000f;
    minVelocity     = 200f;

    stepEnabled     = false;

    stepSize = 100f;
    gapSize = 10f;

    // The buffer fields, startIndex, endIndex, channelCount, loaded and verified are never saved
    // or loaded, so only these defaults or direct assignment set them.
    bufferEnabled = false;
    bufferStart = 0;

    bufferSize = 50000;

    timeRangeEnabled = false;
    offset = 0f;
    maxTime = 50000f;

    depthEnabled = false;

    depth = 25f;

    startIndex = 0;
    endIndex = 0;

    // Passes a new five-element zero array, only when the mode was nonzero at construction.
    if (restoredMode != 0) { RefractionContext.initialize(new int[5]); }
  }

  //==========================================================================
  // Save settings to tree node
  //==========================================================================

  public void saveSettings(final ParameterTree tree)
  {
    // Float fields widen to double when stored, and the dictionary is saved by file name only, not
    // by its entries.
    try
    {
      tree.string_put(STRINGS[7], inputFile);
      tree.string_put(STRINGS[12], velocityFile);
      tree.string_put(STRINGS[19], outputFile);
      if (fileList != null)
      {
        tree.stringList_put(STRINGS[26], fileList);
      }
      tree.string_put(STRINGS[43], dictionary.getFileName());
      tree.double_put(STRINGS[27], depth);
      tree.double_put(STRINGS[23], minOffset);
      tree.double_put(STRINGS[8], scale);
      tree.double_put(STRINGS[15], maxOffset);
      tree.double_put(STRINGS[33], minVelocity);
      tree.double_put(STRINGS[32], stepSize);
      tree.double_put(STRINGS[39], gapSize);
      tree.double_put(STRINGS[41], offset);
      tree.double_put(STRINGS[21], maxTime);
      tree.bool_put(STRINGS[28], depthEnabled);
      tree.bool_put(STRINGS[31], enabled);
      tree.bool_put(STRINGS[34], offsetScaleEnabled);
      tree.bool_put(STRINGS[20], offsetRangeEnabled);
      tree.bool_put(STRINGS[17], stepEnabled);
      tree.bool_put(STRINGS[38], timeRangeEnabled);
    } catch (final Exception exception)
    {
      // A failure part-way leaves earlier keys written and later ones absent.
      ExceptionMonitor.add(exception);
    }
  }

  //==========================================================================
  // Load settings from tree node
  //==========================================================================

  public void loadSettings(final ParameterTree tree)
  {
    try
    {
      inputFile       = tree.string_get(STRINGS[9], STRINGS[36]);
      velocityFile    = tree.string_get(STRINGS[24], STRINGS[3]);
      outputFile      = tree.string_get(STRINGS[35], STRINGS[3]);
      fileList        = tree.stringList_get(STRINGS[37]);

      final String dictionaryPath   = tree.string_get(STRINGS[14], STRINGS[3]);
      // Opens the dictionary at the stored path on the existing instance, so the file page sees
      // the result through settings.dictionary.
      dictionary.setOpenFileName(dictionaryPath);

      // Stored doubles are narrowed back to float.
      depth           = (float)tree.double_get(STRINGS[11], 25f);
      minOffset       = (float)tree.double_get(STRINGS[1], 1000f);
      scale           = (float)tree.double_get(STRINGS[42], 4f);
      maxOffset       = (float)tree.double_get(STRINGS[13], 5000f);
      minVelocity     = (float)tree.double_get(STRINGS[22], 300f);
      stepSize        = (float)tree.double_get(STRINGS[4], 10f);
      gapSize         = (float)tree.double_get(STRINGS[16], 10f);
      offset          = (float)tree.double_get(STRINGS[30], 0f);
      maxTime         = (float)tree.double_get(STRINGS[0], 10000f);
      depthEnabled    = tree.bool_get(STRINGS[10], false);

      // Falls back to true, unlike the constructor's default of false.
      enabled             = tree.bool_get(STRINGS[18], true);
      offsetScaleEnabled  = tree.bool_get(STRINGS[5], false);
      offsetRangeEnabled  = tree.bool_get(STRINGS[6], false);
      stepEnabled         = tree.bool_get(STRINGS[2], false);
      timeRangeEnabled    = tree.bool_get(STRINGS[40], false);
    } catch (final Exception exception)
    {
      // An exception stops loading, so fields after the failing read keep their previous values.
      ExceptionMonitor.add(exception);
    }
  }

  //==========================================================================
  // Encoded string table, decoded once at class initialization
  //==========================================================================

  private static final String[] STRINGS;

  /**
   * Calls setMode(0) before decoding, so the mode is 0 as soon as any static member first triggers
   * class initialization.
   */
  static
  {
    // Uses the same chunked XOR scheme as the file page, with 44 entries, an initial length of 9,
    // seeds 115 and 59, its own seven keys, and a second packed text read with chunk length 20.
    final String[] decoded = new String[44];
    int count = 0;
    String packed = "";
    int length = packed.length();
    setMode(0);
    char chunkLength = '\t';
    int position = -1;
    decode:
    while (true)
    {
      int seed = 115;
      position++;
      String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
      int phase = -1;
      while (true)
      {
        final char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; ++k)
        {
          int key;
          // For example, index 8 gives 8 mod 7 = 1, which selects key 23.
          switch (k % 7)
          {
          case 0:
            key = 6;
            break;

          case 1:
            key = 23;
            break;

          case 2:
            key = 3;
            break;

          case 3:
            key = 87;
            break;

          case 4:
            key = 89;
            break;

          case 5:
            key = 45;
            break;

          default:
            key = 28;
            break;
          }
          chars[k] = (char)(chars[k] ^ (seed ^ key));
        }
        // Interned so that equal entries share one instance, as tree keys and defaults.
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if (phase == 0)
        {
          if (position >= length)
          {
            break decode;
          }
          chunkLength = packed.charAt(position);
        } else
        {
          if (position < length)
          {
            chunkLength = packed.charAt(position);
            continue decode;
          }
          packed = "";
          length = packed.length();
          chunkLength = 20;
          position = -1;
        }
        seed = 59;
        position++;
        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
        phase = 0;
      }
    }
    STRINGS = decoded;
  }

  
} // end of class
