/*
 * Runs a modal Swing dialog that converts SEG-Y files from a source folder into compressed copies
 * in a target folder. The constructor builds the layout and shows the dialog, so the constructor
 * blocks until the window closes. Clicks go to actionPerformed: Check runs checkFiles, Run runs
 * compressAll, and Cancel closes the dialog. compressAll validates both folders, then passes each
 * file name to compressFile, which filters by extension and writes either a windowed or a plain
 * compressed output. The loops read the static state held by SegyMainDialog, and all visible text
 * comes from the static string table through s.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyCompressDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

   protected FileChooserWidget sourcePathField, targetPathField;
   protected JTextField sampleCountField;
   protected JLabel statusLabel;
   protected JButton runButton, cancelButton, checkButton;
   protected JCheckBox windowedCheckBox;
   protected boolean enabled;


   public SegyCompressDialog() {
      super();
      sampleCountField = new JTextField(s(9));
      statusLabel = new JLabel("");
      windowedCheckBox = new JCheckBox(s(20));

      try {
         sourcePathField = new FileChooserWidget(true, 3, s(18), this);
         targetPathField = new FileChooserWidget(true, 3, s(12), this);
         LinearLayoutWidget filesLayoutWidget = LinearLayoutWidget.vert(0, null);
         filesLayoutWidget.addComponent(sourcePathField, 0);
         filesLayoutWidget.addComponent(targetPathField, 0);
         GridLayoutWidget layoutWidget = filesLayoutWidget.createGridLayoutWidget(3, s(21), 0);
         layoutWidget.addSimple(0, new JLabel(s(19)), sampleCountField);
         enabled = RefractionContext.getInstance().isEnabled();

         LinearLayoutWidget buttonsLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         runButton = buttonsLayoutWidget.createButton(s(0), this, 0);
         cancelButton = buttonsLayoutWidget.createButton(s(6), this, 0);
         checkButton = buttonsLayoutWidget.createButton(s(10), this, 0);

         buttonsLayoutWidget.addComponent(statusLabel, 10);
         buttonsLayoutWidget.addComponent(windowedCheckBox, 0);

         getContentPane().add(filesLayoutWidget, java.awt.BorderLayout.CENTER);
         getContentPane().add(buttonsLayoutWidget, java.awt.BorderLayout.SOUTH);

         // The dialog is application-modal and setVisible(true) is called inside the constructor,
         // so the constructor returns only after the dialog is closed.
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
         pack();
         // Keeps the height computed by pack and forces only the width.
         setSize(850, getSize().height);
         setTitle(s(14));
         setLocationRelativeTo(null);
         setVisible(true);
         requestFocus();
      } catch (Exception err) {
         ExceptionMonitor.add(err);
      }
   }


   /**
    * Callbacks from the two path choosers are ignored; the paths are read only when a button is
    * pressed.
    */
   public void handleGenericObjectListener(Object sender, Object data) {
   }


   protected void compressFile(String fileName) {
      // When the shared state is nonzero, the windowed branch also writes the plain compressed
      // version under the same target name.
      int n = SegyMainDialog.getState();

      try {
         boolean hasKnownExtension = false;
         try {
            // Names that end in none of the four suffixes are skipped silently; endsWith is
            // case-sensitive.
            if (! (fileName.endsWith(s(15)) || fileName.endsWith(s(4)) || fileName.endsWith(s(13)) || fileName.endsWith(s(16))))
               ;
            else
               hasKnownExtension = true;
         } catch (Exception e) {
            throw rethrow(e);
         }
         if (hasKnownExtension) {
            int sampleCount = Tools_Widget.extractInteger(sampleCountField, 100, 10, 100000);
            String sourcePath = sourcePathField.getPath();
            String targetPath = targetPathField.getPath();
            // Source and target use the same file name; compressAll has already rejected folder
            // strings that are equal when case is ignored.
            String fullFileName = sourcePath + java.io.File.separator + fileName;
            String targetFullFileName = targetPath + java.io.File.separator + fileName;
            Segy segy = new Segy();
            segy.setFileName(fullFileName);
            // Files that fail isFileOK are skipped without a status message.
            if (segy.isFileOK()) {
               if (windowedCheckBox.isSelected()) {
                  String prefix = "";
                  if (targetFullFileName.endsWith(s(17))) {
                     prefix = targetFullFileName.substring(0, targetFullFileName.length() - s(5).length());
                  }
                  // The suffix is appended to the whole target name, after any extension it
                  // already has.
                  targetFullFileName = targetFullFileName + s(2);
                  segy.outputWindowedCompression(targetFullFileName, sampleCount);
                  if (n != 0)
                     segy.outputCompressedVersion(targetFullFileName, sampleCount);
               } else {
                  segy.outputCompressedVersion(targetFullFileName, sampleCount);
               }
            }
         }
      } catch (Exception err) {
         // Errors for one file are logged and swallowed, so compressAll moves on to the next file.
         ExceptionMonitor.add(err);
      }
   }


   /**
    * Returns false only when a folder check fails or an exception escapes; it returns true even if
    * single files failed inside compressFile.
    */
   public boolean compressAll() {
      // getFlagValue gives 38 when the state is 0, so the loop covers every file. For any other
      // state it gives 0, and the loop stops after the first file.
      int n = SegyMainDialog.getFlagValue();

      try {
         String sourcePath = sourcePathField.getPath();
         String targetPath = targetPathField.getPath();
         // Validation messages show in red; the colour switches to blue only after all three
         // checks pass.
         statusLabel.setForeground(Color.RED);
         if (!Tools_FileSystem.exists_path(sourcePath)) {
            statusLabel.setText(s(22));
            return false;
         }
         if (!Tools_FileSystem.exists_path(targetPath)) {
            statusLabel.setText(s(11));
            return false;
         }
         // Only the path strings are compared, so two different spellings of the same folder pass
         // this check.
         if (targetPath.equalsIgnoreCase(sourcePath)) {
            statusLabel.setText(s(8));
            return false;
         }
         statusLabel.setForeground(Color.BLUE);
         statusLabel.setText("");
         // This method runs on the event thread from actionPerformed, so without paintImmediately
         // the label would not repaint until the whole batch ends.
         statusLabel.paintImmediately(0, 0, 1000, 30);
         ArrayList<String> fileNames = Tools_FileSystem.files(sourcePath, false, false);
         Iterator<String> it = fileNames.iterator();
         while (true) {
            if (!it.hasNext())
               break;
            String fileName = it.next();
            statusLabel.setText(fileName);
            statusLabel.paintImmediately(0, 0, 1000, 30);
            compressFile(fileName);

            if (n == 0) {
               break;
            }
         }
         return true;
      } catch (Exception err) {
         ExceptionMonitor.add(err);
         return false;
      }
   }


   /**
    * Opens each file in the source folder and calls changeSampleInterval(4000) on every file that
    * passes isFileOK, so it changes the files it checks.
    */
   public boolean checkFiles() {
      int n = SegyMainDialog.getFlagValue();

      try {
         String sourcePath = sourcePathField.getPath();
         statusLabel.setForeground(Color.RED);
         if (!Tools_FileSystem.exists_path(sourcePath)) {
            statusLabel.setText(s(7));
            return false;
         }
         statusLabel.setForeground(Color.BLUE);
         statusLabel.setText("");
         statusLabel.paintImmediately(0, 0, 1000, 30);
         ArrayList<String> fileNames = Tools_FileSystem.files(sourcePath, false, false);
         Iterator<String> it = fileNames.iterator();
         while (true) {
            if (!it.hasNext())
               break;
            String fileName = it.next();
            String fullFileName = sourcePath + java.io.File.separator + fileName;
            statusLabel.setText(fullFileName);
            statusLabel.paintImmediately(0, 0, 1000, 30);
            Segy segy = new Segy();
            try {
               segy.setFileName(fullFileName);
               boolean fileOK = segy.isFileOK();
               // With state 0, n is 38, so this return and the break below never fire. Otherwise
               // the method returns the first file's isFileOK result before any change is made.
               if (n == 0)
                  return fileOK;
               if (fileOK)
                  segy.changeSampleInterval(4000);
            } catch (Exception err) {
               // Unlike compressAll, a failure here reaches the outer catch, ends the whole check
               // and returns false.
               throw rethrow(err);
            }
            if (n == 0) {
               break;
            }
         }
         return true;
      } catch (Exception err) {
         ExceptionMonitor.add(err);
         return false;
      }
   }


   public void actionPerformed(ActionEvent e) {
      try {
         if (e.getSource() == checkButton) {
            checkFiles();
            return;
         }
         if (e.getSource() == runButton) {
            // The dialog stays open after a failed check so the red status message stays visible.
            if (!compressAll())
               return;
            dispose();
         }
         // Reached after the Run branch too, but there the source is runButton, so dispose is not
         // called twice.
         if (e.getSource() == cancelButton)
            dispose();
      } catch (Exception err) {
         ExceptionMonitor.add(err);
      }
   }


   /**
    * Filled once by the static initializer; s reads indexes 0 to 22.
    */
   private static final String[] strings;


   // Decodes the string table used by this dialog.
   static {
      // Cuts the source string into segments, each preceded by a character that gives its length
      // (the first length is 13). Every character is XORed with a key, and the decoded strings are
      // stored in order.
      String[] array = new String[23];

      int sp = 0;

      String noctis = "";
      int sky = noctis.length();

      int t1 = -1;
      char staris = '\r'; // 13;

      outer:
      while (true) {
         int t = 1;
         t1++;
         // Math.min clips the last segment at the end of the source string.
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
               int magic = 97;
               // Positions cycle through seven keys; position 6 keeps the default of 97.
               switch (open % 7) {
                  case 0: {
                     magic = 23;
                     break;
                  }
                  case 1: {
                     magic = 79;
                     break;
                  }
                  case 2: {
                     magic = 24;
                     break;
                  }
                  case 3: {
                     magic = 58;
                     break;
                  }
                  case 4: {
                     magic = 72;
                     break;
                  }
                  case 5: {
                     magic = 108;
                     break;
                  }
               }
               // The key is combined with t, which is 1 on the first pass over a source string and
               // 93 on the second.
               nothing[and] = (char) (x2 ^ (hidden ^ magic));
               open++;
            }

            String hello = new String(nothing).intern();
            // m is -1 for segments of the first source string (default branch) and 0 after the
            // reset below. When the first source runs out, the default branch switches to the
            // second source with length 24, and case 0 publishes the array when that source runs
            // out.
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
                  staris = 24;
                  t1 = -1;
                  break;
               }
            }
            t = 93;
            t1++;
            crescendo = noctis.substring(t1, Math.min(t1 + staris, noctis.length()));
            n2 = 0;
         }
      }
   }


   /**
    * Indexes outside 0 to 22 throw ArrayIndexOutOfBoundsException.
    */
   private String s(int n) {
      return strings[n];
   }


   /**
    * Returns the cause unchanged, so callers can write throw rethrow(e) and the compiler sees a
    * plain throw.
    */
   private static Exception rethrow(Exception cause) {
      return cause;
   }

}
