package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Menus.RefractionMenu;
import com.BrasaLin.Windows.Shared.PrimaryToolPanel;
import com.BrasaLin.Windows.Shared.SecondaryToolPanel;
import com.BrasaLin.Windows.Shared.TertiaryToolPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

public class SegyMainDialog extends JDialog implements ActionListener, ClipboardOwner {

   protected JMenuBar menuBar = new JMenuBar();
   protected JMenu fileMenu;
   protected RefractionMenu refractionMenu;
   protected SyntheticMenu syntheticMenu;
   protected JTabbedPane tabbedPane;
   protected Segy segy;
   protected Segy_Dictionary segyDictionary;
   protected SegyHeaderPanel2 headerPanel;
   protected SegyHeaderPanel tracePanel;
   protected JMenuItem copyFullScreenItem;
   protected JMenuItem copyWindowItem;
   protected JMenuItem closeItem;
   protected JMenu toolsMenu;


   public SegyMainDialog(boolean modal) {
      super();
      int n = getState();

      fileMenu = new JMenu(s(3));
      tabbedPane = new JTabbedPane();
      segy = new Segy();
      segyDictionary = new Segy_Dictionary();
      toolsMenu = new JMenu(s(7));

      try {
         if (modal) {
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            if (n != 0)
               setModalityType(Dialog.ModalityType.MODELESS);
         } else {
            setModalityType(Dialog.ModalityType.MODELESS);
         }
         setJMenuBar(menuBar);
         menuBar.add(fileMenu);
         closeItem = new JMenuItem(s(5));
         fileMenu.add(closeItem);
         closeItem.addActionListener(this);
         syntheticMenu = new SyntheticMenu(menuBar);
         menuBar.add(toolsMenu);
         copyFullScreenItem = new JMenuItem(s(11));
         toolsMenu.add(copyFullScreenItem);
         copyFullScreenItem.addActionListener(this);
         copyWindowItem = new JMenuItem(s(9));
         toolsMenu.add(copyWindowItem);
         copyWindowItem.addActionListener(this);

         getContentPane().setLayout(new BorderLayout());
         getContentPane().add(tabbedPane, BorderLayout.CENTER);
         headerPanel = new SegyHeaderPanel2(segy, segyDictionary);
         tracePanel = new SegyHeaderPanel(segy, segyDictionary);
         tabbedPane.addTab(s(2), headerPanel);
         tabbedPane.addTab(s(10), tracePanel);

         addTabs();

         setSize(1100, 950);
         setLocationRelativeTo(null);
         setVisible(true);
         requestFocus();
         setTitle(s(4));
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }


   public void lostOwnership(Clipboard clipboard, Transferable contents) {
   }


   protected void copyScreenshot(boolean fullScreen) {
      try {
         Point point = getLocationOnScreen();
         Dimension size = getSize();
         Rectangle rectangle = new Rectangle(point, size);
         Toolkit toolkit = Toolkit.getDefaultToolkit();
         if (fullScreen) {
            Dimension fullSize = toolkit.getScreenSize();
            rectangle = new Rectangle(fullSize);
         }
         Robot robot = new Robot();
         BufferedImage image = robot.createScreenCapture(rectangle);
         ImageTransferable transferable = new ImageTransferable(image);
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         clipboard.setContents(transferable, this);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }
   }


   private class ImageTransferable implements Transferable {
      Image image;

      public ImageTransferable(Image image) {
         this.image = image;
      }


      public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {

         if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
            return image;
         } else {
            throw new UnsupportedFlavorException(flavor);
         }
      }


      public DataFlavor [] getTransferDataFlavors() {
         DataFlavor [] flavors = new DataFlavor[] {
               DataFlavor.imageFlavor
         };

         return flavors;
      }


      public boolean isDataFlavorSupported(DataFlavor flavor) {
         DataFlavor [] flavors = getTransferDataFlavors();

         int n = getState();
         int i = 0;
         boolean r = false;

         while (true) {
            if (i < flavors.length) {
               r = flavor.equals(flavors[i]);
               if (n != 0)
                  break;
               if (r)
                  return true;

               i++;
               if (n == 0)
                  continue;
            }
            r = false;
            break;
         }
         if (RefractionContext.getInstance() == null)
            setState(++n);
         return r;
      }
   }


   public void actionPerformed(ActionEvent e) {
      try {
         if (e.getSource() == copyWindowItem)
            copyScreenshot(false);
         if (e.getSource() == copyFullScreenItem)
            copyScreenshot(true);
         if (e.getSource() == closeItem)
            dispose();
      } catch (Exception err) {
         ExceptionMonitor.add(err);
      }
   }


   protected void addTabs() {
      try {
         JTabbedPane toolsTabs = new JTabbedPane();
         toolsTabs.addTab(s(13), new PrimaryToolPanel());
         toolsTabs.addTab(s(8), new SecondaryToolPanel());
         toolsTabs.addTab(s(6), new TertiaryToolPanel());
         toolsTabs.addTab(s(1), new MapPanel(false));
         tabbedPane.add(s(0), toolsTabs);
      } catch (Exception err) {
         err.printStackTrace();
      }
   }


   private static int state;


   public static void setState(int n) {
      state = n;
   }


   public static int getState() {
      return state;
   }


   public static int getFlagValue() {
      if (getState() == 0)
         return 38;
      return 0;
   }


   private static final String[] strings;


   // Decodes the string table used by this dialog.
   static {
      String[] array = new String[14];

      int sp = 0;

      String noctis = "";
      int sky = noctis.length();

      int t1 = -1;
      char staris = '\u0006'; // 6;
      setState(0);

      outer:
      while (true) {
         int t = 22;
         t1++;
         String crescendo = noctis.substring(t1, Math.min(t1 + staris, noctis.length()));
         int n2 = -1;
         while (true) {
            int m = n2;
            char[] nothing = crescendo.toCharArray();
            int w = nothing.length;
            int open = 0;
            while (true) {
               if (w <= open)
                  break;
               int hidden = t;
               int and = open;
               char x2 = nothing[and];
               int magic = 64;
               switch (open % 7) {
                  case 0: {
                     magic = 95;
                     break;
                  }
                  case 1: {
                     magic = 75;
                     break;
                  }
                  case 2: {
                     magic = 28;
                     break;
                  }
                  case 3: {
                     magic = 16;
                     break;
                  }
                  case 4: {
                     magic = 92;
                     break;
                  }
                  case 5: {
                     magic = 31;
                     break;
                  }
               }
               nothing[and] = (char) (x2 ^ (hidden ^ magic));
               open++;
            }

            String hello = new String(nothing).intern();
            switch (m) {
               case 0: {
                  array[sp++] = hello;
                  if ((t1 += staris) < sky) {
                     staris = noctis.charAt(t1);
                     break;
                  }
                  strings = array;
                  break outer;
               }
               default: {
                  array[sp++] = hello;

                  if ((t1 += staris) < sky) {
                     staris = noctis.charAt(t1);
                     continue outer;
                  }
                  noctis = "";
                  sky = noctis.length();
                  staris = 6;
                  t1 = -1;
                  break;
               }
            }
            t = 5;
            t1++;
            crescendo = noctis.substring(t1, Math.min(t1 + staris, noctis.length()));
            n2 = 0;
         }
      }
   }


   private String s(int n) {
      return strings[n];
   }

}
