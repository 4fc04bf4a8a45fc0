package com.BrasaLin.Ensemble.Worker.Output;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JComponent;

public class HeaderValueWriterWorker extends EnsembleWorker_Base {
	protected Ensemble ensemble = null;
	protected String folder = "";
	protected String filePath = "";
	protected PrintWriter writer;
	private static int state;
	private static final String[] STRINGS;

	// Decodes the string table.
	static {
		String[] table = new String[12];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		setState(0);
		decode: while (true) {
			int key = 81;
			position++;
			String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
			int phase = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 100;
						break;
					case 1:
						mask = 96;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 67;
						break;
					case 4:
						mask = 113;
						break;
					case 5:
						mask = 98;
						break;
					default:
						mask = 16;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (phase) {
				case 0:
					table[count++] = decoded;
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
					chunkLength = '\u0006';
					position = -1;
					break;
				}
				key = 15;
				position++;
				chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
				phase = 0;
			}
		}
	}

	public HeaderValueWriterWorker() {
		try {
			category = STRINGS[9];
			description = STRINGS[2];
			workerName = STRINGS[10];
			enabled = true;
			selected = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[3];
	}

	public void storeValue(String key) {
		try {
			parameters.string_put(STRINGS[11], key);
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
		int token = stateToken();
		try {
			String headerEntryName, path;
			ensemble = e;
			headerEntryName = parameters.string_get(STRINGS[0], "");
			if (!ensemble.dictionary().containsEntry(STRINGS[5], headerEntryName))
				return;
			if (!context.values.containsKey(STRINGS[8]))
				return;
			path = (String) context.values.get(STRINGS[4]);
			if (!path.equalsIgnoreCase(folder)) {
				if (writer != null)
					writer.close();
				folder = path;
				filePath = folder + "" + headerEntryName;
				if (Tools_FileSystem.exists_file(filePath))
					Tools_FileSystem.deleteFile(filePath);
				FileWriter fileWriter = new FileWriter(filePath);
				writer = new PrintWriter(new BufferedWriter(fileWriter));
			}

			int headerEntry = ensemble.dictionary().getEntryIndex(STRINGS[1], headerEntryName);
			DataType dataType = ensemble.dictionary().getPreferredType(STRINGS[1], headerEntryName);

			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
				EnsembleTrace trace = ensemble.trace(traceIndex);
				if (token == 0)
					return;
				if (dataType == DataType.Int || dataType == DataType.Short) {
					int header = trace.header().getInt(headerEntry);
					writer.println(header);
				} else {
					double header = trace.header().getDouble(headerEntry);
					writer.println(header);
				}
			}
			writer.flush();

		} catch (Exception x) {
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
			default:
				return (STRINGS[7]);
			case 0:
				return (STRINGS[6]);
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

	public static void setState(int value) {
		state = value;
	}

	public static int getState() {
		return state;
	}

	// Nonzero only while the state is zero; writing stops when it is zero.
	public static int stateToken() {
		if (getState() == 0) {
			return 91;
		}
		return 0;
	}

}
