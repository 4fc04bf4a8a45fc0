/*
 * Builds a vertical wizard page where the user opens or creates a Segy dictionary file and then
 * moves on with a Next button. Clicks on Open and Save arrive in actionPerformed. Each updates the
 * dictionary held in the shared settings and the read-only path field, then calls isComplete.
 * isComplete reads the dictionary state to set the message and status labels and to enable or
 * disable Next. Next only broadcasts an event through the page's listener, and refresh reruns the
 * same check. Exceptions on these paths go to ExceptionMonitor and are not propagated.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

//##############################################################################################################################
//### Segy File Wizard Page
//##############################################################################################################################

public class SegyFileWizardPage extends LinearLayoutWidget implements WizardPage, ActionListener
{

  /**
   * Passed in by the constructor and held by reference; this page reads and changes only its
   * dictionary field.
   */
  protected SegyWizardSettings settings;

  /**
   * Fires the Next event from actionPerformed; other code subscribes to it through getListener.
   */
  protected GenericObjectListener listener = new GenericObjectListener();

  /**
   * Made non-editable in the constructor, so its text changes only after Open or Save returns a
   * path.
   */
  protected JTextField pathField = new JTextField("");
  protected JButton saveButton;
  protected JButton openButton;
  protected JButton nextButton;
  /**
   * statusLabel reports whether the dictionary content passes its check; messageLabel reports a
   * missing or invalid file name.
   */
  protected JLabel statusLabel = new JLabel(" ");
  protected JLabel messageLabel = new JLabel(" ");

  //==========================================================================
  //==========================================================================
  //
  // Construction
  //
  //==========================================================================
  //==========================================================================

  public SegyFileWizardPage(final SegyWizardSettings wizardSettings)
  {
    // Components stack in call order: title, gap, path row, Open/Save row, message, gap, Next row
    // with status, trailing stretch.
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    // If building fails part-way, the exception is reported and later fields such as nextButton
    // stay unassigned.
    try
    {
      settings = wizardSettings;

      JLabel titleLabel = new JLabel(STRINGS[3]);
      titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      addComponent(titleLabel, 0);

      createGapLabel(30);

      LinearLayoutWidget layout = createHorizontal(0, STRINGS[10], 0);
      layout.addComponent(pathField, 10);
      pathField.setEditable(false);

      layout = createHorizontal(0, null, 0);
      // The page is the ActionListener for all three buttons, so actionPerformed tells them apart
      // by event source.
      openButton = layout.createButton(STRINGS[4], this, 0);
      saveButton = layout.createButton(STRINGS[6], this, 0);
      layout.addStretch(10);

      addComponent(messageLabel, 0);

      createGapLabel(30);

      layout = createHorizontal(0, STRINGS[1], 0);
      nextButton = layout.createButton(STRINGS[5], this, 0);
      layout.addComponent(statusLabel, 10);

      addStretch(10);
    } catch (final Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  //==========================================================================
  // Get event listener
  //==========================================================================

  @Override
  public GenericObjectListener getListener()
  {
    return listener;
  }

  //=========================================================================
  // Entered
  //=========================================================================

  @Override
  public void onEnter()
  {
  }

  //=========================================================================
  // Exited
  //=========================================================================

  @Override
  public void onExit()
  {
  }

  //=========================================================================
  // Validate settings
  //=========================================================================

  @Override
  public boolean isComplete()
  {
    final int modeCode = SegyWizardSettings.modeCode();
    try
    {
      // Starts from the disabled state on every call, so Next ends up enabled only on the branch
      // where the pre-stack check passes.
      nextButton.setEnabled(false);
      statusLabel.setText("");

      //  If the dictionary file name is not populated
      //  disable the "Next" button

      if (!settings.dictionary.isFileNameValid())
      {
        // An invalid file name stops here, before the content check, and leaves the status label
        // blank.
        messageLabel.setForeground(Color.red);
        messageLabel.setText(STRINGS[11]);
        return false;
      }

      try
      {
        // Clears any message left by an earlier failed name check.
        messageLabel.setText(" ");

      } catch (Exception exception)
      {
        // passThrough returns the exception unchanged; each inner rethrow lands in the outer
        // catch, which reports it and returns false.
        throw passThrough(exception);
      }

      //  If the dictionary content is valid
      //  enable the "Next" button

      try
      {
        // The content is checked as pre-stack data; passing enables Next and shows the blue status
        // text.
        if (settings.dictionary.isValidPreStack())
        {
          try
          {
            nextButton.setEnabled(true);
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(STRINGS[2]);
            // modeCode is 49 when the static mode is 0 and 0 otherwise, so only mode 0 returns
            // true here; any other mode drops into the block below.
            if (modeCode != 0)
            {

              return true;
            }
          } catch (Exception exception)
          {
            throw passThrough(exception);
          }

        }
      } catch (Exception exception)
      {
        throw passThrough(exception);
      }

      //  If the dictionary content is not valid
      //  Leave the "Next" button disabled

      try
      {
        // Reached when the content check fails or when the mode test above does not return.
        statusLabel.setForeground(Color.red);
        statusLabel.setText(STRINGS[9]);
        return false;
      } catch (Exception exception)
      {
        throw passThrough(exception);
      }

    } catch (final Exception exception)
    {
      ExceptionMonitor.add(exception);
    }

    // Reached only after an exception has been reported.
    return false;
  }

  //=========================================================================
  // Refresh
  //=========================================================================

  @Override
  public void refresh()
  {
    try
    {
      // The result is discarded; the call is made for its label and button updates.
      isComplete();
    } catch (final Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  //=========================================================================
  // Event listener
  //=========================================================================

  @Override
  public void actionPerformed(final ActionEvent e)
  {
    try
    {
      //  If the next button was clicked

      if (e.getSource() == nextButton)
      {
        // Does no validation of its own; the enabled state set by isComplete is the only gate on
        // this event.
        listener.broadcast(this, STRINGS[7]);
        return;
      }

      //  If the save button was clicked

      if (e.getSource() == saveButton)
      {
        // The chooser returns null on cancel, which leaves the dictionary and path field
        // untouched.
        String path = Tools_Chooser.getSaveFileName(Segy_Dictionary.FILE_EXTENSIONS);
        if (path == null)
        {
          return;
        }

        // Save starts a fresh dictionary: it clears existing entries and adds the defaults before
        // recording the path, so any loaded content is discarded.
        settings.dictionary.removeAll();
        settings.dictionary.addDefaultEntries();
        settings.dictionary.setFileName(path);

        pathField.setText(path);

        //  Revalidate settings so that the action buttons are updated correctly

        isComplete();
        return;
      }

      // Events from any other source are ignored.
      if (e.getSource() != openButton)
      {
        return;
      }

      //  Prompt for a valid input file name

      FileNameExtensionFilter filter = new FileNameExtensionFilter(STRINGS[0], Segy_Dictionary.FILE_EXTENSIONS);
      // The filter offers only files whose extension is in Segy_Dictionary.FILE_EXTENSIONS.
      String path = Tools_Chooser.getFileName(STRINGS[8], filter);
      if (path == null)
      {
        return;
      }

      //  Set dependent variable and re-validate settings

      settings.dictionary.setOpenFileName(path);

      // Shows the name the dictionary reports after opening, not the raw chooser result.
      pathField.setText(settings.dictionary.getFileName());

      //  Revalidate settings so that the action buttons are updated correctly

      isComplete();
      return;

    } catch (final Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  /**
   * Returns its argument unchanged, so a catch block can write throw passThrough(e) and rethrow
   * the same exception.
   */
  private static Exception passThrough(final Exception exception)
  {
    return exception;
  }

  //==========================================================================
  // Encoded string table, decoded once at class initialization
  //==========================================================================

  private static final String[] STRINGS;

  /**
   * Fills STRINGS before any instance exists. The packed text is read in chunks. The initial
   * length is 16, and after that the character just before each chunk gives that chunk's length.
   * Each character is XORed with the current seed combined with one of seven position keys.
   */
  static
  {
    // The capacity must equal the number of chunks decoded, because count indexes each result.
    final String[] decoded = new String[12];
    int count = 0;
    String packed = "";
    int length = packed.length();
    char chunkLength = 16;
    int position = -1;
    decode:
    while (true)
    {
      int seed = 26;
      position++;
      String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
      int phase = -1;
      while (true)
      {
        final char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; ++k)
        {
          int key;
          // The key repeats with period 7 across a chunk; for example, index 9 gives 9 mod 7 = 2
          // and key 108.
          switch (k % 7)
          {
          case 0:
            key = 101;
            break;

          case 1:
            key = 68;
            break;

          case 2:
            key = 108;
            break;

          case 3:
            key = 77;
            break;

          case 4:
            key = 92;
            break;

          case 5:
            key = 58;
            break;

          default:
            key = 19;
            break;
          }
          // XOR with seed ^ key is its own inverse, so the same step both encodes and decodes; at
          // index 0 in the first phase the mask is 26 ^ 101 = 127.
          chars[k] = (char)(chars[k] ^ (seed ^ key));
        }
        // intern makes equal decoded entries share one String instance.
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        // In phase 0 (seed 38), the next length character is read until the text runs out, which
        // ends decoding. In the first phase, the outer loop either restarts for another seed-26
        // chunk or, once the text is used up, loads a second packed text with chunk length 27 and
        // switches to phase 0.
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
          chunkLength = 27;
          position = -1;
        }
        seed = 38;
        position++;
        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
        phase = 0;
      }
    }
    STRINGS = decoded;
  }

} // end of class
