package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class MainFrameTest
{
  static final String PANEL = DelayTimePanel.class.getName();

  @Test
  void startOpensAndClosesComponentByClassName()
  {
    MainFrame frame = Main.createMainWindow();
    assertSame(frame, SharedApplicationData.singleton().getComponentManager());
    // eleven menus; the picking menu stops at its hidden tier setting before it adds itself
    assertEquals(10, frame.getJMenuBar().getMenuCount());

    Component shown = SharedApplicationData.singleton().getComponentManager().showComponent(PANEL, null, null, true);
    assertEquals(1, frame.leftTabs.getTabCount());
    assertSame(shown, frame.leftTabs.getSelectedComponent());
    frame.closeSelectedComponent();
    assertEquals(0, frame.leftTabs.getTabCount());

    frame.getJMenuBar().getMenu(1).getItem(0).doClick();
    assertEquals(InfoTabbedPane.class, frame.leftTabs.getSelectedComponent().getClass());
    frame.dispose();
  }

  @Test
  void everyOpenItemNamesAComponentInTheBuild() throws Exception
  {
    JMenu open = Main.createMainWindow().getJMenuBar().getMenu(0);
    assertEquals(Main.OPEN_ITEMS.length + 1, open.getItemCount());
    for (String className : Main.OPEN_ITEMS)
    {
      Class<?> type = Class.forName(className, false, getClass().getClassLoader());
      assertTrue(Component.class.isAssignableFrom(type), className);
      type.getConstructor();
    }
    for (String name : Main.DATABASE_ITEMS)
      assertTrue(Component.class.isAssignableFrom(Class.forName("com.BrasaLin.Windows.JDBC." + name, false, getClass().getClassLoader())), name);
  }

  @Test
  void singleReusesLockedStaysWideLayoutFillsBothAreas()
  {
    MainFrame frame = new MainFrame(SharedApplicationData.layoutWide);
    Component first = frame.showComponent(PANEL, null, null, true);
    assertSame(first, frame.showComponent(PANEL, null, null, true));
    Component second = frame.showComponent(PANEL, null, null, false);
    assertNotSame(first, second);
    assertEquals(1, frame.leftTabs.getTabCount());
    assertEquals(1, frame.rightTabs.getTabCount());

    Component locked = frame.showAndLockComponent(PANEL, null, null);
    frame.closeAllComponents();
    assertEquals(1, frame.leftTabs.getTabCount() + frame.rightTabs.getTabCount());
    assertSame(locked, frame.leftTabs.getTabCount() == 1 ? frame.leftTabs.getComponentAt(0) : frame.rightTabs.getComponentAt(0));

    assertNull(frame.showComponent("no.such.Component", null, null, false));
    frame.dispose();
  }
}
