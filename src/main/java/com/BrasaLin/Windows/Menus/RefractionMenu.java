package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackManager;
import com.BrasaLin.Stack.StackWindow;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class RefractionMenu implements ActionListener {

	protected JMenu mainMenu;
	protected JMenuItem toggleItem;
	protected JMenuItem errorItem;
	protected JMenuItem dummyItem;
	protected JMenuItem floatTestItem;
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem segyItem;
	protected JMenuItem clearStackItem;
	protected JMenuItem exportItem;
	protected JMenuItem solverTestItem;
	protected JMenuItem emptyItem;
	protected JMenuItem gridInfoItem;
	protected JMenuItem projectInfoItem;
	protected JMenu subMenu;

	public RefractionMenu (JMenuBar mainMenuBar) {
		mainMenu = new JMenu (strings[28]);
		emptyItem = null;
		subMenu = new JMenu (strings[29]);
		try {
			mainMenuBar.add (mainMenu);
			gridInfoItem = createItem (mainMenu, strings[32]);
			projectInfoItem = createItem (mainMenu, strings[1]);
			importItem = createItem (mainMenu, "Import traces...");
			exportItem = createItem (mainMenu, "Export tables...");
			segyItem = createItem (mainMenu, "Process SEG-Y folder");
			stackItem = createItem (mainMenu, "Open stack");
			clearStackItem = createItem (mainMenu, "Clear stacks");
			mainMenu.add (subMenu);
			toggleItem = createItem (subMenu, strings[25]);
			floatTestItem = createItem (subMenu, "IBM float test");
			solverTestItem = createItem (subMenu, "Solver test");
			errorItem = createItem (subMenu, "Raise error");
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected JMenuItem createItem (JMenu menu, String title) {
		try {
			JMenuItem item = new JMenuItem (title);
			menu.add (item);
			item.addActionListener (this);
			return item;
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
			return null;
		}
	}

	protected void raiseError () throws Exception {
		try {
			throw new Exception (strings[15]);
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	public void openStack () {
		try {
			new StackWindow ();
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	// splits the traces of a SEG-Y file into three files by trace type id
	protected void splitSegy (File segyFile) {
		int abortCode = getAbortCode ();
		try {

			Segy segy = new Segy ();
			segy.setFileName (segyFile.getAbsolutePath ());
			if (! segy.isFileOK ()) {
				return;
			}
			System.out.println (segyFile.getAbsolutePath ());

			Segy_FileHeader file = segy.binaryHeader ();
			int bytesPerTrace = file.bytesPerTrace;
			int tracesCount = (int) segy.traceCount ();
			int traceTypeIdIndex = 206;
			int traceTypeIdSWPG = 518;
			int traceTypeIdRPRG = 520;
			int traceTypeIdSPFI = 519;

			String fn1 = strings[12] + "" + segyFile.getName ();
			String fn2 = strings[23] + "" + segyFile.getName ();
			String fn3 = strings[3] + "" + segyFile.getName ();

			ByteBuffer buffer = ByteBuffer_Shared.buffer (0, 3600);
			RandomAccessFile inputFile = new RandomAccessFile (segyFile.getAbsolutePath (), "r");
			long readSize = inputFile.length () - 3600;
			long traceCount = readSize / bytesPerTrace;

			int maxAllocation = 5000;
			RandomAccessFile dataFile1 = new RandomAccessFile (fn1, strings[26]);
			RandomAccessFile dataFile2 = new RandomAccessFile (fn2, strings[27]);
			RandomAccessFile dataFile3 = new RandomAccessFile (fn3, strings[27]);
			// copy the 3600-byte file header to each output file
			inputFile.read (buffer.array (), 0, 3600);
			dataFile1.write (buffer.array (), 0, 3600);
			dataFile2.write (buffer.array (), 0, 3600);
			dataFile3.write (buffer.array (), 0, 3600);

			// traces are read in blocks of maxAllocation traces
			buffer = ByteBuffer_Shared.buffer (0, maxAllocation * bytesPerTrace);
			buffer.order (file.byteOrder);

			for (int i = 0; i < tracesCount; i += maxAllocation) {
				int traceFirst = i;
				int traceLast = traceFirst + maxAllocation - 1;
				if (abortCode == 0) {
					if (traceLast >= tracesCount) {
						traceLast = tracesCount - 1;
					}
				}
				else {
					return;
				}
				int tracesRead = (traceLast - traceFirst + 1);
				int readLength = tracesRead * bytesPerTrace;
				long readStart = (long) 3600 + (long) traceFirst * (long) bytesPerTrace;
				inputFile.seek (readStart);
				inputFile.read (buffer.array (), 0, readLength);
				for (int j = 0; j < tracesRead; ++j) {
					int offsetInBuffer = j * bytesPerTrace;
					if (abortCode != 0) {
						break;
					}
					if (buffer.getShort (offsetInBuffer + traceTypeIdIndex) == traceTypeIdSWPG) {
						dataFile1.write (buffer.array (), offsetInBuffer, bytesPerTrace);
					}
					if (buffer.getShort (offsetInBuffer + traceTypeIdIndex) == traceTypeIdSPFI) {
						dataFile2.write (buffer.array (), offsetInBuffer, bytesPerTrace);
					}
					if (buffer.getShort (offsetInBuffer + traceTypeIdIndex) == traceTypeIdRPRG) {
						dataFile3.write (buffer.array (), offsetInBuffer, bytesPerTrace);
					}
				}
			}
			inputFile.close ();
			dataFile1.close ();
			dataFile2.close ();
			dataFile3.close ();
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected void processDirectory (String directoryName) {
		int currentMode = getMode ();
		try {
			File folder = new File (directoryName);
			if (! folder.isDirectory ()) {
				return;
			}
			for (File f : folder.listFiles ()) {
				if (currentMode != 0) {
					if (f.getAbsolutePath ().endsWith (strings[9])) {
						splitSegy (f);
					}
				}
				else {
					return;
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected void processDefaultFolder () {
		try {
			String directoryName = strings[14];
			processDirectory (directoryName);
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected void encodeIbmFloat (float input, byte bytes[]) {
		try {

			boolean isPositive = true;
			if (input < (float) 0) {
				isPositive = false;
				input *= (float) -1;
			}

			// base-16 exponent with a bias of 64
			double tmp = Math.log (input) / Math.log (2);
			tmp /= (double) 4;
			tmp += (double) 1;
			tmp += (double) 64;
			int exp = (int) tmp;

			double sample = input / Math.pow ((double) 16, exp - 64);

			double multiplier = (double) 2 * (double) 8388608;
			int mantissa = (int) (multiplier * sample);

			int mantissaHigh = mantissa % 256;
			mantissa = mantissa / 256;
			int mantissaMid = mantissa % 256;
			mantissa = mantissa / 256;
			int mantissaLow = mantissa % 256;
			int ex = exp;

			if (! isPositive) {
				ex += 128;
			}

			bytes[3] = (byte) toSignedByte (mantissaHigh);
			bytes[2] = (byte) toSignedByte (mantissaMid);
			bytes[1] = (byte) toSignedByte (mantissaLow);
			bytes[0] = (byte) toSignedByte (ex);

			float[] floats = new float[bytes.length / 4];
			Tools_ByteArray.populateFloatUsingIBM (bytes, floats);
			float subject = floats[0];

			double newSample = sample * Math.pow (16, exp - 64);

			System.out.println (String.format (strings[19], input, subject));
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected int toSignedByte (int value) {
		try {
			if (value < 128) {
				return (byte) value;
			}
			else {
				return -((byte) (256 - value));
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
		return 0;
	}

	protected void testIbmFloats () {
		try {
			int traceSamples = 1;
			float[] floatsOut = new float[traceSamples];
			float[] floatsIn = new float[traceSamples];
			byte[] ibmCoded = new byte[traceSamples * 4];

			// powers of 10
			encodeIbmFloat (0.00001f, ibmCoded);
			encodeIbmFloat (0.0001f, ibmCoded);
			encodeIbmFloat (0.001f, ibmCoded);
			encodeIbmFloat (0.01f, ibmCoded);
			encodeIbmFloat (0.1f, ibmCoded);

			encodeIbmFloat (1f, ibmCoded);

			encodeIbmFloat (10f, ibmCoded);
			encodeIbmFloat (100f, ibmCoded);
			encodeIbmFloat (1000f, ibmCoded);
			encodeIbmFloat (10000f, ibmCoded);
			encodeIbmFloat (100000f, ibmCoded);
			encodeIbmFloat (10000000f, ibmCoded);

			encodeIbmFloat (-0.00001f, ibmCoded);
			encodeIbmFloat (-0.0001f, ibmCoded);
			encodeIbmFloat (-0.001f, ibmCoded);
			encodeIbmFloat (-0.01f, ibmCoded);
			encodeIbmFloat (-0.1f, ibmCoded);
			encodeIbmFloat (-1f, ibmCoded);
			encodeIbmFloat (-10f, ibmCoded);
			encodeIbmFloat (-100f, ibmCoded);
			encodeIbmFloat (-1000f, ibmCoded);
			encodeIbmFloat (-10000f, ibmCoded);
			encodeIbmFloat (-100000f, ibmCoded);
			encodeIbmFloat (-10000000f, ibmCoded);
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected void exportTables (String tableName, String columnName) {
		int abortCode = getAbortCode ();
		try {
			RefractionContext reviewApp = RefractionContext.getInstance ();
			if (! reviewApp.isReady ()) {
				return;
			}
			String projectFolderName = reviewApp.projectPath ();
			DatabaseConnection db = reviewApp.getDatabase ();
			for (int i = 10; i < 990; i += 1) {
				String iStr = Integer.toString (i);
				String fileName = tableName;
				String sql = strings[5] + fileName + strings[31] + columnName + strings[10] + iStr + strings[2];
				Table_Abstract table1 = db.queryTable (columnName, sql, Pecos.QUERY_ROW_LIMIT);
				if (abortCode != 0) {
					return;
				}
				if (table1.row_count () > 0) {
					iStr = Integer.toString (i);
					String output = projectFolderName + strings[24] + columnName + "" + iStr + strings[18];
					table1.exportColumn (output);
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	protected void onEmptyAction () {
		// no solution or action is defined
	}

	public void printProjectInfo () {
		try {
			String projectDirectory = RefractionContext.getInstance ().projectPath ();
			String projectName = RefractionContext.getInstance ().getProjectName ();
			System.out.println (projectDirectory + strings[17] + projectName + strings[30]);
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	public void printGridInfo () {
		try {
			FloatGrid grid = RefractionContext.getInstance ().createGrid ();

			Range_Double xRange = new Range_Double ();
			Range_Double yRange = new Range_Double ();
			grid.getRanges (xRange, yRange, 0);
			System.out.println (String.format (strings[20], xRange.rangeMin (), xRange.rangeMax ()));
			System.out.println (String.format (strings[0], yRange.rangeMin (), yRange.rangeMax ()));

			double base = grid.inlineAngle ();
			double world1x = grid.originX ();
			double world1y = grid.originY ();

			double length = grid.inlineBinSize () * grid.numInline ();
			double world2x = grid.getWorldX (grid.inlineMax (), grid.crosslineMin ());
			double world2y = grid.getWorldY (grid.inlineMax (), grid.crosslineMin ());

			length = grid.crosslineBinSize () * grid.numCrossline ();
			double world3x = grid.getWorldX (grid.inlineMin (), grid.crosslineMax ());
			double world3y = grid.getWorldY (grid.inlineMin (), grid.crosslineMax ());

			double world4x = grid.getWorldX (grid.inlineMax (), grid.crosslineMax ());
			double world4y = grid.getWorldY (grid.inlineMax (), grid.crosslineMax ());

			System.out.println (String.format (strings[7], world1x, world1y));
			System.out.println (String.format (strings[6], world2x, world2y));
			System.out.println (String.format (strings[13], world3x, world3y));
			System.out.println (String.format (strings[4], world4x, world4y));
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}
	}

	@Override
	public void actionPerformed (ActionEvent event) {
		int abortCode = getAbortCode ();
		try {
			RefractionContext reviewApp = RefractionContext.getInstance ();
			if (event.getSource () == solverTestItem) {
				ComplexMatrix_Tools.testConjugateGradientSolution ();
				return;
			}
			if (event.getSource () == emptyItem) {
				onEmptyAction ();
				return;
			}
			if (event.getSource () == exportItem) {
				if (! reviewApp.isReady ()) {
					return;
				}
				String tableName = JOptionPane.showInputDialog (null, strings[8], strings[21], JOptionPane.PLAIN_MESSAGE);
				if (tableName == null) {
					return;
				}
				if (tableName.length () < 1) {
					return;
				}
				exportTables (tableName, strings[11]);
				exportTables (tableName, strings[22]);
				return;
			}
			if (event.getSource () == toggleItem) {
				reviewApp.toggleState = ! reviewApp.toggleState;
				if (reviewApp.toggleState) {
					toggleItem.setText (strings[16]);
					if (abortCode != 0) {
						toggleItem.setText (strings[25]);
					}
				}
				else {
					toggleItem.setText (strings[25]);
				}
			}
			if (event.getSource () == clearStackItem) {
				StackManager.clearAll ();
				return;
			}
			if (event.getSource () == floatTestItem) {
				testIbmFloats ();
				return;
			}
			if (event.getSource () == stackItem) {
				openStack ();
				return;
			}
			if (event.getSource () == segyItem) {
				processDefaultFolder ();
				return;
			}
			if (event.getSource () == errorItem) {
				raiseError ();
				return;
			}
			if (event.getSource () == importItem) {
				ImportDialog importDialog = new ImportDialog ();
				if (importDialog.importAction != null) RefractionContext.getInstance ().runAction (importDialog.importAction);
				return;
			}
			if (event.getSource () == gridInfoItem) {
				printGridInfo ();
				return;
			}
			if (event.getSource () == projectInfoItem) {
				printProjectInfo ();
				return;
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add (e);
		}

	}

	private static int mode;
	public static void setMode (int value) {
		mode = value;
	}
	public static int getMode() {
		return mode;
	}
	public static int getAbortCode() {
		if (getMode() == 0) {
			return 119;
		}
		return 0;
	}

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = "".length ();
		setMode (43);
		char segmentLength = '\u0018';
		int position = -1;
		int key = 98;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray ();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 14;
						break;
					case 1:
						mask = 35;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 49;
						break;
					case 4:
						mask = 45;
						break;
					case 5:
						mask = 123;
						break;
					default:
						mask = 7;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			decoded[count++] = new String (chars).intern ();
			position += segmentLength;
			if (position < packedLength) {
				segmentLength = packed.charAt (position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = "".length ();
			segmentLength = '\u0006';
			position = -1;
			key = 125;
			lastPart = true;
		}
		strings = decoded;
	}

}
