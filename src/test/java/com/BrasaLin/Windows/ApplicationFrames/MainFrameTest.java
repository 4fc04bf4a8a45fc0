/*
 * Tests MainFrame as the application's component manager. It opens components by class name into
 * tab areas, reuses or locks them, closes them, and checks the menus that Main.createMainWindow
 * builds, including the geometry items. The GUI tests build frames on the event thread, then poll
 * Window.getWindows from the test thread with sleeps. Clicks that may open modal dialogs are
 * queued with invokeLater so they cannot block the test thread. Each such test disposes every
 * window in finally, so no window is left over for the next one.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Geometry.AsciiFieldEditor;
import com.BrasaLin.Windows.Geometry.IntegrityCheck;
import com.BrasaLin.Windows.Geometry.NewProjectDialog;
import com.BrasaLin.Windows.Geometry.ProjectListWidget;
import com.BrasaLin.Windows.Geometry.SegyGeometryPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainFrameTest
{
  /**
   * A class name rather than a class, because showComponent looks components up by name.
   */
  static final String PANEL = DelayTimePanel.class.getName();

  @Test
  void startOpensAndClosesComponentByClassName()
  {
    MainFrame frame = Main.createMainWindow();
    // createMainWindow registers the frame as the shared component manager, so calls made through
    // the singleton reach this frame.
    assertSame(frame, SharedApplicationData.singleton().getComponentManager());
    // eleven menus; the picking menu stops at its hidden tier setting before it adds itself
    assertEquals(10, frame.getJMenuBar().getMenuCount());

    // With the last argument true, a later call returns the component already shown, as the
    // wide-layout test asserts; false opens another one.
    Component shown = SharedApplicationData.singleton().getComponentManager().showComponent(PANEL, null, null, true);
    assertEquals(1, frame.leftTabs.getTabCount());
    assertSame(shown, frame.leftTabs.getSelectedComponent());
    // closing the selected (last) tab closes that one alone
    frame.showComponent(PANEL, null, null, false);
    frame.closeSelectedComponent();
    assertEquals(1, frame.leftTabs.getTabCount());
    frame.closeSelectedComponent();
    assertEquals(0, frame.leftTabs.getTabCount());

    // The first item of menu 1 opens an InfoTabbedPane as the selected left tab.
    frame.getJMenuBar().getMenu(1).getItem(0).doClick();
    assertEquals(InfoTabbedPane.class, frame.leftTabs.getSelectedComponent().getClass());
    frame.dispose();
  }

  @Test
  void everyOpenItemNamesAComponentInTheBuild() throws Exception
  {
    JMenu open = Main.createMainWindow().getJMenuBar().getMenu(0);
    // The Open menu has one item per OPEN_ITEMS name plus five others.
    assertEquals(Main.OPEN_ITEMS.length + 5, open.getItemCount());
    for (String className : Main.OPEN_ITEMS)
    {
      // Passing false loads the class without running its static initialisers. getConstructor
      // throws, and so fails the test, when there is no public no-argument constructor.
      Class<?> type = Class.forName(className, false, getClass().getClassLoader());
      assertTrue(Component.class.isAssignableFrom(type), className);
      type.getConstructor();
    }
    for (String name : Main.DATABASE_ITEMS)
      assertTrue(Component.class.isAssignableFrom(Class.forName("com.BrasaLin.Windows.JDBC." + name, false, getClass().getClassLoader())), name);
  }

  @Test
  void eachOpenItemOpensItsWindowButADialogThatDisposedItself() throws Exception
  {
    MainFrame[] frame = new MainFrame[1];
    // The one-element array lets the lambda set the frame, since a lambda can only capture
    // effectively final locals.
    SwingUtilities.invokeAndWait(() -> frame[0] = Main.createMainWindow());
    JMenu open = frame[0].getJMenuBar().getMenu(0);
    Set<String> openedNothing = new TreeSet<>();
    try
    {
      for (int i = 0; i < open.getItemCount(); i++)
      {
        // Submenus are skipped; only plain items are clicked.
        if (open.getItem(i) instanceof JMenu) continue;
        String name = open.getItem(i).getText();
        SwingUtilities.invokeLater(open.getItem(i)::doClick);
        boolean shown = false;
        // Waits up to 150 × 20 ms, 3 s. An item counts as opened when a showing window or the
        // selected left tab has a simple class name equal to the item's text, so item texts must
        // be simple class names.
        for (int t = 0; t < 150 && !shown; t++, Thread.sleep(20))
        {
          for (Window window : Window.getWindows())
            shown |= window.isShowing() && window.getClass().getSimpleName().equals(name);
          Component tab = frame[0].leftTabs.getSelectedComponent();
          shown |= tab != null && tab.getClass().getSimpleName().equals(name);
        }
        if (!shown) openedNothing.add(name);
        // Closes every other window and every tab before the next item, so a match cannot come
        // from an earlier one.
        SwingUtilities.invokeAndWait(() -> {
          for (Window window : Window.getWindows()) if (window != frame[0]) window.dispose();
          frame[0].closeAllComponents();
        });
      }
      // with no project its table cannot be read: the dialog disposes itself and is not shown again
      assertEquals(Set.of("ProjectPathDialog"), openedNothing);
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> {
        for (Window window : Window.getWindows()) window.dispose();
      });
    }
  }

  @Test
  void singleReusesLockedStaysWideLayoutFillsBothAreas()
  {
    // In the wide layout the non-reused second instance goes to the right area, giving one tab on
    // each side.
    MainFrame frame = new MainFrame(SharedApplicationData.layoutWide);
    Component first = frame.showComponent(PANEL, null, null, true);
    assertSame(first, frame.showComponent(PANEL, null, null, true));
    Component second = frame.showComponent(PANEL, null, null, false);
    assertNotSame(first, second);
    assertEquals(1, frame.leftTabs.getTabCount());
    assertEquals(1, frame.rightTabs.getTabCount());

    // closeAllComponents leaves the locked component alone, so exactly one tab remains, in
    // whichever area holds it.
    Component locked = frame.showAndLockComponent(PANEL, null, null);
    frame.closeAllComponents();
    assertEquals(1, frame.leftTabs.getTabCount() + frame.rightTabs.getTabCount());
    assertSame(locked, frame.leftTabs.getTabCount() == 1 ? frame.leftTabs.getComponentAt(0) : frame.rightTabs.getComponentAt(0));

    // An unknown class name gives null rather than an exception.
    assertNull(frame.showComponent("no.such.Component", null, null, false));
    frame.dispose();
  }

  @Test
  void geometryItemsOpenTheDialogsAndTheListWhoseProjectOpensItsWindows() throws Exception
  {
    MainFrame[] frame = new MainFrame[1];
    SwingUtilities.invokeAndWait(() -> frame[0] = Main.createMainWindow());
    // The geometry submenu sits at index OPEN_ITEMS.length + 4 of the Open menu.
    JMenu geometry = (JMenu) frame[0].getJMenuBar().getMenu(0).getMenuComponent(Main.OPEN_ITEMS.length + 4);
    try
    {
      // the new-project dialog is modal: it shows, then closes unconfirmed and opens nothing more
      SwingUtilities.invokeLater(() -> geometry.getItem(0).doClick());
      Window dialog = null;
      // Polls up to 100 × 50 ms, 5 s, for a showing NewProjectDialog.
      for (int i = 0; i < 100 && dialog == null; i++, Thread.sleep(50))
        for (Window window : Window.getWindows())
          if (window instanceof NewProjectDialog && window.isShowing()) dialog = window;
      assertTrue(dialog != null);
      SwingUtilities.invokeAndWait(dialog::dispose);

      String project = Files.createTempDirectory("geometry").resolve("survey").toString();
      // listenerHub is private; broadcasting through it makes the list announce a selection as a
      // click would.
      Field hub = ProjectListWidget.class.getDeclaredField("listenerHub");
      hub.setAccessible(true);
      SwingUtilities.invokeAndWait(() -> {
        geometry.getItem(2).doClick();
        // Item 2 opens a tabbed pane whose first tab is the project list.
        JTabbedPane tabs = (JTabbedPane) frame[0].leftTabs.getSelectedComponent();
        ProjectListWidget list = (ProjectListWidget) tabs.getComponentAt(0);
        // a project selected in the list (the list's root is a hidden folder name: the test gives the folder in full)
        list.selectedPath = project;
        try
        {
          // The selection is broadcast twice, and the pane still holds four tabs (the list and
          // three panels), so a repeated selection adds no duplicates.
          for (int i = 0; i < 2; i++) ((GenericObjectListener) hub.get(list)).broadcast(list, null);
        }
        catch (IllegalAccessException e)
        {
          throw new AssertionError(e);
        }
        assertEquals(4, tabs.getTabCount());
        assertEquals(SegyGeometryPanel.class, tabs.getComponentAt(1).getClass());
        assertEquals(AsciiFieldEditor.class, tabs.getComponentAt(2).getClass());
        assertEquals(IntegrityCheck.class, tabs.getComponentAt(3).getClass());
      });
    }
    finally
    {
      SwingUtilities.invokeAndWait(() -> {
        for (Window window : Window.getWindows()) window.dispose();
      });
    }
  }
}
