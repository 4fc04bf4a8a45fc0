/*
 * Shows a modal form for editing a Grid3D_Conversion's inline angle, origin and inline and
 * crossline bin sizes, and writes the edited values back into that grid when OK is pressed. The
 * constructor fills five text fields, lays them out beside labels above an OK/Cancel row, and then
 * shows itself. actionPerformed reads each field back, using the grid's current value as the
 * fallback, and applies it to the shared grid before closing. Labels come from the static strings
 * table, which is filled when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Registers itself as the action listener of both buttons, so one actionPerformed tells them apart
 * by event source.
 */
public class GridSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	/**
	 * The static initializer below runs at class load, before any instance exists, so strings is
	 * already assigned when these field initializers read it.
	 */
	protected JButton okButton = new JButton(strings[8]);
	protected JButton cancelButton = new JButton(strings[4]);
	
	/**
	 * Holds the angle in degrees: actionPerformed converts it to radians before storing it in the
	 * grid.
	 */
	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");
	protected JTextField inlineBinSizeField = new JTextField("");
	protected JTextField crosslineBinSizeField = new JTextField("");
	
	protected Grid3D_Conversion grid;
	
	private static final String[] strings;
	
	// Decodes the encrypted UI strings
	static {
		// Walks the packed string in chunks, and each chunk's length is read from the character
		// that follows the previous chunk. Each character is XORed with the current key combined
		// with a mask that cycles every 7 positions. A second pass with a new key and stage 0
		// stores the last values and assigns the result to strings.
		String[] decoded = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0012';
		int offset = -1;
		outer: while (true) {
			int key = 68;
			offset++;
			String chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int length = chars.length;
				int position = 0;
				while (true) {
					if (length <= position) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(offset);
									continue outer;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\r';
								offset = -1;
								break;
						}
						key = 30;
						offset++;
						chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (position % 7) {
						case 0:
							mask = 27;
							break;
						case 1:
							mask = 82;
							break;
						case 2:
							mask = 7;
							break;
						case 3:
							mask = 20;
							break;
						case 4:
							mask = 37;
							break;
						case 5:
							mask = 110;
							break;
						default:
							mask = 35;
							break;
					}
					chars[position] = (char) (chars[position] ^ (key ^ mask));
					position++;
				}
			}
		}
	}
	
	/**
	 * The angle and origin shown come from the caller's arguments, while the bin sizes are read
	 * from the grid itself.
	 */
	public GridSettingsDialog(Grid3D_Conversion grid, double angle, double originX, double originY) {
		try {
			
			this.grid = grid;
			
			getContentPane().setLayout(new BorderLayout());
			
			GridLayoutWidget objectWidget = new GridLayoutWidget(3, null);
			
			// Populate object widget
			
			angleField.setText(Tools_Strings.getString(angle, 2));
			// Origins are shown to 1 decimal place, while angle and bin sizes are shown to 2.
			originXField.setText(Tools_Strings.getString(originX, 1));
			originYField.setText(Tools_Strings.getString(originY, 1));
			inlineBinSizeField.setText(Tools_Strings.getString(this.grid.inlineBinSize(), 2));
			crosslineBinSizeField.setText(Tools_Strings.getString(this.grid.crosslineBinSize(), 2));
			
			int row = 0;
			
			// Each row puts a label in column 0 and its field in column 1, and row advances so the
			// five rows stack in order.
			objectWidget.createLabel(strings[2], row, 0); objectWidget.addComponent(angleField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[9], row, 0); objectWidget.addComponent(originXField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[1], row, 0); objectWidget.addComponent(originYField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[3], row, 0); objectWidget.addComponent(inlineBinSizeField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[6], row, 0); objectWidget.addComponent(crosslineBinSizeField, row, 1, 1, 10); row++;
			
			// Create linear layout widget that will hold buttons
			
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			layout.addComponent(okButton, 0);
			layout.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			layout.addStretch(10);			
			
			// Add widgets to dialog
			//
			getContentPane().add(objectWidget, BorderLayout.CENTER);
			getContentPane().add(layout, BorderLayout.SOUTH);
			
			// Display the dialog
			//
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// With application modality, setVisible(true) blocks until the dialog is disposed, so
			// requestFocus and the constructor's return run only after OK or Cancel closes it.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[0]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object) {
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// If anything throws, the exception goes to ExceptionMonitor and the dialog stays open.
		// Setters that already ran before the failure remain applied to the grid.
		try {
			// Handle OK Button Press
						//
						if (ae.getSource() == okButton) {
							
							// The grid stores radians, so the current angle is turned into degrees
							// to serve as the fallback. For example, π/2 gives 90. If the field
							// then reads 45, the grid receives 45·π/180 ≈ 0.785.
							double angle = grid.inlineAngle() * 180.0 / Math.PI;
							angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
							grid.setInlineAngle(angle * Math.PI / 180.0);
							
							// Both bin sizes are limited to the range 10 to 2000. Each falls back
							// to the grid's current value for that direction.
							double inlineBinSize = Tools_Widget.extractDouble(inlineBinSizeField, grid.inlineBinSize(), 10, 2000);
							double crosslineBinSize = Tools_Widget.extractDouble(crosslineBinSizeField, grid.crosslineBinSize(), 10, 2000);
							grid.setBinSize(inlineBinSize, crosslineBinSize);
							
							// The origin has no practical bounds, so only a value that cannot be
							// read falls back to the current origin.
							double originX = Tools_Widget.extractDouble(originXField, grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
							double originY = Tools_Widget.extractDouble(originYField, grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
							grid.setOrigin(originX, originY);
							dispose();
			
						}
			
						// Handle Cancel button press
						//
						if (ae.getSource() == cancelButton) {
							// Cancel closes the dialog without touching the grid, because nothing
							// is written until OK is pressed.
							dispose();
						}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
}
