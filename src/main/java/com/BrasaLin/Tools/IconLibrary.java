/*
 * Loads icons and builds icon buttons from classpath resources. Resource names sit in
 * lResourcePaths, filled by decodeBlock in the static initializer; entry 0 is a prefix that
 * getResourceUrl puts before every name, and entries 1 to 8 name the eight icons the lazily
 * created singleton loads in its constructor. Static helpers turn a ButtonSpec into an icon, image
 * or button, and the addButton overloads place that button in a LinearLayoutWidget or a JToolBar.
 * Failures are recorded in ExceptionMonitor and come back as null rather than as thrown
 * exceptions.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class IconLibrary {
	
	protected ImageIcon helpIcon;
	protected ImageIcon refreshIcon;
	protected ImageIcon saveIcon;
	protected ImageIcon deleteIcon;
	protected ImageIcon addIcon;
	protected ImageIcon closeIcon;
	protected ImageIcon editIcon;
	protected ImageIcon openIcon;
	
	protected static IconLibrary instance;
	
	/**
	 * loadIcon catches its own failures, so an icon whose resource cannot be found leaves just
	 * that field null while the others still load.
	 */
	protected IconLibrary() {
		try {
			
			this.addIcon=		this.loadIcon(lResourcePaths[7]);
			this.closeIcon=		this.loadIcon(lResourcePaths[4]);
			this.editIcon=		this.loadIcon(lResourcePaths[3]);
			this.openIcon=		this.loadIcon(lResourcePaths[5]);
			
			this.helpIcon=		this.loadIcon(lResourcePaths[6]);
			this.refreshIcon=	this.loadIcon(lResourcePaths[1]);
			
			this.saveIcon=		this.loadIcon(lResourcePaths[8]);
			this.deleteIcon=	this.loadIcon(lResourcePaths[2]);
			
		} catch (Exception temp_Ex) { temp_Ex.printStackTrace(); }
	}
	/**
	 * Each shared accessor creates the singleton on first use and returns the cached icon, which
	 * may be null if its resource failed to load.
	 */
	public static ImageIcon openIconShared()		{ return IconLibrary.getInstance().getOpenIcon(); }
	public static ImageIcon editIconShared()		{ return IconLibrary.getInstance().getEditIcon(); }
	public ImageIcon getOpenIcon()					{ return this.openIcon; }
	public ImageIcon getEditIcon()					{ return this.editIcon; }

	public static ImageIcon addIconShared()			{ return IconLibrary.getInstance().getAddIcon(); }
	public static ImageIcon closeIconShared()		{ return IconLibrary.getInstance().getCloseIcon(); }
	public ImageIcon getAddIcon()					{ return this.addIcon; }
	public ImageIcon getCloseIcon()					{ return this.closeIcon; }

	public static ImageIcon deleteIconShared()		{ return IconLibrary.getInstance().getDeleteIcon(); }
	public static ImageIcon saveIconShared()		{ return IconLibrary.getInstance().getSaveIcon(); }
	public static ImageIcon refreshIconShared()		{ return IconLibrary.getInstance().getRefreshIcon(); }
	public static ImageIcon helpIconShared()		{ return IconLibrary.getInstance().getHelpIcon(); }
	public ImageIcon getDeleteIcon()				{ return this.deleteIcon; }
	public ImageIcon getRefreshIcon()				{ return this.refreshIcon; }
	public ImageIcon getSaveIcon()					{ return this.saveIcon; }
	public ImageIcon getHelpIcon()					{ return this.helpIcon; }

	
	public static IconLibrary getInstance() {
		try {
			if (instance==null) instance=new IconLibrary();
		} catch (Exception temp_Ex) { temp_Ex.printStackTrace(); return null; }
		return instance;
	}
	
	// Resolves a resource name relative to the base resource path
	public static URL getResourceUrl(String resName) {
		// Class.getResource returns null when nothing matches, which makes the ImageIcon-based
		// callers fail and return null.
		try { return IconLibrary.class.getResource(lResourcePaths[0]+resName); } catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	/**
	 * The caller's text becomes the button's tooltip, not its label; the label always comes from
	 * the spec's DefaultText.
	 */
	public static JButton addButton(LinearLayoutWidget temp_Layout, ButtonSpec temp_Spec, String temp_Text, ActionListener temp_Listener) {
		try {
			JButton newButton=IconLibrary.createButton(temp_Spec, temp_Text, temp_Listener);
			temp_Layout.addComponent(newButton, 0);
			return newButton;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	/**
	 * Uses the spec's own ToolTip.
	 */
	public static JButton addButton(LinearLayoutWidget temp_Layout, ButtonSpec temp_Spec, ActionListener temp_Listener) {
		try {
			JButton newButton=IconLibrary.createButton(temp_Spec, temp_Listener);
			temp_Layout.addComponent(newButton, 0);
			return newButton;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	
	/**
	 * Appends the button at the end of the toolbar.
	 */
	public static JButton addButton(JToolBar temp_Layout, ButtonSpec temp_Spec, String temp_Text, ActionListener temp_Listener) {
		try {
			JButton newButton=IconLibrary.createButton(temp_Spec, temp_Text, temp_Listener);
			temp_Layout.add(newButton);
			return newButton;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}

	public static JButton addButton(JToolBar temp_Layout, ButtonSpec temp_Spec, ActionListener temp_Listener) {
		try {
			JButton newButton=IconLibrary.createButton(temp_Spec, temp_Listener);
			temp_Layout.add(newButton);
			return newButton;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}

	
	/**
	 * A name that does not resolve gives a null URL, which the ImageIcon constructor rejects, so
	 * null is returned.
	 */
	public static ImageIcon createIcon(ButtonSpec temp_Spec) {
		try {
			return new ImageIcon(IconLibrary.getResourceUrl(temp_Spec.Bitmap));
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}

	public static Image createImage(ButtonSpec temp_Spec) {
		try {
			return new ImageIcon(IconLibrary.getResourceUrl(temp_Spec.Bitmap)).getImage();
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	public static ImageIcon loadIcon(String temp_Resource) {
		try {
			return new ImageIcon(IconLibrary.getResourceUrl(temp_Resource));
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	/**
	 * Passes the spec's ToolTip as the tooltip.
	 */
	public static JButton createButton(ButtonSpec temp_Spec, ActionListener temp_Listener) {
		try {
			return IconLibrary.createButton(temp_Spec.Bitmap, temp_Spec.DefaultText, temp_Spec.ToolTip, temp_Listener);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	/**
	 * Passes the caller's text as the tooltip in place of the spec's ToolTip.
	 */
	public static JButton createButton(ButtonSpec temp_Spec, String temp_Text, ActionListener temp_Listener) {
		try {
			return IconLibrary.createButton(temp_Spec.Bitmap, temp_Spec.DefaultText, temp_Text, temp_Listener);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}

	public static JButton createButton(String temp_BitmapResourceName, String temp_Default, String temp_ToolTip, ActionListener temp_Listener) {
		// Read outside the try, so an exception from getMode reaches the caller instead of
		// becoming a null return.
		int mode=RuntimeFlags.getMode();
		try {
			// A null default becomes "" so the icon description and the button text are never
			// null.
			if (temp_Default == null) temp_Default="";
			URL myUrl=IconLibrary.getResourceUrl(temp_BitmapResourceName);
			JButton newButton=new JButton();
			
			try {
				// A button without a resolvable icon falls back to showing the default text.
				if (myUrl != null)
					newButton.setIcon(new ImageIcon(myUrl, temp_Default));
				// The text is also set on an icon button when the mode flag is non-zero
				if (myUrl == null || mode != 0)
					newButton.setText(temp_Default);
			} catch (Exception temp_Ex) { throw stage1_ProcessExceptionImportant(temp_Ex); }
			// Each inner catch rethrows the same exception into the outer catch, so any failure
			// drops the partly built button and returns null.
			try {
				// A null listener or tooltip is skipped, leaving the button without one.
				if (temp_Listener != null) newButton.addActionListener(temp_Listener);
			} catch (Exception temp_Ex) { throw stage1_ProcessExceptionImportant(temp_Ex); }
			try {
				if (temp_ToolTip != null) newButton.setToolTipText(temp_ToolTip);
			} catch (Exception temp_Ex) { throw stage1_ProcessExceptionImportant(temp_Ex); }
			
			return newButton;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	private static Exception stage1_ProcessExceptionImportant(Exception temp_Ex) {
		return temp_Ex;
	}
	/**
	 * Nine entries: index 0 is the prefix used by getResourceUrl, and indices 1 to 8 are the icon
	 * names read in the constructor.
	 */
	private static final String[] lResourcePaths;
	static {
		// The resource names are stored in two length-prefixed blocks, each with its own key
		int[] mask = {19, 114, 46, 37, 51, 92, 112};
		// The first block starts with a 34-character chunk and key 105; the second starts with 6
		// and key 87 and writes from the index the first returned.
		String[] names = new String[9];
		int count = decodeBlock(names, 0, "", 34, 105, mask);
		decodeBlock(names, count, "", 6, 87, mask);
		lResourcePaths = names;
		instance = null;
	}
	/**
	 * Writes each decoded chunk into target from index count onward and returns the next free
	 * index. The first chunk's length comes from the caller, and each later chunk's length is the
	 * character just before it. More chunks than the array has room for throw during class
	 * initialization.
	 */
	private static int decodeBlock(String[] target, int count, String data, int chunkLength, int key, int[] mask) {
		int pos = 0;
		while (true) {
			// Math.min clamps the last chunk to the end of the data.
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// Each character is XORed with key ^ mask[k % 7], and k restarts at 0 for every
				// chunk.
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) return count;
			chunkLength = data.charAt(pos);
			pos++;
		}
	}
}
