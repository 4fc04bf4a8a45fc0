package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Starts the program: the licence check, then the main window with its menus. */
public class Main
{
  public static final String FEATURE = "refraction";

  /** Windows, panels and dialogs that no menu of the program opens, by class name. */
  static final String[] OPEN_ITEMS = {
    "com.BrasaLin.Windows.JDBC.JdbcSeriesChartPane",
  };

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public static void main(String[] args) throws Exception
  {
    LicenseManager licenseManager = LicenseManager.getInstance();
    licenseManager.loadPreferences();
    if (!licenseManager.checkLicense(FEATURE, ChangeLog_Flatirons.singleton()))
    {
      System.exit(1);
    }
    SwingUtilities.invokeAndWait(() -> createMainWindow().setVisible(true));
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public static MainFrame createMainWindow()
  {
    SharedApplicationData app = SharedApplicationData.singleton();
    MainFrame frame = new MainFrame(app.windowLayout());
    app.setAppFrame(frame);
    app.setComponentManager(frame);

    JMenuBar bar = new JMenuBar();
    JMenu openMenu = new JMenu("Open");
    for (String className : OPEN_ITEMS)
    {
      JMenuItem item = new JMenuItem(className.substring(className.lastIndexOf('.') + 1));
      item.addActionListener(e -> frame.showComponent(className, null, null, false));
      openMenu.add(item);
    }
    bar.add(openMenu);
    new WindowMenu(bar);
    new com.BrasaLin.Windows.Extra.RefractionMenu(bar);
    frame.setJMenuBar(bar);
    return frame;
  }
}
