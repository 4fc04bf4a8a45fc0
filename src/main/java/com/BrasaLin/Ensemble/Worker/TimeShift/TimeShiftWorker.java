package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {

	protected Ensemble ensemble = null;
	
	// Widgets
	protected LinearLayoutWidget layout;
	
	//
	// Construction.
	//
	public TimeShiftWorker() {
		try {
			workerName = strings[4];
			category = strings[12];
			description = strings[1];
			enabled = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	} // End constructor.
	
	
	//
	// Overridden Base class methods.
	//
	@Override
	public String uniqueID() { 
		return strings[3];
	} // End uniqueID().

	// Respond to user modifying a parameter widget.

	public void handleParameterWidgetChanged(Object source) {
		try {
			
			this.getParametersFromWidget();
			
			broadcast(this, strings[7]);
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);

		}

	} // End handleParameterWidgetChanged().

	// Respond to messages from the messenger.
	public void handleMessenger(Messenger.Message message, Object source, Object message_data) {

	}

	// Respond to various events.
	public void handleGenericObjectListener(Object source, Object message_data) {
		try {

			this.getParametersFromWidget();

			// Notify that some parameters have changed.
			broadcast(this, strings[7]);

		} catch (Exception e) { ExceptionMonitor.add(e); }

	} // End handleGenericObjectListener().
	
	// Respond to various events.
	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// Notify that some parameters have changed.
			broadcast(this, strings[0]);

		} catch (Exception ex) { ExceptionMonitor.add(ex); }

	} // End actionPerformed().
	
	// Get parameters from widget.
	@Override
	public void getParametersFromWidget() {
		try {
			
			// Don't perform if I have not been created.
			if (layout == null) return;
			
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

		try {

			// Make on first call.
			if (layout == null) {

				// Widget.
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// Stretch.
				layout.addStretch(10);
				
			} // end if (layout == null)

			// Return.
			return layout;

		} catch (Exception e) { ExceptionMonitor.add(e); throw e; }

	} // End editorWidget().
	
	//
	// Methods.
	//
	public boolean requiresTraceTableColumns() {
		return false;
	}
	
	//
	// Work, the heart of the class.
	//
	protected void work(Ensemble ensemble_in) throws Exception {

		RefractionContext[] locker_a = SliderTimeShiftWorker.getRefractionCache(); 

		try {

			// Keep a reference to the input ensemble.
			this.ensemble = ensemble_in;

			// Refuse to proceed if we are missing what we need in our header 
			// dictionary.
			if (!this.ensemble.dictionary().containsEntry(strings[5], strings[9])) return;
			if (!this.ensemble.dictionary().containsEntry(strings[10], strings[6])) return;

			// Make accessors for the columns to use.
			int columnStatic = this.ensemble.dictionary().getEntryIndex(strings[13], strings[6]);
			int columnElevation = this.ensemble.dictionary().getEntryIndex(strings[2], strings[6]);

			// Walk the live traces.
			for (int i_traceIndex = 0; i_traceIndex < ensemble_in.traceCount(); ++i_traceIndex) {

				// Fetch the trace.
				EnsembleTrace t = ensemble_in.trace(i_traceIndex);

				// Fetch the current shifts for this trace.
				float staticCurrent = t.header().getFloat(columnStatic);
				float elevationCurrent = t.header().getFloat(columnElevation);
				
				// Stop if the refraction cache is unavailable.
				if (locker_a == null) return;

				float shift = 0.0f;

				// Only values below 2000 in magnitude are applied, each as a negative shift.
				if (Math.abs(elevationCurrent)<2000.0f)
					shift -= elevationCurrent;

				if (Math.abs(staticCurrent)<2000.0f)
					shift -= staticCurrent;

				// Now shift the trace as requested.			
				if (t.hasData()) {
					t.data().addShiftToFirstSampleCoord(shift);
				} // end if (t.hasData())	

			} // end for (int i_traceIndex = 0; i_traceIndex < ensemble_in.traceCount(); ++i_traceIndex)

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
				return strings[8];

		} catch (Exception e) { throw e; }

		return strings[11];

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
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		outer: while (true) {
			int key = 9;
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
							encodedLength = ""
									.length();
							chunkLength = ',';
							position = -1;
							break;
						}
						key = 87;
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
					case 0: mask = 31; break;
					case 1: mask = 22; break;
					case 2: mask = 119; break;
					case 3: mask = 53; break;
					case 4: mask = 37; break;
					case 5: mask = 115; break;
					default: mask = 64; break;
					}
					target[offset] = (char) (original ^ (xorKey ^ mask));
					index++;
				}
			}
		}
	} // end static

} // End class TimeShiftWorker.
