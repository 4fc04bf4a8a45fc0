/*
 * Resizes fonts in place. The five-argument method does the work, and the shorter ones pass
 * defaults. Each new font is derived from the base font, or from the component's current font,
 * with its size changed by delta and kept at least 1 point.
 */
package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;

// Makes the font of a component (and of the components inside it) some points larger or smaller.
public class Tools_FontChanger {

	public static void changeSizeOfFont(Component component, int delta)
	{
		changeSizeOfFont(component, delta, null, false, false);
	}

	// base: the font to start from (null: each component's own); recursive: nested components too
	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recursive)
	{
		changeSizeOfFont(component, delta, base, recursive, false);
	}

	// titles: also the titles of titled borders
	public static void changeSizeOfFont(Component component, int delta, Font base, boolean recursive, boolean titles)
	{
		// children first: they may inherit the font of their parent
		if (recursive && component instanceof Container)
			for (Component c : ((Container) component).getComponents()) changeSizeOfFont(c, delta, base, true, titles);
		if (titles && component instanceof JComponent && ((JComponent) component).getBorder() instanceof TitledBorder) {
			TitledBorder border = (TitledBorder) ((JComponent) component).getBorder();
			Font titleFont = border.getTitleFont() != null ? border.getTitleFont() : component.getFont();
			// A border without its own title font starts from the component's font: 12 pt with
			// delta 2 gives 14 pt.
			if (titleFont != null) border.setTitleFont(titleFont.deriveFont(Math.max(1f, titleFont.getSize2D() + delta)));
		}
		Font font = base != null ? base : component.getFont();
		// With a base font every component ends at base size plus delta, so repeated calls give
		// the same size; without one, each call adds delta again to the current size.
		if (font != null) component.setFont(font.deriveFont(Math.max(1f, font.getSize2D() + delta)));
	}
}
