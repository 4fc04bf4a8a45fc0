/*
 * Supplies Swing fonts in two ways: fixed static fonts built once in the static initializer at
 * preset point sizes, and fonts derived from the application frame's font by a point-size offset.
 * Static getFont goes through the lazily created single instance, so the first call reads the
 * frame font from the shared application data, and each derived font is cached by its offset.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

public class FontLibrary {

	public static final Font fontSmall;
	public static final Font fontBase;
	public static final Font fontMedium;
	public static final Font fontLarge;
	public static final Font fontXLarge;
	public static final Font fontHeading;
	public static final Font fontAlternate;
	
	/**
	 * Maps a size offset to its derived font; the constructor seeds offset 0 with the base font
	 * itself.
	 */
	protected HashMap<HashKey_Integer, Font> fontCache=new HashMap<HashKey_Integer, Font>();
	/**
	 * Reused probe key so cache lookups don't allocate; only fresh keys are stored, because this
	 * one's key field is overwritten on every call.
	 */
	protected HashKey_Integer lookupKey=new HashKey_Integer(0);
	protected Font baseFont;
	protected static FontLibrary instance;

	/**
	 * If reading the frame font fails, the exception is recorded and baseFont stays null, so
	 * deriveFont then returns null for every offset.
	 */
	protected FontLibrary() {
		try {
			JFrame temp_Frame=SharedApplicationData.singleton().appFrame();
			this.baseFont=temp_Frame.getFont();
			this.fontCache.put(new HashKey_Integer(0), this.baseFont);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); }
	}
	/**
	 * Returns null only when getInstance gives null and the call on it throws.
	 */
	public static Font getFont(int temp_SizeAdj) {
		try {
			return FontLibrary.getInstance().deriveFont(temp_SizeAdj);
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return null; }
	}
	/**
	 * Example: a 12 pt base font and offset 2 give a 14 pt font of the same family and style,
	 * stored under key 2; a second call with 2 returns that same object, and offset 0 returns the
	 * base font.
	 */
	protected Font deriveFont(int temp_SizeAdj) {
		try {
			this.lookupKey.key=temp_SizeAdj;
			if (this.fontCache.containsKey(this.lookupKey)) return this.fontCache.get(this.lookupKey);
			Font newFont=new Font(this.baseFont.getName(), this.baseFont.getStyle(), this.baseFont.getSize()+temp_SizeAdj);
			this.fontCache.put(new HashKey_Integer(temp_SizeAdj), newFont);
			return newFont;
		} catch (Exception temp_Ex) { ExceptionMonitor.add(temp_Ex); return this.baseFont; }
	}
	public static FontLibrary getInstance() {
		try {
			if (instance==null) instance=new FontLibrary();
		} catch (Exception temp_Ex) { temp_Ex.printStackTrace(); return null; }
		return instance;
	}
	static {
		// The font names are stored in one block; each name after the first is prefixed by its length
		int[] mask = {114, 36, 55, 21, 42, 34, 89};
		String[] fontNames = new String[3];
		String data = "";
		int count = 0;
		int pos = 0;
		int chunkLength = 10;
		while (true) {
			char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				// The mask index restarts at 0 for each chunk.
				chars[k] = (char) (chars[k] ^ (122 ^ mask[k % 7]));
			}
			fontNames[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) break;
			chunkLength = data.charAt(pos);
			pos++;
		}
		// fontSmall and fontBase share the 10 pt size and differ only in the decoded family used.
		fontSmall = new Font(fontNames[2], Font.PLAIN, 10);
		fontBase = new Font(fontNames[1], Font.PLAIN, 10);
		fontMedium = new Font(fontNames[1], Font.PLAIN, 12);
		fontLarge = new Font(fontNames[1], Font.PLAIN, 14);
		fontXLarge = new Font(fontNames[1], Font.PLAIN, 16);
		fontHeading = new Font(fontNames[1], Font.PLAIN, 20);
		fontAlternate = new Font(fontNames[0], Font.PLAIN, 10);
		instance = null;
	}
}
