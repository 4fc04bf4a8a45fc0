package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

class ChoiceDialogsTest {

	@Test
	void buttonChoiceDialogReturnsTheButtonClicked() {
		ButtonChoiceDialog dialog = new ButtonChoiceDialog(LinearLayoutWidget.Direction.Vertical, null, "Choose", "a", "b", "c");
		ParameterDialogTest.whenShown(dialog, () -> dialog.buttons.get(1).doClick());
		dialog.showDialog();
		assertEquals(1, dialog.selectedIndex);
	}

	@Test
	void colorCellEditorReturnsTheColourChosen() throws Exception {
		ColorCellEditor editor = new ColorCellEditor();
		JButton cell = (JButton) editor.getTableCellEditorComponent(new JTable(), Color.red, false, 0, 0);
		ParameterDialogTest.whenShown(editor.dialog, () -> {
			editor.colorChooser.setColor(Color.blue);
			button(editor.dialog, "OK").doClick();
		});
		SwingUtilities.invokeAndWait(cell::doClick);
		assertEquals(Color.blue, editor.getCellEditorValue());
	}

	static JButton button(Container container, String command) {
		for (Component c : container.getComponents()) {
			if (c instanceof JButton && command.equals(((JButton) c).getActionCommand())) return (JButton) c;
			if (c instanceof Container) {
				JButton b = button((Container) c, command);
				if (b != null) return b;
			}
		}
		return null;
	}
}
