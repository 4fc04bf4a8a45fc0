/*
 * Tests the shared choice dialogs, the button choice dialog, the colour cell editor and the titled
 * choice dialog. Helper threads click them while the test thread waits in their modal calls.
 * whenShown and the thread in the last test poll for the window, then queue the click on the event
 * thread. button finds a button anywhere in a container by its action command.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

class ChoiceDialogsTest {

	// Runs the user's action on the event thread once the (modal) window is up
	static void whenShown(Window window, Runnable action) {
		new Thread(() -> {
			// Waits with no upper bound, so if the window never shows, this thread keeps polling
			// until it is interrupted.
			while (!window.isShowing()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
			SwingUtilities.invokeLater(action);
		}).start();
	}

	@Test
	void buttonChoiceDialogReturnsTheButtonClicked() {
		ButtonChoiceDialog dialog = new ButtonChoiceDialog(LinearLayoutWidget.Direction.Vertical, null, "Choose", "a", "b", "c");
		boolean[] shown = new boolean[1];
		whenShown(dialog, () -> {
			// Records that the second button is on screen before clicking it, so the test also
			// checks that the button was laid out.
			shown[0] = dialog.buttons.get(1).isShowing();
			dialog.buttons.get(1).doClick();
		});
		dialog.showDialog();
		assertTrue(shown[0]);
		assertEquals(1, dialog.selectedIndex);
	}

	@Test
	void closingTheButtonChoiceDialogChoosesNoButton() {
		ButtonChoiceDialog dialog = new ButtonChoiceDialog(LinearLayoutWidget.Direction.Vertical, null, "Choose", "a", "b");
		whenShown(dialog, () -> dialog.dispatchEvent(new java.awt.event.WindowEvent(dialog, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		dialog.showDialog();
		// Closing the window without a click leaves the index at -1.
		assertEquals(-1, dialog.selectedIndex);
	}

	@Test
	void colorCellEditorReturnsTheColourChosen() throws Exception {
		ColorCellEditor editor = new ColorCellEditor();
		JButton cell = (JButton) editor.getTableCellEditorComponent(new JTable(), Color.red, false, 0, 0);
		whenShown(editor.dialog, () -> {
			editor.colorChooser.setColor(Color.blue);
			button(editor.dialog, "OK").doClick();
		});
		// The cell's button opens the modal colour dialog from within invokeAndWait. whenShown's
		// action picks blue and clicks OK inside that modal loop.
		SwingUtilities.invokeAndWait(cell::doClick);
		assertEquals(Color.blue, editor.getCellEditorValue());
	}

	@Test
	void choiceDialogReturnsTheTitleOfTheButtonPressed() {
		ChoiceDialog.Buttons buttons = new ChoiceDialog.Buttons();
		buttons.add("Update", "Recompute the delay times", "update");
		buttons.add("", null, "cancel");
		new Thread(() -> {
			JButton update = null;
			while (update == null) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
				for (Window w : Window.getWindows())
					if (w instanceof ChoiceDialog && w.isShowing()) update = button(w, "update");
			}
			SwingUtilities.invokeLater(update::doClick);
		}).start();
		// The constructor blocks while the dialog shows. buttonTitle must equal the third argument
		// given to add for the button pressed.
		ChoiceDialog dialog = new ChoiceDialog("Delay times", null, "The picks changed", buttons);
		assertEquals("update", dialog.buttonTitle);
	}

	static JButton button(Container container, String command) {
		for (Component c : container.getComponents()) {
			// Searches depth-first and returns the first match in component order, or null.
			if (c instanceof JButton && command.equals(((JButton) c).getActionCommand())) return (JButton) c;
			if (c instanceof Container) {
				JButton b = button((Container) c, command);
				if (b != null) return b;
			}
		}
		return null;
	}
}
