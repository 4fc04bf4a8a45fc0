package com.BrasaLin.Application;

import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.GLI.GLIMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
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
  public static final String[] OPEN_ITEMS = {
    "com.BrasaLin.Windows.Refraction.Database.ProjectChooserDialog",
    "com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog",
    "com.BrasaLin.Windows.Refraction.Database.CoordinateTransformDialog",
    "com.BrasaLin.Windows.Refraction.Database.InterpolationDialog",
    "com.BrasaLin.Windows.Refraction.Database.ReceiverShotUpdateDialog",
    "com.BrasaLin.Windows.Refraction.GeometryWidget",
    "com.BrasaLin.Windows.Refraction.ResultsWidget",
    "com.BrasaLin.Windows.Refraction.StaticsDialog",
    "com.BrasaLin.Windows.Refraction.Picking.PickSourcePanel",
    "com.BrasaLin.Windows.Refraction.Uphole.UpholePanel",
    "com.BrasaLin.Windows.JDBC.JdbcSeriesChartPane",
    "com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel",
    "com.BrasaLin.Windows.Segy.SegyFilterDialog",
    "com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane",
    "com.BrasaLin.Windows.ConvertedWave.NameEntryDialog",
    "com.BrasaLin.Windows.Shared.SettingsDialog",
    "com.BrasaLin.Windows.Shared.SequenceDialog",
    "com.BrasaLin.Windows.Refraction.RefractionMapWidget",
    "com.BrasaLin.Windows.Refraction.Import.ImportWithNameDialog",
    "com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog",
    "com.BrasaLin.Windows.Refraction.Picking.EnsembleTablePane",
    "com.BrasaLin.Windows.Refraction.Picking.GroupingWidget",
    "com.BrasaLin.Windows.Refraction.Picking.PickingWidget",
    "com.BrasaLin.Windows.Volume.Stack.StackTabsWidget",
    // opened by the delay-time and stack menus once those are in the build
    "com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel2",
    "com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeStaticsApplier",
    "com.BrasaLin.Windows.Stack.StackPanel2",
    "com.BrasaLin.Windows.Stack.SegyImport",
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
    new com.BrasaLin.Windows.Menus.RefractionMenu(bar);
    new GLIMenu(bar);
    new TomographyMenu(bar);
    new HybridGliMenu(bar);
    new SyntheticMenu(bar);
    frame.setJMenuBar(bar);
    return frame;
  }
}
