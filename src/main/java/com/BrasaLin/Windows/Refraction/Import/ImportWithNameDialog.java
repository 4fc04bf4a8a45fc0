package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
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
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ImportWithNameDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
  private static final String[] strings;

  static {
    String[] decoded = new String[14];
    int count = decodeStrings("", '\u0015', 22, decoded, 0);
    decodeStrings("", '\u0006', 9, decoded, count);
    strings = decoded;
  }

  /**
   * Unpacks the length-prefixed, XOR-masked segments of one packed string
   * into {@code out}, starting at {@code count}; returns the new count.
   */
  private static int decodeStrings(String packed, int firstLength, int key, String[] out, int count) {
    int[] mask = {30, 120, 102, 75, 101, 124, 30};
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
      segmentLength = packed.charAt(position);
      position++;
    }
  }

  protected JButton confirmButton = new JButton(strings[9]);
  protected JButton cancelButton = new JButton(strings[10]);

  protected ImportTypeWidget staticsSelector;
  protected FileChooserWidget pathField;
  protected JTextField nameField;

  protected TextFieldWidget modeSetting;
  protected ValueWidget flagSetting;

  public TraceGridImporter importAction;

  public ImportWithNameDialog() {
    staticsSelector = new ImportTypeWidget(3, ImportTypeWidget.ImportType.Statics);
    pathField = new FileChooserWidget(true, false, 2, strings[0], this);
    nameField = new JTextField("");
    modeSetting = new TextFieldWidget(3, strings[5]);
    flagSetting = new ValueWidget(3);

    importAction = null;

    try {
      this.getContentPane().setLayout(new BorderLayout());
      LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      linearLayout.addComponent(staticsSelector, 0);
      LinearLayoutWidget settingsRow = linearLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      settingsRow.addComponent(modeSetting, 10);
      settingsRow.addComponent(flagSetting, 10);
      linearLayout.addComponent(pathField, 0);
      linearLayout.addHorzPair(new JLabel(strings[3]), 0, nameField, 10);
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
      this.setSize(650, 400);
      this.setTitle(strings[6]);
      this.setLocationRelativeTo(null);
      this.setVisible(true);
      this.requestFocus();
      this.isPathValid();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void reopen() {
    try {
      this.setVisible(true);
      this.requestFocus();
      this.isPathValid();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected boolean isPathValid() {
    try {
      if (!this.staticsSelector.isSelectionValid()) {
        return false;
      }
      return Tools_FileSystem.exists_path(this.pathField.getPath());
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return false;
    }
  }

  @Override
  public void handleGenericObjectListener(Object source, Object value) {
  }

  public String getStaticsValue() {
    return this.staticsSelector.getValue();
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      if (event.getSource() == confirmButton) {
        if (!this.isPathValid()) {
          return;
        }
        this.importAction = new TraceGridImporter();
        String projectPath = SharedApplicationData.staticsProjectPath();
        this.importAction.parameters.string_put(strings[1], this.nameField.getText());
        this.importAction.parameters.string_put(strings[2], projectPath);
        this.importAction.parameters.string_put(strings[8], this.staticsSelector.getValue());
        this.importAction.parameters.string_put(strings[7], this.modeSetting.getValue());
        this.importAction.parameters.string_put(strings[13], this.flagSetting.getValue());
        this.importAction.parameters.string_put(strings[11], this.pathField.getPath());
        this.dispose();
      }
      if (event.getSource() != cancelButton) {
        return;
      }
      this.importAction = null;
      this.dispose();
    }
    catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
