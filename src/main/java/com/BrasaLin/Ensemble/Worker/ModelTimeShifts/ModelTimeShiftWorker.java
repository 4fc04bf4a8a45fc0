/*
 * Shifts the traces of shot ensembles in time by receiver times taken from an Eikonal2D model
 * chosen in a small Swing editor. The editor's combo lists subdirectories under the project path.
 * The first automatic load or a user selection stores the chosen value in the worker parameters,
 * rebuilds the model through loadModel and broadcasts a trigger. work() reads source values from
 * the first trace's headers and receiver values from each trace, asks the model for a receiver
 * time, and subtracts it from that trace's first-sample coordinate. The changed ensemble object is
 * then handed out as the only output.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Acts as an ensemble worker, the editor's parameter listener, the run button's action listener,
 * the combo's selection listener and a Messenger listener; the model, the editor widgets and the
 * refreshing flag are shared by these roles.
 */
public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	protected boolean processingFunction;
	protected boolean liveParameterEditing;
	/*===============================================================================================
	CONSTRUCTION
	===============================================================================================*/
	public ModelTimeShiftWorker()
	{
		try
		{
			// Labels come from the decoded string table, so strings must be initialised before any
			// instance is built.
			processingFunction = true;			// processing function
			workerName = strings[3];
			category = strings[13];
			description = strings[8];

			// Both flags are only set here; how they are read depends on the base class.
			configurable = true;	// editor widget present
			liveParameterEditing = true;	// on-fly parameter editing allowed
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	STRINGS
	===============================================================================================*/
	private static final String[] strings = decodeStrings();

	// decodes the chunked, xor-encoded string table
	private static String[] decodeStrings()
	{
		// Holds 27 entries, and strings[0] to strings[26] are the indices read elsewhere in the
		// class.
		String[] strArray = new String[27];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		// Each chunk's length is read from the character just after the previous chunk, so the
		// data alternates between a length character and the characters of one entry.
		outer: while (true) {
			int key = 70;
			pos++;
			String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						// A chunk is stored once every character has been unmasked; stage -1 means
						// the first data segment and stage 0 the second.
						String decoded = new String(chars).intern();
						switch (stage) {
						case 0:
							strArray[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							return strArray;
						default:
							strArray[count++] = decoded;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue outer;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\b';
							pos = -1;
							break;
						}
						// Switches to the second segment, which uses a different key, and restarts
						// the position just before its first length character.
						key = 111;
						pos++;
						chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
						stage = 0;
						break;
					}
					int mask;
					// The mask repeats every seven characters, so index 8 uses the same mask as
					// index 1, which is 107.
					switch (index % 7) {
					case 0: {
						mask = 109;
						break;
					}
					case 1: {
						mask = 107;
						break;
					}
					case 2: {
						mask = 19;
						break;
					}
					case 3: {
						mask = 55;
						break;
					}
					case 4: {
						mask = 99;
						break;
					}
					case 5: {
						mask = 68;
						break;
					}
					default: {
						mask = 52;
					}
					}
					// Each character is unmasked with the key XOR the mask for its position.
					chars[index] = (char)(chars[index] ^ (key ^ mask));
					++index;
				}
			}
		}
	}


	/*===============================================================================================
	IDENTIFICATION
	===============================================================================================*/
	@Override public String uniqueID()
	{
		// Identifier taken from the last slot of the string table.
		return strings[26];
	}


	/*===============================================================================================
	DATA
	===============================================================================================*/
	protected Ensemble ensemble = null;
	protected float [] scratchFloats = null;


	/*===============================================================================================
	GUI
	===============================================================================================*/
	protected LinearLayoutWidget editorLayout;
	protected ComboStringListWrapper directoryCombo;
	protected JButton runButton;
	/**
	 * Stays null when no directory is stored or when the model built from it is not valid, and
	 * work() checks for this.
	 */
	protected Eikonal2DModel model;


	/*===============================================================================================
	EVENTS
	===============================================================================================*/
	public void handleParameterWidgetChanged(Object sender) {}


	/*===============================================================================================
	ACTION PERFORMED
	===============================================================================================*/
	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The run button only rescans the project directories. Because the model is reloaded
			// there only when it is null, a model that is already loaded is kept.
			refreshDirectoryList();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	REPORT PARAMETER
	===============================================================================================*/
	@Override public void getParametersFromWidget()
	{
		try
		{
			// Nothing can be read before editorWidget() has built the combo.
			if (editorLayout == null) return;

			// no items in combo
			if (directoryCombo.getItemCount() < 1) return;

			// set selected string
			parameters.string_put(strings[10], directoryCombo.getSelectedString());

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	EDITOR WIDGET
	===============================================================================================*/
	@Override public boolean hasEditorWidget()
	{
		return true;
	}

	/**
	 * Builds the widgets only on the first call and returns the same layout afterwards.
	 */
	@Override public JComponent editorWidget() throws Exception
	{
		try
		{
			if (editorLayout == null)
			{
				// create layout
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				// create directory combo
				directoryCombo = new ComboStringListWrapper();
				// Selection changes arrive in handleGenericObjectListener, which ignores them
				// while refreshing is true.
				directoryCombo.listener().addListener(this);	// listen for selection changes

				// add directory label & combo
				editorLayout.addComponent(new JLabel(strings[22]), 0);
				editorLayout.createGapLabel(15);
				editorLayout.addComponent(directoryCombo, 0);

				// create button, handled by actionPerformed
				runButton = editorLayout.createButton(strings[17], this, 0);

				// filler at bottom
				editorLayout.addStretch(10);

				// refresh directory list
				refreshDirectoryList();

				// load model
				loadModel();

				// listen for messages
				Messenger.singleton().addListener(this);
			}
		}
		catch(Exception e1)
		{
			ExceptionMonitor.add(e1);
			// Logs the failure and still passes it on to the caller.
			throw e1;
		}
		return editorLayout;
	}


	/*===============================================================================================
	REFRESH DIRECTORY LIST
	===============================================================================================*/
	protected boolean refreshing = true;
	/**
	 * Holds refreshing true while the combo is refilled, so the selection events this causes do
	 * not reload the model a second time.
	 */
	protected void refreshDirectoryList()
	{
		try
		{
			refreshing = true;

			// get project dir
			RefractionContext rc = RefractionContext.getInstance();
			String projectDir = rc.projectPath() + strings[18];

			// get model child dirs
			ArrayList<String> models = Tools_FileSystem.subdirectories(projectDir, false);

			// add to combo
			directoryCombo.setStringArray(models);

			// set selected state according to param
			String str = parameters.string_get(strings[4], "");
			// Only a stored value longer than one character is passed to the combo as the
			// preferred selection.
			if (str.length() > 1) directoryCombo.setPreferredSelected(str);

			// if items exist and no model is loaded, do automatic load
			if (directoryCombo.getItemCount() < 1 ) { }		// no items to load
			else if (model == null)
			{
				// store param
				parameters.string_put(strings[10], directoryCombo.getSelectedString());

				// load
				loadModel();

				// trigger
				broadcast(this, strings[12]);
			}

			// Reached only if no step before it threw.
			refreshing = false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	LOAD MODEL
	===============================================================================================*/
	protected int lastShotIndex = -9999;
	/**
	 * Clears the model and the last shot index first, so an empty path, an invalid model or an
	 * exception leaves model null.
	 */
	protected void loadModel()
	{
		try
		{
			model = null;
			lastShotIndex = -9999;

			String path = parameters.string_get(strings[10], "");
			if (path.length() < 1) return;

			model = new Eikonal2DModel(path);
			// A model that reports itself invalid is dropped and not kept half-usable.
			if (model.isValid() == false) model = null;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	GENERIC OBJECT LISTENER
	===============================================================================================*/
	@Override public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// skip non-model combo
			if (sender != directoryCombo) return;
			// Ignores events fired by refreshDirectoryList itself, so one combo refill does not
			// cause two loads and two broadcasts.
			if (refreshing) return;

			// store param
			parameters.string_put(strings[10], directoryCombo.getSelectedString());

			// load model
			loadModel();

			// trigger
			broadcast(this, strings[21]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/*===============================================================================================
	HANDLE MESSENGER
	===============================================================================================*/
	@Override public void handleMessenger(Messenger.Message msg, Object sender, Object data)
	{
	}




	/*===============================================================================================
	WORK
	===============================================================================================*/
	@Override protected void work(Ensemble inputEnsemble) throws Exception {

		// The cancel state is read only here, before any work, and the per-trace loop tests this
		// stored value.
		boolean canceled = workStatus.isCanceled();
		try
		{
			// store my output ensemble
			this.ensemble = inputEnsemble;

			// Returning early skips the validation and setFinished calls at the end of the method.
			if (this.ensemble.traceCount() < 1) return;

			// return if the refraction context is not ready
			RefractionContext rc = RefractionContext.getInstance();
			if (rc.isReady() == false) return;


			// load model
			if (model == null) loadModel();
			if (model == null)
			{
				// A missing or invalid model is reported through errorMessage and success without
				// throwing.
				errorMessage = strings[14];
				success = false;
				return;
			}

			// get shot index
			int shotIndex = Tools_Ensemble.isShotEnsemble(inputEnsemble);
			// A negative index means the input is not a shot ensemble, and no trace is shifted.
			if (shotIndex < 0) { errorMessage = strings[1]; success = false; return; }

			// get header indeces
			int sx_Index = this.ensemble.dictionary().getEntryIndex(strings[15], strings[19]);
			int sy_Index = this.ensemble.dictionary().getEntryIndex(strings[16], strings[25]);
			int sd_Index = this.ensemble.dictionary().getEntryIndex(strings[16], strings[23]);
			// The value -9999 marks that the optional header entry is missing; sp then stays 0.
			int sp_Index = -9999;
			if (this.ensemble.dictionary().containsEntry(strings[16], strings[0]))
				sp_Index = this.ensemble.dictionary().getEntryIndex(strings[16], strings[7]);

			int rx_Index = this.ensemble.dictionary().getEntryIndex(strings[20], strings[5]);
			int ry_Index = this.ensemble.dictionary().getEntryIndex(strings[11], strings[2]);
			int rd_Index = this.ensemble.dictionary().getEntryIndex(strings[11], strings[24]);

			// get source info
			double sx = this.ensemble.trace(0).header().getDouble(sx_Index);
			// The source values come from trace 0 alone, so every trace in the shot is taken to
			// share that source.
			double sy = this.ensemble.trace(0).header().getDouble(sy_Index);
			double sd = this.ensemble.trace(0).header().getDouble(sd_Index);
			double sp = 0;
			if (sp_Index >= 0) sp = this.ensemble.trace(0).header().getDouble(sp_Index);
			// The maximum offset is passed to setupShot together with the source values.
			double maxoffs = Tools_Ensemble.maximumOffset(this.ensemble);

			try
			{
			// do shot stuff
			model.setupShot(-9999, sx, sy, sd, sp, maxoffs);
			// The model is set up again for every ensemble, and this index only records the shot
			// that was handled most recently.
			if (shotIndex != lastShotIndex)
			{
				// set last shot index
				lastShotIndex = shotIndex;
			}
			}catch (Exception e2){throw e2;}

			int i = 0;
			while (i < this.ensemble.traceCount())
			{
				// set trace header stats
				EnsembleTrace tr = this.ensemble.trace(i);
				// The receiver position and depth are read from each trace's own header.
				double group_x = tr.header().getDouble(rx_Index);
				double group_y = tr.header().getDouble(ry_Index);
				double ground_depth = tr.header().getDouble(rd_Index);

				// get model value for this receiver
				float receiverTime = model.receiverTime(-9999, group_x, group_y, ground_depth);

				// shift data up / down
				if (canceled) { break; }
				// Only times below 20000 are applied. A receiver time of 35.5, for example, moves
				// that trace's first-sample coordinate by -35.5, so its data is shifted earlier by
				// the model time.
				try{if (receiverTime < 20000) tr.data().addShiftToFirstSampleCoord(-receiverTime);}catch (Exception e2){throw e2;}
				i++;
			}
		}
		catch (Exception ex)
		{
			// Any exception stops the remaining traces, and its message becomes the worker's
			// error.
			ExceptionMonitor.add(ex);
			success = false;
			errorMessage = ex.getMessage();
		}

		// validate
		try{if (RefractionContext.validate() == null) return;}catch (Exception e1){throw e1;}

		// check cancel
		workStatus.setFinished(canceled == false);
	}


	/*===============================================================================================
	OUTPUT
	===============================================================================================*/
	public int outputCount() { return 1; }

	public String outputName(int idx) throws Exception
	{
		// Index 0 has its own name, and every other index gets the same fallback name.
		try{if (idx == 0) return strings[9];}catch (Exception e1){throw e1;}
		return strings[6];
	}

	public boolean outputValid(int idx) throws Exception
	{
		// single main output
		try{if (idx != 0) return false;}catch (Exception e1){throw e1;}
		// The output counts as valid only after work() has received an ensemble.
		return (this.ensemble != null);
	}

	/**
	 * Returns the input ensemble, which work() changed in place, and not a copy.
	 */
	@Override public Ensemble output(int idx) throws Exception
	{
		// single main output
		try{if (idx == 0) return this.ensemble;}catch (Exception e1){throw e1;}
		return null;
	}


} // class ModelTimeShiftWorker
