package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeManager;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.Picking.PickDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog;

/**
 * The RefractionController presents the refraction dialogs and acts on the
 * buttons the user selects in them.
 */
public class RefractionController {
	public static boolean enabled = true;
	
	protected static RefractionController instance = null;
	
	//hold the message dialog state information
	protected class MessageBuilder {
		protected String text = STRINGS[0];
		protected boolean dirty = true;
		
		public void clear () {
			text = STRINGS[2];
			dirty = false;
		}
		
		public String finish () {
			// clear any prior content if an append was not done in between
			if (dirty) {
				clear();
			}
 			text += STRINGS[5];
 			dirty = true;
 			return text;
		}
		
		public String append(String message, boolean lastLine) {
			try {
				// start with fresh text if the text is dirty
				if (dirty) {
					clear();
				}
				
				text += (message + STRINGS[1]);
				return lastLine ? finish() : STRINGS[4];
			}
			catch(Exception ex) {
				ex.printStackTrace();
				return STRINGS[3];
			}
		}
		
		private static final int[] MASK = {2, 127, 12, 102, 2, 127, 70};
		private static final String[] STRINGS;
		
		static {
			String[] decoded = new String[6];
			int count = unpack("", '\r', 23, MASK, decoded, 0);
			unpack("", '\n', 13, MASK, decoded, count);
			STRINGS = decoded;
		}
	}
	
	protected MessageBuilder messages = new MessageBuilder();
	
	protected RefractionController() {
		// link to application parameters
		try {
			enabled = SharedApplicationData.singleton().getParameterTree().bool_get(STRINGS[1], true);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static RefractionController getInstance() {
		try {
			if(instance == null)
				instance = new RefractionController();
			
			return instance;
		}
		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The onDisable method initiates any actions that occur when the module is disabled
	 */
	public void onDisable() {
	}
	
	/**
	 * The checkDelayState method asks the user whether the delay times should be updated,
	 * once intercepts have been set.
	 */
	public void checkDelayState () {
		try {
			if (!enabled)
				return;
			
			RefractionContext.initialize();
			
			// if the intercepts have not been set yet, return
			DelayTimeData delayData = RefractionContext.getInstance().getDelayTimeCalculator().getDelayTimeData();
			int interceptTxrCount = delayData.getInterceptTxrCount();
			if (interceptTxrCount < 1) {
				return;
			}
			
			// construct the buttons
			ChoiceDialog.Buttons builder = new ChoiceDialog.Buttons();
			String accept = STRINGS[2];
			builder.add(STRINGS[4], STRINGS[13], accept);
			builder.add("", null, STRINGS[3]);
			
			// prompt the user
			ChoiceDialog dlg = 
					new ChoiceDialog (
							null,
							null,
							STRINGS[10], 
							builder);
			
			// determine the response
			if (dlg.buttonTitle.equalsIgnoreCase(accept)) {
				DelayTimeManager.getInstance().requestUpdate();
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The showPicksDialog method presents the dialog with the available 
	 * choices involving the delay time picks.
	 */
	public void showPicksDialog() {
		try {
			if (!enabled)
				return;
			
			RefractionContext.initialize();
			
			// determine the intercept count
			DelayTimeData delayData = RefractionContext.getInstance().getDelayTimeCalculator().getDelayTimeData();
			int interceptTxrCount = delayData.getInterceptTxrCount();
			
			// construct the buttons
			ChoiceDialog.Buttons builder = new ChoiceDialog.Buttons();
			String showDialog = STRINGS[5];
			String update = STRINGS[12];
			builder.add(
					STRINGS[14], 
					interceptTxrCount < 1 ? STRINGS[7] : STRINGS[16],
					showDialog); 
			
			if (interceptTxrCount >= 1) {
				builder.add(
						STRINGS[10],
						STRINGS[9],
						update);
			}
			
			builder.add("", null, STRINGS[11]);
			
			// inform the user
			ChoiceDialog dlg = 
					new ChoiceDialog (
							STRINGS[8],
							null,
							STRINGS[10], 
							builder);
			
			// determine the response
			if (dlg.buttonTitle.equalsIgnoreCase(showDialog)) {
				// show the dialog
				new DelayTimeDialog (DelayTimeData.DataType.Picks, false);
			}
			if (dlg.buttonTitle.equalsIgnoreCase(update)) {
				DelayTimeManager.getInstance().requestUpdate();
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The setPickValue method set the Value of the currently selected picks.
	 */
	public void setPickValue(String pValue) {
		try {
			if (!enabled)
				return;
			
			// construct the buttons
			ChoiceDialog.Buttons builder = new ChoiceDialog.Buttons();
			String change = STRINGS[15];
			String message = String.format(STRINGS[0], pValue);
			builder.add(STRINGS[17], message, change);
			builder.add("", null, STRINGS[11]);
			
			// prompt the user
			ChoiceDialog dlg = 
					new ChoiceDialog (
							null,
							null,
							STRINGS[6], 
							builder);
			
			// if the user selected to set the pick value
			if (dlg.buttonTitle.equalsIgnoreCase(change)) {

				// get the currently selected picks and perform the pick change
				PickDialog pickDialog = PickDialog.getInstance();
				pickDialog.open(pValue);
				if (pickDialog.done)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// the packed text holds masked segments, each following its length character
	private static int unpack(String packed, int firstLength, int key, int[] mask, String[] target, int index) {
		int length = firstLength;
		int position = 0;
		while (true) {
			char[] chars = packed.substring(position, Math.min(position + length, packed.length())).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ mask[n % mask.length]));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= packed.length())
				return index;
			length = packed.charAt(position++);
		}
	}
	
	private static final int[] MASK = {78, 125, 102, 33, 17, 98, 35};
	private static final String[] STRINGS;
	
	static {
		String[] decoded = new String[18];
		int count = unpack("", 't', 35, MASK, decoded, 0);
		unpack("", '\u0085', 44, MASK, decoded, count);
		STRINGS = decoded;
	}
}
