package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;

/**
 * The History class is used to store a list of text entries. This list
 * can be saved to a file or read from a file.
 * 
 * <p>
 *	Each entry is written to the file as one line. Some of the "add" 
 *  methods will add time stamps to the entries.
 */
public class History {

	// DATA MEMBERS:
	//
	protected String fileName		 = null;
	protected ArrayList<String> entries = new ArrayList<String>();
	protected long startTime = System.currentTimeMillis();
	
	// Packed text table, decoded once when the class is loaded.
	private static final String[] tags;
	
	static {
		String[] decoded = new String[6];
		int count = decode(decoded, 0, "", '\r', 12);
		decode(decoded, count, "", '\u0004', 62);
		tags = decoded;
	}
	
	
	/**
	 * Reset the start time to the current system time.  This is useful
	 * in contexts with elapsed time stamping is being used for the history
	 * messages.
	 */
	public void resetStartTime() { startTime = System.currentTimeMillis(); }
	
	
	/**
	 * Create a History object and fill it with the content of 
	 * the specified file name.  The file name is remembered, for use
	 * later when saving the history with save().
	 * 
	 * @param fileName A file name.
	 */
	public History(String fileName) {
		try {
			this.fileName = fileName;
			if ( !Tools_FileSystem.exists_file(this.fileName) ) return;
			BufferedReader inFile = new BufferedReader(new FileReader(this.fileName));
			String nextLine = inFile.readLine();
			while ( nextLine != null ) {
				entries.add(nextLine);
				nextLine = inFile.readLine();
			} // end while...
			inFile.close();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end History()...
	
	
	/**
	 *	Fill a DefaultListModel with the history entries.  The model is cleared first.
	 */
	public void fillDefaultListModel(DefaultListModel<String> model) {
		try {
			model.clear();
			for ( String nextEntry : entries )
				model.addElement(nextEntry);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end fillDefaultListModel()...
	
	
	/**
	 *	Get the file name associated with this history.  This value is set when 
	 *	an instance of this class is being created.
	 *	
	 * @return File name of this history as a string.
	 */
	public String getFileName() { return fileName; }
	
	
	/**
	 *	Add a new String element to this history.
	 *	
	 * @param newElement New String element to be added to this history. 
	 */
	public void add(String newElement) { try { entries.add(newElement); } catch (Exception ex) { ExceptionMonitor.add(ex); } } // end add()...
	
	
	/**
	 *	This adds a time stamp without any extra entry to separate
	 *	it from the previous entry.
	 *	
	 * @param noSpaceMessage The message to add together with the time tag.
	 */
	public void addWithTimeNoSpace(String noSpaceMessage) { 
		try { 
			Date now = new Date();
			String nowMessage = now.toString();
			entries.add(nowMessage+tags[5]+noSpaceMessage); 
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	} // end addWithTimeNoSpace()...
	
	
	/**
	 *	This adds an elapsed time stamp without any extra entry to separate
	 *	it from the previous entry.
	 *	
	 * @param noSpaceMessage The message to add together with the time tag.
	 */
	public void addWithElapsedTimeNoSpace(String noSpaceMessage) { 
		try { 
			long ms = System.currentTimeMillis()-startTime;
			String runTimeString = Tools_Strings.runTimeMessage((int)(ms / 1000L));
			entries.add(runTimeString+tags[2]+noSpaceMessage); 
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	} // end addWithElapsedTimeNoSpace()...
	
	
	/**
	 *	This first adds a separator entry and then adds the message with the 
	 *	elapsed time information.
	 *	
	 * @param generalMessage Message to store in this history together with the elapsed time.
	 */
	public void addWithElapsedTime(String generalMessage) { 
		try { 
			long ms = System.currentTimeMillis()-startTime;
			String dayString = Tools_Strings.runTimeMessage((int)(ms / 1000L)) + tags[0] + generalMessage;
			entries.add(tags[1]);
			entries.add(dayString);
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	} // end addWithElapsedTime()...
	
	
	/**
	 *	This first adds a separator entry and then adds the message with the 
	 *	current date and time.
	 *	
	 * @param generalMessage Message to store in this history as a general date message.
	 */
	public void addWithTime(String generalMessage) { 
		try { 
			Date now = new Date();
			String nowMessage = now.toString() + tags[4] + generalMessage;
			entries.add(tags[3]);
			entries.add(nowMessage);
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	} // end addWithTime()...
	
	
	/**
	 *	Save this history to file.  NOTE: The file's contents are completely 
	 *	 replaced.
	 */
	public void save() {
		try {
			BufferedWriter outFile = new BufferedWriter(new FileWriter(fileName));
			for ( String nextEntry : entries ) {
				outFile.write(nextEntry);
				outFile.newLine();
			} // end for...
			outFile.close();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end save()...
	
	
	/**
	 * Decodes length-prefixed chunks of the source into the target table.
	 * 
	 * @return The next free index in the target table.
	 */
	private static int decode(String[] target, int count, String source, int firstLength, int seed) {
		int position = 0;
		int chunkLength = firstLength;
		while ( true ) {
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			for ( int index = 0; index < chars.length; index++ )
				chars[index] = (char) (chars[index] ^ (seed ^ keyAt(index)));
			target[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position >= source.length() ) return count;
			chunkLength = source.charAt(position);
			position++;
		} // end while...
	} // end decode()...
	
	
	private static int keyAt(int index) {
		switch ( index % 7 ) {
			case 0: return 110;
			case 1: return 28;
			case 2: return 99;
			case 3: return 39;
			case 4: return 105;
			case 5: return 126;
			default: return 3;
		}
	} // end keyAt()...
	
	
} // end class History...
