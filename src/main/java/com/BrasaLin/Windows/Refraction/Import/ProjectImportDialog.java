/*
 * Collects an import type, a file path and two settings in a modal dialog, then runs a trace-grid
 * import from them. On confirm, isInputValid must pass; otherwise the click does nothing and the
 * dialog stays open. When it passes, a fresh TraceGridImporter gets the shared statics project
 * path and every widget value as string parameters, an ActionRunner executes it, and the dialog
 * disposes itself. Cancel only disposes. Exceptions anywhere are handed to ExceptionMonitor rather
 * than thrown to the caller.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.Import.TraceGridImporter;
import com.BrasaLin.Windows.Refraction.ImportTypeWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.TextFieldWidget;
import com.BrasaLin.Windows.Shared.ValueWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ProjectImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
  private static final String[] strings;

  static {
    String[] decoded = new String[12];
    int count = decodeStrings("", '\t', 85, decoded, 0);
    decodeStrings("", '\b', 44, decoded, count);
    strings = decoded;
  }

  /**
   * Unpacks the length-prefixed, XOR-masked segments of one packed string
   * into {@code out}, starting at {@code count}; returns the new count.
   */
  private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
    int[] mask = {100, 60, 59, 83, 117, 28, 105};
    int position = 0;
    int segmentLength = firstLength;
    while (true) {
      char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
      }
      out[count++] = new String(chars).intern();
      position += segmentLength;
      if (position >= packed.length()) {
        return count;
      }
      // The char just after a segment gives the next segment's length and is skipped, so the
      // prefixes take no part in the XOR step.
      segmentLength = packed.charAt(position);
      position++;
    }
  }

  protected JButton confirmButton = new JButton(strings[11]);
  protected JButton cancelButton = new JButton(strings[6]);

  protected FileChooserWidget pathField;
  /**
   * Field initializers run before the constructor body, so this widget and the two settings exist
   * before the layout adds them.
   */
  protected ImportTypeWidget staticsSelector = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Statics);
  protected TextFieldWidget pathSetting = new TextFieldWidget(3, strings[5]);
  protected ValueWidget flagSetting = new ValueWidget(3);

  public ProjectImportDialog() {
    try {
      this.getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      linearLayout.addComponent(staticsSelector, 0);
      pathField = new FileChooserWidget(false, 3, strings[8], this);
      linearLayout.addComponent(pathField, 0);
      LinearLayoutWidget settingsRow = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      settingsRow.addComponent(pathSetting, 10);
      settingsRow.addComponent(flagSetting, 10);
      LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
      buttonRow.addComponent(confirmButton, 0);
      buttonRow.addComponent(cancelButton, 0);
      confirmButton.addActionListener(this);
      cancelButton.addActionListener(this);
      buttonRow.addStretch(10);
      this.getContentPane().add(linearLayout, BorderLayout.CENTER);
      this.getContentPane().add(buttonRow, BorderLayout.SOUTH);
      this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Pack first so the height fits the contents, then only the width is forced to 650.
      this.pack();
      this.setSize(650, this.getSize().height);
      this.setTitle(strings[4]);
      this.setLocationRelativeTo(null);
      // With application modality, this call blocks the constructor until the dialog is closed.
      this.setVisible(true);
      this.requestFocus();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Both checks must pass: a valid type selection and a path naming an existing file, not just any
   * existing path. Any exception counts as invalid.
   */
  protected boolean isInputValid() {
    try {
      if (!this.staticsSelector.isSelectionValid()) {
        return false;
      }
      return Tools_FileSystem.exists_file(this.pathField.getPath());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object value) {
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == confirmButton) {
        if (!this.isInputValid()) {
          return;
        }
        // A new runner and importer are built on each valid confirm, so no parameters carry over
        // from an earlier import.
        ActionRunner actionRunner = new ActionRunner();
        TraceGridImporter importer = new TraceGridImporter();
        // The project path comes from shared application data, not from this dialog's widgets.
        String projectPath = SharedApplicationData.staticsProjectPath();
        importer.parameters.string_put(strings[7], projectPath);
        importer.parameters.string_put(strings[1], this.staticsSelector.getValue());
        importer.parameters.string_put(strings[0], this.pathSetting.getValue());
        importer.parameters.string_put(strings[9], this.flagSetting.getValue());
        importer.parameters.string_put(strings[10], this.pathField.getPath());
        // The import runs before dispose, so the dialog closes only after execute returns or
        // throws. If it throws, the catch logs it and the dialog stays open.
        actionRunner.execute(importer);
        this.dispose();
      }
      // After a confirm, the source is not the cancel button, so this returns without a second
      // dispose.
      if (event.getSource() != cancelButton) {
        return;
      }
      this.dispose();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
