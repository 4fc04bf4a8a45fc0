/*
 * Runs as an ensemble pipeline step that merges one header value into the shared dataset's trace
 * table. work takes the header entry name from the worker's parameters and hands it, with the
 * incoming ensemble, to the trace table of the singleton RefractionContext. The ensemble is stored
 * before the readiness check, so it is passed through on the single output port whether or not a
 * merge happened. Failures are logged and recorded on the worker rather than thrown.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;

public class TraceHeaderMergeWorker extends EnsembleWorker_Base {
	/**
	 * Set only by work when it gets a non-null ensemble; it decides whether output port 0 is valid
	 * and is what that port returns.
	 */
	protected Ensemble ensemble = null;
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] table = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '"';
		int position = -1;
		decode: while (true) {
			int key = 115;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 120;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 102;
						break;
					case 3:
						mask = 27;
						break;
					case 4:
						mask = 68;
						break;
					case 5:
						mask = 45;
						break;
					default:
						mask = 72;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (phase) {
				case 0:
					table[count++] = decoded;
					// The character after each chunk gives the length of the next chunk; the table
					// is assigned once the position passes the end of the data.
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						break;
					}
					STRINGS = table;
					break decode;
				default:
					table[count++] = decoded;
					if ((position += chunkLength) < dataLength) {
						chunkLength = data.charAt(position);
						continue decode;
					}
					data = "";
					dataLength = "".length();
					chunkLength = '\n';
					position = -1;
					break;
				}
				key = 104;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				phase = 0;
			}
		}
	}

	public TraceHeaderMergeWorker() {
		try {
			category = STRINGS[3];
			description = STRINGS[0];
			workerName = STRINGS[4];
			enabled = true;
			selected = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[2];
	}

	/**
	 * Writes the given text under a fixed parameter key; failures are logged, not thrown.
	 */
	public void storeValue(String key) {
		try {
			parameters.string_put(STRINGS[6], key);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
	}

	@Override
	public boolean hasEditorWidget() {
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		return null;
	}

	// ---------------------------------------------------------------------------------------------------------------------------------------------------------
	// END PARAMETER SETUP
	// ---------------------------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void work(Ensemble e) throws Exception {
		try {
			// On a null ensemble the earlier stored ensemble, if any, stays as the output.
			if (e == null)
				return;
			ensemble = e;
			// An absent parameter gives an empty name, which is passed to the merge unchanged.
			String headerEntryName = parameters.string_get(STRINGS[1], "");
			RefractionContext context = RefractionContext.getInstance();
			// The ensemble is already stored here, so output port 0 stays valid even when no merge
			// runs.
			if (!context.isReady())
				return;
			ITraceTable traceTable = context.getDataset().traceTable();
			traceTable.mergeHeaderValue(ensemble, headerEntryName);

		} catch (Exception x) {
			// Marking success false with the message lets the caller see the failure without an
			// exception leaving work.
			ExceptionMonitor.add(x);
			success = false;
			errorMessage = x.getMessage();
		}
	}

	/* OUTPUTS */

	@Override
	public int outputCount() {
		return (1);
	}

	@Override
	public boolean outputValid(int portNumber) throws Exception {
		try {
			// Only port 0 can be valid, and only after work has stored an ensemble.
			switch (portNumber) {
			default:
				return (false);
			case 0:
				return (ensemble != null);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public String outputName(int portNumber) throws Exception {
		try {
			switch (portNumber) {
			// Every port other than 0 gets the same fallback name.
			default:
				return (STRINGS[7]);
			case 0:
				return (STRINGS[5]);
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public Ensemble output(int portNumber) throws Exception {
		try {
			switch (portNumber) {
			default:
				return null;
			case 0:
				return ensemble;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}

}
