package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

////////////////////////////////////////////////////////////////////////////////////////////////////
public class WindowMenu implements ActionListener
{
  protected JMenu windowMenu;
  protected JMenuItem compactLayoutItem;
  protected JMenuItem wideLayoutItem;
  protected JMenuItem closeAllItem;
  protected JMenuItem closeSelectedItem;
  protected JMenuItem showTabsItem;

  protected JMenuItem closeLeftItem;
  protected JMenuItem closeAllLeftItem;
  protected JMenuItem closeRightItem;
  protected JMenuItem closeAllRightItem;
  protected JMenuItem defaultLayoutItem;
  protected JMenuItem minimalLayoutItem;
  protected JMenuItem hiddenLayoutItem;
  protected JCheckBoxMenuItem startupCheckBox;

  private static final String[] labels;

  // Builds the string table from its encoded form.
  static
  {
    String[] decoded = new String[27];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char partLength = '\u0018';
    int position = -1;
    outer:
    while (true)
    {
      int key = 28;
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
              mask = 117;
              break;
            case 1:
              mask = 48;
              break;
            case 2:
              mask = 19;
              break;
            case 3:
              mask = 81;
              break;
            case 4:
              mask = 63;
              break;
            case 5:
              mask = 123;
              break;
            default:
              mask = 116;
              break;
          }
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
            partLength = '\u0006';
            position = -1;
            break;
        }
        key = 68;
        position++;
        part = source.substring(position, Math.min(position + partLength, source.length()));
        stage = 0;
      }
    }
  }

////////////////////////////////////////////////////////////////////////////////////////////////////
public WindowMenu(JMenuBar menuBar)
{
  Environment.getControlFlags();
  windowMenu = new JMenu(labels[12]);
  startupCheckBox = new JCheckBoxMenuItem(labels[0]);
  try
  {
    int layout = SharedApplicationData.singleton().windowLayout();

    menuBar.add(windowMenu);
    if (layout == SharedApplicationData.layoutCompact)
    {
      closeSelectedItem = createItem(windowMenu, labels[16]);
      closeAllItem = createItem(windowMenu, labels[20]);
      windowMenu.addSeparator();
    }
    if (layout == SharedApplicationData.layoutWide)
    {
      closeLeftItem = createItem(windowMenu, labels[17]);
      closeRightItem = createItem(windowMenu, labels[10]);
      closeAllLeftItem = createItem(windowMenu, labels[24]);
      closeAllRightItem = createItem(windowMenu, labels[18]);
    }
    showTabsItem = createItem(windowMenu, labels[19]);
    windowMenu.addSeparator();

    if (layout == SharedApplicationData.layoutCompact)
    {
      wideLayoutItem = createItem(windowMenu, labels[6]);
    }
    if (layout == SharedApplicationData.defaultWindow)
    {
      compactLayoutItem = createItem(windowMenu, labels[9]);
      wideLayoutItem = createItem(windowMenu, labels[4]);
    }
    if (layout == SharedApplicationData.layoutWide)
    {
      compactLayoutItem = createItem(windowMenu, labels[11]);
    }
    try
    {
      Preferences p = Preferences.userRoot();
      boolean startupCode = p.getBoolean(labels[21], true);
      windowMenu.addSeparator();
      startupCheckBox.addActionListener(this);
      windowMenu.add(startupCheckBox);
      startupCheckBox.setState(startupCode);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    windowMenu.addSeparator();

    defaultLayoutItem = createItem(windowMenu, labels[2]);
    minimalLayoutItem = createItem(windowMenu, labels[7]);
    hiddenLayoutItem = createItem(windowMenu, labels[22]);

    if (SharedApplicationData.singleton().lastSetting == 0)
    {
      defaultLayoutItem.setText(labels[26]);
    }

    if (SharedApplicationData.singleton().lastSetting == -1)
    {
      minimalLayoutItem.setText(labels[8]);
    }

    if (SharedApplicationData.singleton().lastSetting == -2)
    {
      hiddenLayoutItem.setText(labels[15]);
    }

    defaultLayoutItem.setSelected(SharedApplicationData.singleton().lastSetting == 0);
    minimalLayoutItem.setSelected(SharedApplicationData.singleton().lastSetting == -1);
    hiddenLayoutItem.setSelected(SharedApplicationData.singleton().lastSetting == -2);
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
  }
}

////////////////////////////////////////////////////////////////////////////////////////////////////
protected JMenuItem createItem(JMenu menu, String caption)
{
  try
  {
    JMenuItem item = new JMenuItem(caption);
    menu.add(item);
    item.addActionListener(this);
    return item;
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
    return null;
  }
}

////////////////////////////////////////////////////////////////////////////////////////////////////
@Override
public void actionPerformed(ActionEvent event)
{
  try
  {
    if (event.getSource() == startupCheckBox)
    {
      Preferences p = Preferences.userRoot();
      boolean oldStartupCode = p.getBoolean(labels[14], true);
      p.putBoolean(labels[14], !oldStartupCode);
      p.sync();
      startupCheckBox.setState(!oldStartupCode);
    }
    else
    {
      IComponentManager cm = SharedApplicationData.singleton().getComponentManager();

      Preferences p = Preferences.userRoot();

      if (event.getSource() == compactLayoutItem)
      {
        p.putInt(labels[5], SharedApplicationData.layoutCompact);
      }

      if (event.getSource() == wideLayoutItem)
      {
        p.putInt(labels[3], SharedApplicationData.layoutWide);
      }

      if (event.getSource() == defaultLayoutItem)
      {
        p.putInt(labels[23], 0);
      }

      if (event.getSource() == minimalLayoutItem)
      {
        p.putInt(labels[13], -1);
      }

      if (event.getSource() == hiddenLayoutItem)
      {
        p.putInt(labels[13], -2);
      }

      p.sync();
      p.flush();

      if (event.getSource() == closeSelectedItem)
      {
        cm.closeSelectedComponent();
      }
      else if (event.getSource() == closeAllItem)
      {
        cm.closeAllComponents();
      }
      else if (event.getSource() == closeLeftItem)
      {
        cm.closeLeftSelectedComponent();
      }
      else if (event.getSource() == closeRightItem)
      {
        cm.closeRightSelectedComponent();
      }
      else if (event.getSource() == closeAllLeftItem)
      {
        cm.closeAllLeftComponents();
      }
      else if (event.getSource() == closeAllRightItem)
      {
        cm.closeAllRightComponents();
      }
      else if (event.getSource() == showTabsItem)
      {
        cm.showComponent(InfoTabbedPane.class.getName(), labels[1], labels[25], false);
      }
    }
  }
  catch (Exception e)
  {
    ExceptionMonitor.add(e);
  }
}

////////////////////////////////////////////////////////////////////////////////////////////////////
}
