package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceValueImport extends ActionBase {
	
	// Settings of the import
	public String columnName = strings[8]; // Name of column to create in Trace Table
	public String filePath = ""; // Path to the file to import
	public double valueOffset = 0.0; // Offset to apply to all values
	
	// ---------------------------------------------------------------
	// Loop variables
	// ---------------------------------------------------------------
	
	// Current ensemble info
	protected Ensemble ensemble;
	protected int shotEntryIndex;
	protected int traceEntryIndex;
	
	// Shot table
	protected Table_Abstract shotTable;
	protected int firstKeyColumn; // The first column that identifies a shot location
	protected int secondKeyColumn; // The second column that identifies a shot location
	protected int ensembleColumn; // The column that identifies the ensemble number
	
	// Trace table
	protected ITraceTable traceTable; // The trace table
	protected int valueColumnIndex; // The column where the values are written
	
	// ---------------------------------------------------------------
	// Initialization
	// ---------------------------------------------------------------
	public TraceValueImport() {
		super();
		enabled = true;
		title = strings[7];
		modifiesProject = false;
		bufferSize = 512;
	}
	
	@Override
	protected void initialize() {
		
	}
	
	// ---------------------------------------------------------------
	// Import data into the trace table
	// ---------------------------------------------------------------
	protected void loadEnsemble(int firstValue, int secondValue) throws Exception {
		
		try {
			// Clear any previously loaded ensemble
			ensemble = null;
			
			// Find the matching shot
			RefractionContext context = RefractionContext.getInstance();
			for (int i=0; i<shotTable.row_count(); i++) {
				
				// Find the shot location in the local shot table
				int firstLine = shotTable.getInt(i, firstKeyColumn);
				int secondLine = shotTable.getInt(i, secondKeyColumn);
				if (firstLine != secondValue) continue;
				if (secondLine != firstValue) continue;
				
				// Read the ensemble from Trace Table
				int ensembleNumber = shotTable.getInt(i, ensembleColumn);
				ensemble = new Ensemble();
				context.ensemble_Shot(ensemble, ensembleNumber, false);
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				shotEntryIndex = dictionary.getEntryIndex(strings[4], strings[5]);
				traceEntryIndex = ensemble.dictionary().getEntryIndex(strings[2], strings[0]);
				break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	protected void setTraceValue(int shotNumber, float value) throws Exception {
		
		try {
			// Check that the ensemble is set
			if (ensemble == null) return;
			value += (float) valueOffset;
			
			// Search for this shot number
			for (int i=0; i<ensemble.traceCount(); i++) {
				int shotNumberTest = ensemble.trace(i).header().getInt(shotEntryIndex);
				if (shotNumberTest != shotNumber) continue;
				long traceIndex = ensemble.trace(i).header().getInt(traceEntryIndex);
				traceTable.putFloat(traceIndex, valueColumnIndex, value);
				break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		
		try {
			// Return if the file does not exist
			if (Tools_FileSystem.exists_file(filePath) == false) return false;
			
			// Open up the shot table
			RefractionContext refractionContext = RefractionContext.getInstance();
			shotTable = refractionContext.shotTable();
			firstKeyColumn = shotTable.column_indexOfColumn(strings[3]);
			secondKeyColumn = shotTable.column_indexOfColumn(strings[10]);
			ensembleColumn = shotTable.column_indexOfColumn(strings[6]);
			
			// Open up the trace table
			traceTable = refractionContext.getDataset().traceTable();
			valueColumnIndex = traceTable.column_append(columnName, DataType.Float);
			
			// Initialize column to -9999
			progressMonitor.setMessage_Level1(strings[9]);
			for (long i=0; i<traceTable.rowCount(); i++) {
				traceTable.putFloat(i, valueColumnIndex, -9999.0F);
				if (i % 10000 == 0) progressMonitor.setPercentDone(100.0*i/traceTable.rowCount());
			}
			
			// Read the file
			progressMonitor.setPercentDone(0.0);
			progressMonitor.setMessage_Level1(strings[1]);
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			String line = reader.readLine();
			int shotNumber = 1;
			int shotNo = -9999;
			int ensembleNo = -9999;
			while (line != null) {
				if (cancelled == true) break;
				
				// Load file information
				if (line.startsWith("") == false) {
					
					// Parse the line
					ArrayList<String> tokens = Tools_Strings.tokenizer(line);
					
					// Parse pick value
					if (tokens.size() >= 1) {
						if (tokens.get(0).equalsIgnoreCase("")) {
							if (tokens.size() == 2) {
								float value = Float.parseFloat(tokens.get(1));
								setTraceValue(shotNumber, value);
							}
							shotNumber++;
						}
						
						// Load a new shot
						if (tokens.size() == 3) {
							if (tokens.get(0).equalsIgnoreCase("")) {
								shotNumber = 1;
								int shot = Integer.parseInt(tokens.get(1));
								int ensemble = Integer.parseInt(tokens.get(2));
								loadEnsemble(shot, ensemble);
							}
						}						
					}
				}
				
				// Get next line
				line = reader.readLine();
			}
			reader.close();
			
			// Save changes
			traceTable.saveCurrentSection();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
		return true;
	}

	// Decodes the string table used by this class
	private static final String[] strings; static {
String[] values = new String[11];
int valueIndex = 0;
String encoded = "";
int encodedLength = "".length();
char chunk = '\n';
int pos = -1;
l1:
while (true) {
  int seed = 70;
  pos++;
  String piece = encoded.substring(pos, Math.min(pos + chunk, encoded.length()));
  int state = -1;

  while (true) {
    int mode = state;
    char[] chars = piece.toCharArray();
    int charCount = chars.length;
    char[] decodedChars = chars;
    int key = seed;
    int charIndex = 0;
    while (true) {
      int count = charCount;
      char[] cs = decodedChars;
      int key2 = key;
      charCount = count;
      if (count <= charIndex) break;

      char[] cs2 = decodedChars;
      int key3 = key;
      decodedChars[charIndex] = (char) (decodedChars[charIndex] ^ (key ^ (charIndex % 7 == 0 ? 54 : charIndex % 7 == 1 ? 42 : charIndex % 7 == 2 ? 99 : charIndex % 7 == 3 ? 1 : charIndex % 7 == 4 ? 95 : charIndex % 7 == 5 ? 126 : 105)));
      charIndex++;
    }
    String decoded = new String(decodedChars).intern();

    switch (mode) {
      case 0:
        values[valueIndex++] = decoded;
        if ((pos += chunk) < encodedLength) {
          chunk = encoded.charAt(pos);
          break;
        }
 
        break l1;
      default:
        values[valueIndex++] = decoded;
        if ((pos += chunk) < encodedLength) {
          chunk = encoded.charAt(pos);
          continue l1;
        }
      
        encoded = "";
        encodedLength = "".length();
        chunk = 22;
        pos = -1;
        
        break;
    }
    seed = 28;
    pos++;
    piece = encoded.substring(pos, Math.min(pos + chunk, encoded.length()));
    state = 0;
  }
}

strings = values;
  }
}
