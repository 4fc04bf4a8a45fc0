/*
 * Starts and assembles the program. main checks the licence for FEATURE and exits with status 1 on
 * refusal, optionally hands a command-line folder to SharedApplicationData, then builds and shows
 * the frame on the Swing event thread. createMainWindow registers the frame with the shared data
 * and fills an Open menu whose items open components by class name through MainFrame.showComponent
 * or through the database and geometry helpers. It then passes the menu bar to each menu class's
 * constructor. openDatabaseDialog and openGeometryProject record their errors in ExceptionMonitor
 * rather than throwing into the menu listener.
 */
package com.BrasaLin.Application;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Refraction.ConnectionManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.MainFrame;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.GLI.GLIMenu;
import com.BrasaLin.Windows.Geometry.AsciiFieldEditor;
import com.BrasaLin.Windows.Geometry.GeometryDialog;
import com.BrasaLin.Windows.Geometry.IntegrityCheck;
import com.BrasaLin.Windows.Geometry.NewProjectDialog;
import com.BrasaLin.Windows.Geometry.ProjectListWidget;
import com.BrasaLin.Windows.Geometry.SegyGeometryPanel;
import com.BrasaLin.Windows.JDBC.AddColumnDialog;
import com.BrasaLin.Windows.JDBC.ImportDialog;
import com.BrasaLin.Windows.JDBC.JdbcCopyDialog;
import com.BrasaLin.Windows.JDBC.NearestValueDialog;
import com.BrasaLin.Windows.JDBC.RecordTable;
import com.BrasaLin.Windows.JDBC.ShotReceiverDialog;
import com.BrasaLin.Windows.JDBC.SqlEditDialog;
import com.BrasaLin.Windows.JDBC.TableChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeSettingsDialog;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Import.ImportWithNameDialog;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Segy.SegyMainDialog;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** Starts the program: the licence check, then the main window with its menus. */
public class Main
{
  /**
   * Licence feature name passed to checkLicense; a refusal ends the process before any window
   * exists.
   */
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
    "com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog",
    "com.BrasaLin.Windows.Refraction.Picking.EnsembleTablePane",
    "com.BrasaLin.Windows.Refraction.Picking.GroupingWidget",
    "com.BrasaLin.Windows.Refraction.Picking.PickingWidget",
    "com.BrasaLin.Windows.Volume.Stack.StackTabsWidget",
    "com.BrasaLin.Windows.Shear.ShearAnalysisPanel",
    "com.BrasaLin.Windows.Echos.EchoImportWindow",
    "com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2",
    "com.BrasaLin.Windows.Refraction.FWI.InversionPanel",
    "com.BrasaLin.Windows.Synthetic.SyntheticFrame",
    "com.BrasaLin.Windows.Segy.SegyCompressDialog",
    "com.BrasaLin.Windows.Refraction.DatabaseTableWidget",
    "com.BrasaLin.Windows.Refraction.RefractionWindow",
    "com.BrasaLin.Windows.Refraction.Database.TraceColumnDialog",
    "com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeOptionsDialog",
    "com.BrasaLin.Windows.Refraction.DelayTime.DelayEntryDialog",
  };

  /** The database dialogs no menu opens, by class name in com.BrasaLin.Windows.JDBC: the Open menu's Database items. */
  public static final String[] DATABASE_ITEMS = {
    "AddColumnDialog", "ImportDialog", "JdbcCopyDialog", "NearestValueDialog", "ShotReceiverDialog", "SqlEditDialog",
  };

  /** The geometry windows no menu opens, by class name in com.BrasaLin.Windows.Geometry: the Open menu's Geometry items. */
  public static final String[] GEOMETRY_ITEMS = { "NewProjectDialog", "GeometryDialog", "ProjectListWidget" };

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public static void main(String[] args) throws Exception
  {
    LicenseManager licenseManager = LicenseManager.getInstance();
    // Preferences are loaded first, so the check, and the LicenseDialog it may show, start from
    // the saved server, port and file.
    licenseManager.loadPreferences();
    if (!licenseManager.checkLicense(FEATURE, ChangeLog_Flatirons.singleton()))
    {
      System.exit(1);
    }
    // a projects folder given on the command line stands for the home sub-folder whose name is hidden
    if (args.length > 0) SharedApplicationData.singleton(() -> new java.io.File(args[0]).getAbsolutePath() + java.io.File.separator);
    // invokeAndWait builds and shows the frame on the event dispatch thread and blocks main until
    // that is done; an exception thrown there reaches main wrapped in InvocationTargetException,
    // which main declares.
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
      addItem(openMenu, className.substring(className.lastIndexOf('.') + 1), () -> frame.showComponent(className, null, null, false));
    // These three are built directly instead of through showComponent.
    addItem(openMenu, "SegyMainDialog", () -> new SegyMainDialog(false));
    addItem(openMenu, "ImportWithNameDialog", () -> {
      // the import the dialog builds when accepted runs as the refraction menu runs that of its ImportDialog
      ImportWithNameDialog dialog = new ImportWithNameDialog();
      // Only a non-null importAction, read right after the constructor returns, is handed to
      // RefractionContext.runAction.
      if (dialog.importAction != null) RefractionContext.getInstance().runAction(dialog.importAction);
    });
    addItem(openMenu, "DelayTimeSettingsDialog", () -> new DelayTimeSettingsDialog(false, false, false).showDialog());
    JMenu databaseMenu = new JMenu("Database");
    for (String name : DATABASE_ITEMS)
      addItem(databaseMenu, name, () -> openDatabaseDialog(frame, name));
    openMenu.add(databaseMenu);
    JMenu geometryMenu = new JMenu("Geometry");
    // Any name other than the two dialogs, ProjectListWidget included, just opens the list tab,
    // because openGeometryWindow leaves path null for it.
    for (String name : GEOMETRY_ITEMS)
      addItem(geometryMenu, name, () -> openGeometryWindow(frame, name));
    openMenu.add(geometryMenu);
    bar.add(openMenu);
    new WindowMenu(bar);
    // Two classes named RefractionMenu from different packages are used, so both are written with
    // full names.
    new com.BrasaLin.Windows.Extra.RefractionMenu(bar);
    new com.BrasaLin.Windows.Menus.RefractionMenu(bar);
    new GLIMenu(bar);
    new TomographyMenu(bar);
    new HybridGliMenu(bar);
    new SyntheticMenu(bar);
    new PickingMenu(bar);
    new DelayTimeMenu(bar);
    new StackMenu(bar);
    // The bar is set only after every menu class has received it, and the frame is returned
    // unshown for main to make visible.
    frame.setJMenuBar(bar);
    return frame;
  }

  static void addItem(JMenu menu, String title, Runnable open)
  {
    JMenuItem item = new JMenuItem(title);
    // The listener ignores the event and runs open on the event thread, where Swing delivers
    // action events.
    item.addActionListener(e -> open.run());
    menu.add(item);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Opens that database dialog on the open project's database, or with none, on a named connection picked in a
   * TableChooserDialog; the dialogs that act on one table get it picked there too. NearestValueDialog and
   * ShotReceiverDialog read the project's own tables, JdbcCopyDialog picks its connections itself.
   */
  public static void openDatabaseDialog(MainFrame frame, String name)
  {
    try
    {
      RefractionContext context = RefractionContext.getInstance();
      DatabaseConnection database = context.getDatabase();
      if (name.equals("JdbcCopyDialog"))
      {
        new JdbcCopyDialog(context.getProjectName()).showDialog();
        return;
      }
      // These two skip the connection prompt and call ensureReady instead, keeping the project's
      // own database.
      if (name.equals("NearestValueDialog") || name.equals("ShotReceiverDialog")) context.ensureReady();
      else if (database == null)
      {
        String connection = choose("Connection", ConnectionManager.getInstance().getConnectionNames());
        // Dismissing the chooser ends the action without opening anything.
        if (connection == null) return;
        database = ConnectionManager.getInstance().getConnection(connection);
      }
      // SqlEditDialog and ImportDialog work on the whole connection, so no table is asked for.
      if (name.equals("SqlEditDialog")) new SqlEditDialog("", frame, name, database);
      else if (name.equals("ImportDialog")) new ImportDialog(frame, name, database, false);
      else
      {
        Table_Abstract tables = database.getAllTables();
        ArrayList<String> names = new ArrayList<>();
        // Rows of any TABLE_TYPE other than TABLE are left out; both column indexes are looked up
        // again on every row.
        for (int row = 0; row < tables.row_count(); row++)
          if ("TABLE".equals(tables.getString(row, tables.column_indexOfColumn("TABLE_TYPE"))))
            names.add(tables.getString(row, tables.column_indexOfColumn("TABLE_NAME")));
        String table = choose("Table", names);
        if (table == null) return;
        // Any name reaching here that is neither AddColumnDialog nor NearestValueDialog opens
        // ShotReceiverDialog.
        if (name.equals("AddColumnDialog")) new AddColumnDialog(table, frame, name, database, null, null);
        else if (name.equals("NearestValueDialog")) new NearestValueDialog(table).open();
        else new ShotReceiverDialog(table).showDialog();
      }
    }
    catch (Exception e)
    {
      // A failure at any step, such as listing the connections or the tables, is recorded here and
      // the menu action just ends.
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Opens that geometry window: the two dialogs make a project, which then opens as one selected in the project list
   * does. The list opens in a Geometry tab; the project selected in it opens beside it in SegyGeometryPanel,
   * AsciiFieldEditor and IntegrityCheck, in place of the windows of the project before.
   */
  public static void openGeometryWindow(MainFrame frame, String name)
  {
    String path = null;
    if (name.equals("NewProjectDialog"))
    {
      NewProjectDialog dialog = new NewProjectDialog(frame);
      dialog.showDialog();
      // A dismissed dialog returns before the Geometry tab is touched.
      if (!dialog.confirmed) return;
      path = dialog.projectPath;
    }
    else if (name.equals("GeometryDialog"))
    {
      GeometryDialog dialog = new GeometryDialog(frame);
      dialog.showDialog();
      if (!dialog.accepted) return;
      path = dialog.geometryName;
    }
    // The result of showComponent is cast to JTabbedPane, and a new ProjectListWidget tab is
    // appended to it on every call, whatever tabs it already holds.
    JTabbedPane tabs = (JTabbedPane) frame.showComponent(JTabbedPane.class.getName(), "Geometry", null, false);
    // The callback reads selectedPath from the widget passed back to it, so each selection reopens
    // the project tabs.
    tabs.addTab("ProjectListWidget", new ProjectListWidget((list, data) -> openGeometryProject(tabs, ((ProjectListWidget) list).selectedPath)));
    // A path from either dialog opens at once, just as a selection in the list would.
    if (path != null) openGeometryProject(tabs, path);
  }

  static void openGeometryProject(JTabbedPane tabs, String path)
  {
    try
    {
      // The project is loaded before any tab is removed, so a path that fails to load leaves the
      // previous project's tabs in place.
      GeometryLoader project = new GeometryLoader(path);
      while (tabs.getTabCount() > 1) tabs.removeTabAt(1);
      // The loop above keeps only tab 0, the first tab of the pane, and these three are appended
      // after it.
      tabs.addTab("SegyGeometryPanel", new SegyGeometryPanel(project));
      tabs.addTab("AsciiFieldEditor", new AsciiFieldEditor(project));
      tabs.addTab("IntegrityCheck", new IntegrityCheck(project));
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /** The value picked in a TableChooserDialog listing the values in their order, or null. */
  static String choose(String title, ArrayList<String> values)
  {
    ArrayList<RecordTable.RecordRow> rows = new ArrayList<>();
    // add(0, ...) prepends, so values A, B, C are listed as C, B, A, and selectedIndex indexes
    // this reversed list.
    for (String value : values) rows.add(0, new RecordTable.RecordRow(value));
    TableChooserDialog dialog = new TableChooserDialog(new RecordTable.RecordTableModel(new String[] { title }, rows), rows);
    // A dialog closed without confirming, or with nothing selected (an index below 0), gives null,
    // which both callers treat as giving up.
    return dialog.confirmed && dialog.selectedIndex >= 0 ? rows.get(dialog.selectedIndex).values[0] : null;
  }
}
