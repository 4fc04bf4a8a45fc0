package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ParameterRowWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ParameterTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener  {

	protected Ensemble ensemble = null;
	
	// Widgets
	protected JTabbedPane tabs;
	protected ArrayList<ParameterRowWidget> widgets;
	protected ArrayList<JCheckBox> checkBoxes;
	protected ArrayList<JTextField> textFields;
	
	// Keys
	protected ArrayList<String> nameKeys;
	protected ArrayList<String> labels;
	protected ArrayList<String> shiftKeys;
	protected ArrayList<String> enabledKeys;
	
	//
	// Construction.
	//
	public ParameterTimeShiftWorker() {
		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 
				
		nameKeys = new ArrayList<String>();
		labels = new ArrayList<String>();
		shiftKeys = new ArrayList<String>();
		enabledKeys = new ArrayList<String>();
		
		try {
			workerName = strings[17];
			category = strings[1];
			description = strings[15];
			enabled = true;

			for(int i_0 = 0; i_0 < 4; ++i_0) {
				nameKeys.add(strings[10] + Integer.toString(i_0));		
				labels.add(strings[14] + Integer.toString(i_0));
				shiftKeys.add(strings[18] + Integer.toString(i_0));
				enabledKeys.add(strings[16] + Integer.toString(i_0));
				
				if((locker_a == null) || (locker_a == null)) return;
			} // end for(int i_0 = 0; i_0 < 4; ++i_0)
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	} // End constructor.
	
	
	//
	// Overridden Base class methods.
	//
	@Override
	public String uniqueID() { 
		return strings[6];
	} // End uniqueID().

	// Respond to messages from the messenger.
	public void handleMessenger(Messenger.Message message, Object source, Object message_data) {
		try {
			
			// Does this warrant a refresh?
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged) {
				this.refreshWidgets();
			} // end if
			
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
		
	} // End handleMessenger().

	// Respond to various events.
	public void handleGenericObjectListener(Object source, Object message_data) {
		try {

			RefractionContext.update();

			// Notify that some parameters have changed.
			broadcast(this, strings[5]);

		} catch (Exception e) { ExceptionMonitor.add(e); }

	} // End handleGenericObjectListener().
	
	// Respond to various events.
	@Override
	public void actionPerformed(ActionEvent e) {
		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 
		
		try {
			
			for (int i_0 = 0; i_0 < widgets.size(); ++i_0) {
				if((locker_a == null)) return;
				
				if (e.getSource() == checkBoxes.get(i_0)) {
					parameters.bool_put(enabledKeys.get(i_0), checkBoxes.get(i_0).isSelected());
				}

				if (e.getSource() == textFields.get(i_0)) {
					parameters.double_put(shiftKeys.get(i_0), Double.parseDouble(textFields.get(i_0).getText()));
				}
			} // end for

			// Notify that some parameters have changed.
			broadcast(this, strings[12]);
				
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	} // End actionPerformed().
	
	// Get parameters from widget.
	@Override
	public void getParametersFromWidget() {
		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache();

		try {

			// If I have not been created, return.
			if (tabs == null) return;	
			
			RefractionContext.update();
			
			// Walk and push.
			for(int i_0 = 0; i_0 < widgets.size(); ++i_0) {

				// Wiring.
				parameters.bool_put(enabledKeys.get(i_0), checkBoxes.get(i_0).isSelected());
				parameters.double_put(shiftKeys.get(i_0), Double.parseDouble(textFields.get(i_0).getText()));
							
				if((locker_a == null) || (locker_a == null)) return;
			} // end for
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
	} // End getParametersFromWidget().

	//
	// Parameter widget.
	//
	@Override
	public boolean hasEditorWidget() {
		return true;
	} // End hasEditorWidget().
	
	//
	// Method returns our parameter widget for displaying in GUI window. 
	//
	@Override
	public JComponent editorWidget() throws Exception {

		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 
		
		try {

			// Make on first call.
			if (tabs == null) {
				
				// Create a tabbed pane as the parent.
				tabs = new JTabbedPane();
		
				// Create the check boxes.
				checkBoxes = new ArrayList<JCheckBox>();
				
				// Create text fields.
				textFields = new ArrayList<JTextField>();				
				
				// Create the widgets.
				widgets = new ArrayList<ParameterRowWidget>();

				build: {
					// Walk our parameters and create the needed tabs.
					for(int i_0 = 0; i_0 < nameKeys.size(); ++i_0) {

						// Make the panel.
						LinearLayoutWidget column = LinearLayoutWidget.vert(0, null);
						
						tabs.addTab(String.format(strings[13], i_0+1), column);
						
						// Label panel for the column.
						ParameterRowWidget widget = new ParameterRowWidget(null, 0, this.parameters, this, nameKeys.get(i_0), labels.get(i_0), strings[11], strings[0]);

						// Enable.
						JCheckBox enableCB = new JCheckBox(strings[20]);				
						enableCB.addActionListener(this);
						checkBoxes.add(enableCB);
						
						// Shift percent.
						JTextField shiftField = new JTextField(strings[3]);			
						shiftField.addActionListener(this);
						textFields.add(shiftField);
						
						// Append the row to the value list.
						widgets.add(widget);					
						
						widget.addSimple(2, new JLabel(strings[19]), shiftField);
						widget.addSimple(3, new JLabel(" "), enableCB);
						
						column.addComponent(widget, 0);
						
						// Get out what I need to populate my widgets.
						double shift_d = parameters.double_get(shiftKeys.get(i_0), 1.0);
						shiftField.setText(Double.toString(shift_d));
						
						// Get the enable.
						boolean enable_d = parameters.bool_get(enabledKeys.get(i_0), false);	
						enableCB.setSelected(enable_d);

						// Add stretch for visually pleasing.
						column.addStretch(10);
						
						if((locker_a == null) || (locker_a == null)) break build;	
					} // end for(int i_0 = 0; i_0 < nameKeys.size(); ++i_0)
												
					this.refreshWidgets();
					
					Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
				} // end build

				Messenger.singleton().addListener(this);

			} // end if

			return tabs;

		} catch (Exception e) { ExceptionMonitor.add(e); throw e; }

	} // End editorWidget().
	
	//
	// Hook for refreshing the widgets; does nothing here.
	//
	protected void refreshWidgets() {
	} // End refreshWidgets().

	//
	// Methods.
	//
	public boolean requiresTraceTableColumns() {

		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 
		
		try {
			
			// Check each pair.
			for(int i_0 = 0; i_0 < nameKeys.size(); ++i_0) {
				
				String offset_s = parameters.string_get(nameKeys.get(i_0), strings[2]);
				boolean enable_b = parameters.bool_get(enabledKeys.get(i_0), false);
				
				if((locker_a == null)) 				return enable_b;
				
				// If enabled, return.
				if (enable_b) {
					if (offset_s.equalsIgnoreCase(strings[4])) 
						return true;
				} // end if
				
				if((locker_a == null)) 				return false;
				
			} // end for
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		
		// No columns needed.
		return false;
		
	} // End requiresTraceTableColumns().
	
	//
	// Work, the heart of the class.
	//
	protected void work(Ensemble ensemble_in) throws Exception {

		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 
				
		try {

			// Keep a reference to the input ensemble.
			this.ensemble = ensemble_in;

			// If the widget exists, push its shift values to the parameter tree.
			if (tabs != null) {
				
				// Walk and push to our parameter tree.
				for(int i_0 = 0; i_0 < this.shiftKeys.size(); ++i_0) {

					// Wiring.
					parameters.double_put(this.shiftKeys.get(i_0), Double.parseDouble(textFields.get(i_0).getText()));
					
					if((locker_a == null)) break;
				} // end for				
							
			} // end if
			
			// Walk each one.
			for(int i_0 = 0; i_0 < nameKeys.size(); ++i_0) {

				String offset_s = parameters.string_get(nameKeys.get(i_0), strings[7]);
				String labelApply_s = parameters.string_get(labels.get(i_0), strings[7]);
				double shift_d = parameters.double_get(shiftKeys.get(i_0), 1.0);
				boolean enable_b = parameters.bool_get(enabledKeys.get(i_0), false);
								
				if((locker_a == null)) return;
				
				if (enable_b) {
					
					if (this.ensemble.dictionary().containsEntry(offset_s, labelApply_s)) {

						// Grab our column accessor.
						int columnIndex = this.ensemble.dictionary().getEntryIndex(offset_s, labelApply_s);

						// Walk the traces.
						for (int i_traceIndex = 0; i_traceIndex < this.ensemble.traceCount(); ++i_traceIndex) {

							// Fetch the trace.
							EnsembleTrace t = this.ensemble.trace(i_traceIndex);

							// Fetch the current shifts for this trace.
							double valueMeasured_d = t.header().getDouble(columnIndex);	

							// Apply any mods to our total shift.
							double shift_d_trace = shift_d * valueMeasured_d;

							t.data().addShiftToFirstSampleCoord((float)(shift_d_trace));
							
							if((locker_a == null)) break;
						} // end for(int i_traceIndex = 0; i_traceIndex < this.ensemble.traceCount(); ++i_traceIndex)

					} // end if	
										
				} // end if
				
				if((locker_a == null)) return;
			} // end for

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();

		}

	} // End work().

	//
	// Methods to deal with outputs.
	//
	public int outputCount() {
		return 1;
	} // End outputCount().

	public boolean outputValid(int i_index) throws Exception {
		try {

			if (i_index != 0) return false;

			return ensemble != null;

		} catch (Exception e) { throw e; }

	} // End outputValid().

	public String outputName(int i_index) throws Exception {
		try {

			if (i_index == 0)
				return strings[9];

		} catch (Exception e) { throw e; }

		return strings[8];

	} // End outputName().

	@Override
	public Ensemble output(int i_index) throws Exception {
		try {

			if (i_index == 0)
				return this.ensemble;

			return null;

		} catch (Exception e) { throw e; }

	} // End output().
	
	//
	// Reload the parameter widget from parameters.
	//
	public void reloadEditorWidgetFromParams() {
		
	}
	
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[21];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int key = 43;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int mode = -1;
			while (true) {
				int currentMode = mode;
				int savedMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int chunkKey = key;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferView = buffer;
					int keyView = chunkKey;
					charCount = remaining;
					if (remaining <= index) {
						String value = new String(buffer).intern();
						int finalCount = charCount;
						switch (currentMode) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0007';
							position = -1;
							break;
						}
						key = 34;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						mode = 0;
						break;
					}
					char[] target = buffer;
					int xorKey = chunkKey;
					int offset = index;
					char original = target[offset];
					int mask;
					switch (index % 7) {
					case 0: mask = 37; break;
					case 1: mask = 92; break;
					case 2: mask = 102; break;
					case 3: mask = 43; break;
					case 4: mask = 43; break;
					case 5: mask = 120; break;
					default: mask = 51; break;
					}
					target[offset] = (char) (original ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	} // end static

} // End class ParameterTimeShiftWorker.
