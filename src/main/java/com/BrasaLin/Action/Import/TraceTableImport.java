package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class TraceTableImport extends ActionBase {

	public TraceTableImport() {
		super();
		enabled = true;
		title = strings[11];
		modifiesProject = false;
		bufferSize = 512;
	}
	
	@Override
	protected void initialize() {
		
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		
		try {
			
			// Build up file name
			String fileName = parameters.string_get(strings[3], strings[0]);
			RefractionContext refractionContext = RefractionContext.getInstance();
			String subDirectory = Tools_FileSystem.confirmSubDirectoryExists(refractionContext.projectPath(), strings[9]);
			String filePath = subDirectory + "" + fileName + strings[12];
			if (Tools_FileSystem.exists_file(filePath) == false) {
				errorMessage = strings[6];
				return false;
			}
			
			// Open the file
			progressMonitor.setMessage_Level1(strings[14]);
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			String line = reader.readLine();
			if (line == null) {
				reader.close();
				JOptionPane.showMessageDialog(null, strings[8], strings[15], JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			// Make sure the database does not exist
			String databasePath = refractionContext.projectPath() + strings[17];
			refractionContext.closeTraceTable();
			Tools_FileSystem.deletePathIfExists(databasePath);
			databasePath = Tools_FileSystem.confirmSubDirectoryExists(refractionContext.projectPath(), strings[2]);
			
			// Create the temporary table to read data
			Table_Abstract dataTable = new Table_Memory();
			dataTable.setName(strings[1]);
			ArrayList<String> tokens = Tools_Strings.tokenizer_comma(line, true);
			DataType[] dataTypes = new DataType[tokens.size()];
			int tokenIndex = 0;
			for (String token : tokens) {
				DataType dataType = DataType.Float;
				String column = token;
				if (token.endsWith(strings[13])) {
					dataType = DataType.Double;
					column = token.substring(0, token.length()-2);
				}
				if (token.endsWith(strings[7])) {
					dataType = DataType.Float;
					column = token.substring(0, token.length()-2);
				}
				if (token.endsWith(strings[4])) {
					dataType = DataType.Int;
					column = token.substring(0, token.length()-2);
				}
				if (token.endsWith(strings[10])) {
					dataType = DataType.Long;
					column = token.substring(0, token.length()-2);
				}
				dataTable.column_append(column, dataType);
				dataTypes[tokenIndex++] = dataType;
			}

			// Create the trace table
			TraceTable_Huge traceTable = new TraceTable_Huge(databasePath, strings[1], dataTable, 8);
			
			// Read value lines
			line = reader.readLine();
			int lineNumber = 0;
			while (line != null) {
				ArrayList<String> values = Tools_Strings.tokenizer_improved(line, ',');
				
				// Store the values of this line in a new row
				int rowIndex = dataTable.row_increment();
				for (int i=0; i<values.size(); i++) {
					String value = values.get(i);
					if (value == null) {
						dataTable.putString(rowIndex, i, strings[5]);
						continue;
					}
					if (value.isEmpty()) {
						dataTable.putString(rowIndex, i, strings[16]);
						continue;
					}
					dataTable.putString(rowIndex, i, value);
				}
				line = reader.readLine();
				
				// Append the buffered rows once the buffer reaches 1000 rows
				if (dataTable.row_count() >= 1000) {
					traceTable.appendTable(dataTable);
					dataTable.row_clear(false);
				}
				
				// Update user interface
				lineNumber++;
				if (lineNumber % 10000 == 0) {
					String numberString = Integer.toString(lineNumber);
					progressMonitor.setMessage_Level1(strings[18] + numberString);
				}
			}
			
			// Append the remaining rows
			if (dataTable.row_count() >= 1) {
				traceTable.appendTable(dataTable);
				dataTable.row_clear(false);
			}
			traceTable.finishedAppending(null);
			reader.close();
			
			// Reopen the trace table
			refractionContext.reopenTraceTable();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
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
String[] values = new String[19];
int valueIndex = 0;
String encoded = "";
int encodedLength = "".length();
char chunk = '\u0005';
int pos = -1;
l1:
while (true) {
  int seed = 105;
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
      decodedChars[charIndex] = (char) (decodedChars[charIndex] ^ (key ^ (charIndex % 7 == 0 ? 70 : charIndex % 7 == 1 ? 22 : charIndex % 7 == 2 ? 10 : charIndex % 7 == 3 ? 83 : charIndex % 7 == 4 ? 95 : charIndex % 7 == 5 ? 61 : 44)));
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
        chunk = 11;
        pos = -1;
        
        break;
    }
    seed = 52;
    pos++;
    piece = encoded.substring(pos, Math.min(pos + chunk, encoded.length()));
    state = 0;
  }
}

strings = values;
  }
}
