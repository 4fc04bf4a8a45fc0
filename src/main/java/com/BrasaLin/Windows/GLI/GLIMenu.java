/*
 * Adds a one-item menu to the given menu bar, and choosing that item asks the shared component
 * manager to show the GliSupport component. Menu and item captions come from strings, which the
 * static initializer fills once before any instance is built. The static panels array is only
 * stored and returned here.
 */
package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.GLI.GliSupport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * menu for refraction related functions
 */
public class GLIMenu implements ActionListener {

	/**
	 * Creates GLI menu under our menubar
	 */
	public GLIMenu(JMenuBar menuBar) {
		super();
		
		try {
			// The menu was already created by its field initializer, which runs after super() and
			// before this body, so it is not null here.
			menuBar.add(menu);

			menuItem = addMenuItem(menu, strings[0]);
			if (!enabled) {
				menu.setEnabled(false);
			}
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
		
protected JMenu menu = new JMenu(strings[2]);
	
	protected JMenuItem menuItem;
	
	protected boolean enabled = true;

	/**
	 * Subclass or override to monitor menu item creation. Creates menu
	 * item with listener, then add it to the menu.
	 * 
	 * @param menu - menu to add the item to
	 * @param caption - menu item text
	 */
	protected JMenuItem addMenuItem(JMenu menu, String caption) {
		
		try {
			JMenuItem menuItem = new JMenuItem(caption);
			menu.add(menuItem);
	
			menuItem.addActionListener(this);
			return menuItem;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e); 
			// Returning null lets the constructor finish; menuItem then stays null, and no event
			// source can match it in actionPerformed.
			return null;
		}
	}

	/**
	 * Process menu actions.
	 * 
	 * @param e - JRE event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		try {
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			// Sources are compared by identity, so events from any other component are ignored.
			if (e.getSource() == menuItem) {
				// strings[1] is passed as both the second and third arguments.
				manager.showComponent(GliSupport.class.getName() , strings[1], strings[1], true);
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex); 
		}
	}
	
	public static void setPanels(RefractionContext[] panels) {
		
		GLIMenu.panels = panels;
	}
	
	public static RefractionContext[] getPanels() {
		
		return GLIMenu.panels;
	}
	private static RefractionContext[] panels;
	private static final String[] strings;

	// decodes the menu strings
	static {
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int length = "".length();
		// panels is cleared during class initialization, before any caller can set it.
		setPanels(null);
		char partLength = '\u0014';
		int position = -1;
		while (true) {
			position++;
			char[] chars = data.substring(position, Math.min(position + partLength, data.length())).toCharArray();
			int key = 15;
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 83;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 26;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 6;
						break;
					case 5:
						mask = 34;
						break;
					default:
						mask = 117;
						break;
				}
				// Each char is XORed with key combined with a mask that cycles through seven
				// values by index.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// The char after each piece gives the next piece's length; when position passes the
			// end, decoded is published as strings.
			if ((position += partLength) < length) {
				partLength = data.charAt(position);
				continue;
			}
			strings = decoded;
			break;
		}
	}
}
