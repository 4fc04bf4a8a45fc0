package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * The HistoryData class is used to store a list of text entries.
 */
public class HistoryData implements Serializable {

	// DATA MEMBERS:
	//
	protected ArrayList<String> history = new ArrayList<String>();
	protected long startTime = System.currentTimeMillis();
	
	// Packed text table, decoded once when the class is loaded.
	private static final String[] tags;
	
	static {
		String[] decoded = new String[6];
		int count = decode(decoded, 0, "", '\u0004', 58);
		decode(decoded, count, "", '\r', 82);
		tags = decoded;
	}
	
	
	/**
	 * Returns  history  as list.
	 */
	public List<String> getHistoryAsList() { return history; }
	
	
	/**
	 *	Get the start time in milli seconds.
	 */
	public long getStartTimeInMS() { return startTime; }
	
	
	
	/**
	 * Reset the start time to the current system time.  This is useful
	 * in contexts with elapsed time stamping is being used for the history
	 * messages.
	 */
	public void resetStartTime() { startTime = System.currentTimeMillis(); }
	
	
	/**
	 *	Fill a DefaultListModel with the history entries.  The model is cleared first.
	 */
	public void fillDefaultListModel(DefaultListModel<String> model) {
		try {
			model.clear();
			for ( String nextEntry : history )
				model.addElement(nextEntry);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	} // end fillDefaultListModel()...
	
	
	/**
	 *	Add a new String element to this history.
	 *	
	 * @param newElement New String element to be added to this history. 
	 */
	public void add(String newElement) { try { history.add(newElement); } catch (Exception ex) { ExceptionMonitor.add(ex); } } // end add()...
	
	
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
			history.add(nowMessage+tags[0]+noSpaceMessage); 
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
			history.add(runTimeString+tags[4]+noSpaceMessage); 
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
			String dayString = Tools_Strings.runTimeMessage((int)(ms / 1000L)) + tags[3] + generalMessage;
			history.add(tags[1]);
			history.add(dayString);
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
			String nowMessage = now.toString() + tags[2] + generalMessage;
			history.add(tags[5]);
			history.add(nowMessage);
		} catch (Exception ex) { ExceptionMonitor.add(ex); } 
	} // end addWithTime()...
	
	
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
			case 0: return 62;
			case 1: return 2;
			case 2: return 23;
			case 3: return 113;
			case 4: return 126;
			case 5: return 68;
			default: return 94;
		}
	} // end keyAt()...
	
	
} // end class HistoryData...
