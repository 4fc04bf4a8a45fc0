/*
 * Builds a tabbed pane that hosts information, status, details, change-log and delay-time panels,
 * and supplies its frame title, tooltip and description through FrameContent. Every caption comes
 * from the static labels table, filled once at class load by the decoding loop, so the constructor
 * and getters depend on that block having run and on its indices.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Shared.DetailsPanel;
import com.BrasaLin.Windows.Shared.InfoPanel;
import com.BrasaLin.Windows.Shared.StatusPanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class InfoTabbedPane extends JTabbedPane implements FrameContent
{

  /**
   * Eight captions, indexed directly by the constructor and the FrameContent getters.
   */
  private static final String[] labels;

  // Builds the string table from its encoded form.
  static
  {
    String[] decoded = new String[8];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    // Length of the first segment; each later segment length is read from the character just
    // before that segment.
    char partLength = '\u0016';
    int position = -1;
    outer:
    while (true)
    {
      int key = 10;
      position++;
      String part = source.substring(position, Math.min(position + partLength, source.length()));
      int stage = -1;
      while (true)
      {
        char[] chars = part.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
          int mask;
          switch (index % 7)
          {
            case 0:
              mask = 72;
              break;
            case 1:
              mask = 46;
              break;
            case 2:
              mask = 121;
              break;
            case 3:
              mask = 72;
              break;
            case 4:
              mask = 42;
              break;
            case 5:
              mask = 124;
              break;
            default:
              mask = 127;
              break;
          }
          // Each character is XORed with the current key combined with a mask chosen by index
          // modulo 7, so the masks repeat every seven characters.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        String text = new String(chars).intern();
        switch (stage)
        {
          case 0:
            decoded[count++] = text;
            if ((position += partLength) < sourceLength)
            {
              partLength = source.charAt(position);
              break;
            }
            labels = decoded;
            break outer;
          default:
            decoded[count++] = text;
            if ((position += partLength) < sourceLength)
            {
              partLength = source.charAt(position);
              continue outer;
            }
            source = "";
            sourceLength = "".length();
            partLength = '\u0016';
            position = -1;
            break;
        }
        // Switches to the second source pass with a new key; stage 0 makes the end of this pass
        // publish the table and leave the loop.
        key = 83;
        position++;
        part = source.substring(position, Math.min(position + partLength, source.length()));
        stage = 0;
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  public InfoTabbedPane()
  {
    // A failure stops adding further tabs but keeps those already added; the exception is only
    // printed.
    try
    {
      addTab(labels[6], new InfoPanel());
      addTab(labels[0], new StatusPanel());
      addTab(labels[1], new DetailsPanel());

      ChangeLog_Flatirons cl = ChangeLog_Flatirons.singleton();
      // The list shows the change-log singleton's own model, so later changes to that model appear
      // in this tab.
      DefaultListModel<String> dlm = cl.getListModel();
      JList<String> jl = new JList<>();
      jl.setModel(dlm);

      JScrollPane jsp = new JScrollPane();
      jsp.getViewport().setView(jl);
      addTab(labels[2], jsp);
      addTab(labels[4], new DelayTimePanel());

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public String getFrameTitle()
  {

    return labels[3];
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public String getFrameToolTip()
  {
    return labels[7];
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public String getFrameDescription()
  {
    return labels[5];
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public boolean isFrameEnabled()
  {
    // Always enabled; no condition is checked.
    return true;
  }
}
