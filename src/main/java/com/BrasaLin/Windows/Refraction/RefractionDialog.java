package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.GridGeometry;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

public class RefractionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	
	protected JButton okButton = new JButton(strings[6]);
	protected JButton cancelButton = new JButton(strings[7]);
	
	protected JTextField angleField = new JTextField("");
	protected JTextField originXField = new JTextField("");
	protected JTextField originYField = new JTextField("");
	protected JTextField binSizeField = new JTextField("");
	
	protected Grid3D_Conversion grid;
	protected GridGeometry model;
	
	private static final String[] strings;
	
	// Decodes the encrypted UI strings
	static {
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\b';
		int offset = -1;
		outer: while (true) {
			int key = 66;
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
								chunkLength = '\u0006';
								offset = -1;
								break;
						}
						key = 96;
						offset++;
						chunk = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (position % 7) {
						case 0:
							mask = 52;
							break;
						case 1:
							mask = 69;
							break;
						case 2:
							mask = 124;
							break;
						case 3:
							mask = 33;
							break;
						case 4:
							mask = 92;
							break;
						case 5:
							mask = 15;
							break;
						default:
							mask = 124;
							break;
					}
					chars[position] = (char) (chars[position] ^ (key ^ mask));
					position++;
				}
			}
		}
	}
	
	public RefractionDialog(Grid3D_Conversion grid, GridGeometry model, double angle, double originX, double originY) {
		try {
			
			this.grid = grid;
			this.model = model;
			
			getContentPane().setLayout(new BorderLayout());
			
			GridLayoutWidget objectWidget = new GridLayoutWidget(3, null);
			
			// Populate object widget
			
			angleField.setText(Tools_Strings.getString(angle, 2));
			originXField.setText(Tools_Strings.getString(originX, 1));
			originYField.setText(Tools_Strings.getString(originY, 1));
			binSizeField.setText(Tools_Strings.getString(this.model.binSize(), 2));
			
			int row = 0;
			
			objectWidget.createLabel(strings[8], row, 0); objectWidget.addComponent(angleField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[0], row, 0); objectWidget.addComponent(originXField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[2], row, 0); objectWidget.addComponent(originYField, row, 1, 1, 10); row++;
			objectWidget.createLabel(strings[1], row, 0); objectWidget.addComponent(binSizeField, row, 1, 1, 10); row++;
			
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
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(strings[4]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object) {
	}
	
	protected void applyFields() {
		try {
			
			double angle = grid.inlineAngle() * 180.0 / Math.PI;
			angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
			grid.setInlineAngle(angle * Math.PI / 180.0);
			
			double binSize = Tools_Widget.extractDouble(binSizeField, 100.0, 10, 2000);
			grid.setBinSize(binSize, binSize);
			
			double originX = Tools_Widget.extractDouble(originXField, grid.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
			double originY = Tools_Widget.extractDouble(originYField, grid.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
			grid.setOrigin(originX, originY);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			// Handle OK Button Press
						//
						if (ae.getSource() == okButton) {
							
							double angle = model.angle() * 180.0 / Math.PI;
							angle = Tools_Widget.extractDouble(angleField, angle, -360, 360);
							model.setAngle(angle * Math.PI / 180.0);
							
							double binSize = Tools_Widget.extractDouble(binSizeField, model.binSize(), 10, 2000);
							model.setBinSize(binSize);
							
							double originX = Tools_Widget.extractDouble(originXField, model.originX(), -Double.MAX_VALUE, Double.MAX_VALUE);
							double originY = Tools_Widget.extractDouble(originYField, model.originY(), -Double.MAX_VALUE, Double.MAX_VALUE);
							model.setOrigin(originX, originY);
							applyFields();
							dispose();
			
						}
			
						// Handle Cancel button press
						//
						if (ae.getSource() == cancelButton) {
							dispose();
						}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
}
