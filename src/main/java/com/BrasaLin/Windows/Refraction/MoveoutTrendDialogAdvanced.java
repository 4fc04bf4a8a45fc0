/*
 * Shows a modal dialog with a RefractionWindow2 trend panel in the centre and six buttons along
 * the bottom, each handled by actionPerformed. The isLarge flag only chooses the width, 1350
 * instead of 1050 pixels, at a fixed height of 850. OK refreshes the panel model, broadcasts
 * MoveoutTrendModified via Messenger and disposes the dialog. Save and Export pass a chosen file
 * name to the panel, Reset refreshes its rays, and Copy puts a screen capture of the dialog on the
 * system clipboard using the inner ImageTransferable. Captions, chooser arguments and the title
 * are read from the labels array built in the static initializer.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Image;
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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Listens to its own buttons as ActionListener and serves as the clipboard owner for copied
 * screenshots.
 */
public class MoveoutTrendDialogAdvanced extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner {
  protected RefractionContext owner;
  protected RefractionWindow2 trendPanel;
  protected JLabel spacerLabel = new JLabel("", SwingConstants.CENTER);
  protected JButton okButton, cancelButton, copyButton, resetButton, saveButton, exportButton;

  /**
   * Captions are set outside the try block, before layout. Since the dialog is application-modal,
   * setVisible(true) does not return until the dialog closes, so the constructor blocks until
   * then. An exception inside the try goes to ExceptionMonitor, and the dialog may then never
   * appear.
   */
  public MoveoutTrendDialogAdvanced(boolean isLarge) {
    okButton = new JButton(labels[2]);
    cancelButton = new JButton(labels[10]);
    copyButton = new JButton(labels[3]);
    resetButton = new JButton(labels[0]);
    saveButton = new JButton(labels[8]);
    exportButton = new JButton(labels[4]);
    try {
      owner = RefractionContext.getInstance();
      getContentPane().setLayout(new BorderLayout());
      trendPanel = new RefractionWindow2();
      Tools_FontChanger.changeSizeOfFont(spacerLabel, 2);
      // Order of addition is screen order: OK and Cancel, then the spacer label (added with 10
      // rather than 0) separating the groups, then Export, Save, Reset and Copy.
      LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonPanel.addComponent(okButton, 0);
      buttonPanel.addComponent(cancelButton, 0);
      buttonPanel.addComponent(spacerLabel, 10);
      buttonPanel.addComponent(exportButton, 0);
      buttonPanel.addComponent(saveButton, 0);
      buttonPanel.addComponent(resetButton, 0);
      buttonPanel.addComponent(copyButton, 0);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      copyButton.addActionListener(this);
      resetButton.addActionListener(this);
      saveButton.addActionListener(this);
      exportButton.addActionListener(this);
      getContentPane().add(trendPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      isReady();
      setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
      // For example, isLarge true gives 1350 x 850 and false gives 1050 x 850. The size is set
      // before setLocationRelativeTo(null), so centring uses the final size.
      if (isLarge) {
        setSize(1350, 850);
      } else {
        setSize(1050, 850);
      }
      setTitle(labels[9]);
      setLocationRelativeTo(null);
      setVisible(true);
      requestFocus();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  protected boolean isReady() {
    return true;
  }

  public void handleGenericObjectListener(Object objSrc, Object objParam) {
  }

  /**
   * Compares the source by identity with each button field; other sources are ignored. One try
   * covers every branch, so a failure in refresh, save or export is logged and leaves the dialog
   * open.
   */
  public void actionPerformed(ActionEvent event) {
    try {
      Object objSrc = event.getSource();
      if (objSrc == okButton) {
        // The model is refreshed first, so the broadcast is sent only if that succeeds, and
        // dispose comes last.
        trendPanel.refreshModel();
        Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
        dispose();
      } else if (objSrc == saveButton) {
        String fileName = Tools_Chooser.getSaveFileName(labels[5]);
        // Names under three characters count as cancelled and nothing is saved; the export branch
        // below applies the same check.
        if (fileName.length() < 3) return;
        trendPanel.saveModelFile(fileName);
      } else if (objSrc == exportButton) {
        String fileName = Tools_Chooser.getSaveFileName(labels[1]);
        if (fileName.length() < 3) return;
        trendPanel.exportModelFile(fileName);
      } else if (objSrc == cancelButton) {
        dispose();
      } else if (objSrc == copyButton) {
        copyScreenshot();
      } else if (objSrc == resetButton) {
        reset();
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Grabs the screen area under getBounds(), which for this top-level dialog is in screen
   * coordinates, so the picture includes the frame and anything overlapping it. new Robot() throws
   * AWTException where low-level input is not permitted, such as in a headless environment, and
   * that is logged.
   */
  protected void copyScreenshot() {
    try {
      //  take a screen capture
      Rectangle rect = getBounds();
      Robot robot = new Robot();
      BufferedImage image = robot.createScreenCapture(rect);
      //  copy to clipboard
      ImageTransferable transferable = new ImageTransferable(image);
      Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // Registering this dialog as owner means lostOwnership is invoked here when something else
      // takes the clipboard.
      systemClipboard.setContents(transferable, this);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Asks the panel to rebuild its rays; a failure is logged rather than passed back to
   * actionPerformed.
   */
  protected void reset() {
    try {
      trendPanel.refreshModelRays();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Empty implementation of the <code>ClipboardOwner</code> interface.
   *
   * @param aClipboard     the <code>Clipboard</code>
   * @param aContents  the <code>Transferable</code>
   */
  public void lostOwnership(Clipboard aClipboard, Transferable aContents) {
  }

  /**
   * Holds one image for the clipboard and advertises imageFlavor as its only format.
   */
  private class ImageTransferable implements Transferable {
    Image image;

    public ImageTransferable(Image anImage) {
      image = anImage;
    }

    /**
     * Returns the image only for imageFlavor and a non-null image; every other case throws
     * UnsupportedFlavorException.
     */
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
      if (flavor.equals(DataFlavor.imageFlavor) && image != null) {
        return image;
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
    }

    public DataFlavor[] getTransferDataFlavors() {
      DataFlavor[] flavors = new DataFlavor[1];
      flavors[0] = DataFlavor.imageFlavor;
      return flavors;
    }

    /**
     * Loops over the array from getTransferDataFlavors, so a flavor added there is accepted here
     * as well.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      DataFlavor[] flavors = getTransferDataFlavors();
      for (int i = 0; i < flavors.length; i++) {
        if (flavor.equals(flavors[i])) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Eleven strings indexed by the constructor and by actionPerformed; written once, in the static
   * block.
   */
  private static final String[] labels;

  static {
    // Decodes two encoded blocks in sequence. Each segment of segmentLength characters starting at
    // pos goes into the next slot. The character right after a segment gives the next length, and
    // the pos++ at the loop top skips it. Math.min clips a segment that would overrun the data.
    // Once pos reaches the block length, the second block is loaded with segment length 20 and
    // seed 50, and lastBlock ends the loop when that block is used up.
    String[] decoded = new String[11];
    int count = 0;
    String data = "";
    int length = "".length();
    int segmentLength = 25;
    int pos = -1;
    int seed = 35;
    boolean lastBlock = false;
    while (true) {
      pos++;
      decoded[count++] = decode(data.substring(pos, Math.min(pos + segmentLength, data.length())), seed);
      if ((pos += segmentLength) < length) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      // continue with the second encoded block
      data = "";
      length = "".length();
      segmentLength = 20;
      pos = -1;
      seed = 50;
      lastBlock = true;
    }
    labels = decoded;
  }

  /**
   * XORs character i with seed ^ shift, with the shift cycling every seven positions. For example,
   * seed 35 at i = 0 gives 35 ^ 83 = 112, and i = 7 gives the same key. Interning lets equal
   * labels share one String.
   */
  private static String decode(String segment, int seed) {
    char[] characters = segment.toCharArray();
    for (int i = 0; i < characters.length; i++) {
      int shift;
      switch (i % 7) {
        case 0:
          shift = 83;
          break;
        case 1:
          shift = 66;
          break;
        case 2:
          shift = 78;
          break;
        case 3:
          shift = 89;
          break;
        case 4:
          shift = 105;
          break;
        case 5:
          shift = 67;
          break;
        default:
          shift = 56;
          break;
      }
      characters[i] = (char) (characters[i] ^ (seed ^ shift));
    }
    return new String(characters).intern();
  }
}
