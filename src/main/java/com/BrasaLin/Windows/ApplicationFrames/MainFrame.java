/*
 * showComponent creates the requested class through its no-argument constructor. A window shows
 * itself, and anything else becomes a tab in whichever pane has fewer tabs. Components added
 * through showAndLockComponent go into locked, and every close method leaves them open. The layout
 * passed to the constructor decides whether the right pane exists.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/** The main window: shows the components the menus ask for in one tab area, or a left and a right one in the wide layout. */
public class MainFrame extends JFrame implements IComponentManager
{
  protected final JTabbedPane leftTabs = new JTabbedPane();
  /**
   * This is null in the single layout, and every use checks for that.
   */
  protected final JTabbedPane rightTabs;
  protected final Set<Component> locked = new HashSet<>();

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  public MainFrame(int layout)
  {
    super("Seismic");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    // Only the wide layout splits the window into two panes.
    if (layout == SharedApplicationData.layoutWide)
    {
      rightTabs = new JTabbedPane();
      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftTabs, rightTabs);
      split.setResizeWeight(0.5);
      getContentPane().add(split);
    }
    else
    {
      rightTabs = null;
      getContentPane().add(leftTabs);
    }
    setSize(1200, 800);
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public Component showComponent(String className, String title, String toolTip, boolean single)
  {
    try
    {
      // With single set, an existing tab of exactly this class is selected and returned, searching
      // the left pane first. Without single the inner loop never runs, so a new instance is always
      // made.
      for (JTabbedPane tabs : new JTabbedPane[] { leftTabs, rightTabs })
      {
        for (int i = 0; single && tabs != null && i < tabs.getTabCount(); i++)
        {
          if (tabs.getComponentAt(i).getClass().getName().equals(className))
          {
            tabs.setSelectedIndex(i);
            return tabs.getComponentAt(i);
          }
        }
      }
      // a dialog may show itself (modally) or dispose itself while it is being created: it is not shown again;
      // a window that was never shown tells of its dispose only through its root pane losing its parent
      Set<Component> opened = new HashSet<>();
      // The mask lets in only window and container events, so anything that is not a WindowEvent
      // is a ContainerEvent. A window that had any window event, or a root pane that lost its
      // parent, ends up in opened.
      AWTEventListener listener = e -> {
        if (e instanceof WindowEvent) opened.add(((WindowEvent) e).getWindow());
        else if (((ContainerEvent) e).getChild() instanceof JRootPane)
          ((ContainerEvent) e).getChild().addPropertyChangeListener("ancestor", p -> { if (p.getNewValue() == null) opened.add((Component) p.getOldValue()); });
      };
      // The listener is active only while the constructor runs, and finally removes it even when
      // the constructor throws.
      Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.WINDOW_EVENT_MASK | AWTEvent.CONTAINER_EVENT_MASK);
      Component component;
      try
      {
        // A missing class or an inaccessible or throwing constructor goes to the catch below, and
        // null is returned.
        component = (Component) Class.forName(className).getDeclaredConstructor().newInstance();
      }
      finally
      {
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
      }
      if (component instanceof Window)
      {
        // A window is shown only if it is hidden and sent no event while being built. Example: a
        // modal dialog that showed and closed inside its constructor is not shown again.
        if (!component.isVisible() && !opened.contains(component))
        {
          component.setVisible(true);
        }
        return component;
      }
      if (component instanceof FrameContent)
      {
        FrameContent content = (FrameContent) component;
        title = content.getFrameTitle() != null ? content.getFrameTitle() : title;
        toolTip = content.getFrameToolTip() != null ? content.getFrameToolTip() : toolTip;
      }
      // The right pane is chosen only when it has strictly fewer tabs. Example: left 2 and right 1
      // picks right, while left 2 and right 2 picks left.
      JTabbedPane tabs = rightTabs != null && rightTabs.getTabCount() < leftTabs.getTabCount() ? rightTabs : leftTabs;
      // Without any title, the tab takes the class's simple name.
      tabs.addTab(title != null ? title : component.getClass().getSimpleName(), null, component, toolTip);
      tabs.setSelectedComponent(component);
      return component;
    }
    catch (Exception e)
    {
      // Any failure is reported to ExceptionMonitor and null is returned, so callers must check
      // for null.
      ExceptionMonitor.add(e);
      return null;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public Component showAndLockComponent(String className, String title, String toolTip)
  {
    // single is false, so a locked component is always a new instance.
    Component component = showComponent(className, title, toolTip, false);
    if (component != null)
    {
      locked.add(component);
    }
    return component;
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////////
  protected void close(JTabbedPane tabs, boolean all)
  {
    if (tabs == null)
    {
      return;
    }
    // An empty pane gives −1 here, and the loop then does nothing.
    int selected = tabs.getSelectedIndex();
    // Tabs are removed from the end so that removals do not shift the indexes still to be visited.
    for (int i = tabs.getTabCount() - 1; i >= 0; i--)
    {
      if ((all || i == selected) && !locked.contains(tabs.getComponentAt(i)))
      {
        tabs.removeTabAt(i);
      }
    }
  }

  @Override
  public void closeSelectedComponent()
  {
    // This acts on the left pane only, the same as closeLeftSelectedComponent.
    close(leftTabs, false);
  }

  @Override
  public void closeAllComponents()
  {
    close(leftTabs, true);
    close(rightTabs, true);
  }

  @Override
  public void closeLeftSelectedComponent()
  {
    close(leftTabs, false);
  }

  @Override
  public void closeRightSelectedComponent()
  {
    // In the single layout rightTabs is null and this does nothing.
    close(rightTabs, false);
  }

  @Override
  public void closeAllLeftComponents()
  {
    close(leftTabs, true);
  }

  @Override
  public void closeAllRightComponents()
  {
    close(rightTabs, true);
  }
}
