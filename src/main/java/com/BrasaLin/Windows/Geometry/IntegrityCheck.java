/*
 * Shows option selectors and grids of check rows in the left side of a split pane; each row asks
 * one of the geometry loader's ASCII formats whether it accepts a field name, and colours the
 * result. The constructor builds the button, the selectors and then the rows, and only afterwards
 * validates, because validation dereferences the selectors and the rows. Every selector change and
 * every button press reruns validateTop and validateBottom. These turn rows on or off from the
 * selected option index and count the rejections. Rows register themselves in the shared rows
 * list, where findRow looks them up by their two keys.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

public class IntegrityCheck extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
	/**
	 * Supplies the three ASCII formats, fetched once in buildRows, that the rows test.
	 */
	protected com.BrasaLin.Geometry.GeometryLoader model;
	protected JButton button;
	/**
	 * The left panel receives the button, both selectors and all row grids.
	 */
	protected LinearLayoutWidget leftPanel, rightPanel;
	protected OptionWidget topSelector, bottomSelector;
	/**
	 * Background of a result label whose format accepted its key.
	 */
	protected Color okColor = new Color(200, 255, 200);
	/**
	 * Background of a result label whose format rejected its key, or whose check threw.
	 */
	protected Color errorColor = new Color(255, 200, 200);
	/**
	 * Background of a row that is not applied.
	 */
	protected Color neutralColor = Color.LIGHT_GRAY;
  /**
   * Filled by the CheckRow constructor in buildRows order and searched by findRow.
   */
  protected ArrayList<CheckRow> rows = new ArrayList<CheckRow> ();
	/**
	 * Text table read by index for titles, options, row keys and captions.
	 */
	private static final String[] STRINGS;
	
	// decodes the text table from two length-prefixed, xor-masked sources
	static
	{
		String[] texts = new String[48];
		int[] mask = {114, 61, 56, 26, 34, 39, 70};
		int count = 0;
		String source = "";
		int length = source.length ();
		int partLength = 11;
		int position = -1;
		int key = 7;
		boolean lastSource = false;
		
		while (true)
		{
			position++;
			char[] chars = source.substring(position, Math.min(position + partLength, source.length())).toCharArray ();
			for (int index = 0; index < chars.length; index++)
				chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
			texts[count++] = new String (chars).intern ();
			
			position += partLength;
			if (position < length)
			{
				partLength = source.charAt (position);
				continue;
			}
			if (lastSource)
				break;
			
			source = "";
			length = source.length ();
			partLength = 14;
			position = -1;
			key = 31;
			lastSource = true;
		}
		
		STRINGS = texts;
	}
	
	/**
	 * A failure anywhere is logged to ExceptionMonitor and leaves a partly built pane instead of
	 * propagating.
	 */
	public IntegrityCheck (com.BrasaLin.Geometry.GeometryLoader model)
	{
		super (JSplitPane.HORIZONTAL_SPLIT);
		
		try
		{
			this.model = model;
			
			leftPanel = LinearLayoutWidget.vert (3, null);
			rightPanel = LinearLayoutWidget.vert (3, null);
			buildLayout ();
			
			setLeftComponent (leftPanel);
			setRightComponent (rightPanel);
			
			// The first validation colours every row before the pane is shown.
			validateTop ();
			validateBottom ();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}
	
	/**
	 * Returns a vertical widget holding only a stretch of 10, or null after logging a failure.
	 */
	protected JComponent createSpacer (LinearLayoutWidget parent)
	{
		try
		{
			LinearLayoutWidget spacer = LinearLayoutWidget.vert (0, null);
			spacer.addStretch (10);
			return (spacer);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			return (null);
		}
	}
	
	/**
	 * Matches both keys ignoring case and returns the first matching row in build order.
	 */
	protected CheckRow findRow (String firstName, String secondName)
	{
		int loopFlag = FlowSwitch.loopFlag ();
		
		try
		{
			for (CheckRow item: rows)
			{
				if (item.firstKey.equalsIgnoreCase (firstName) && item.secondKey.equalsIgnoreCase (secondName))
					return (item);
				if (loopFlag == 0)
					return (null);
			}

			return (null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			return (null);
		}
	}
	
	/**
	 * Registering this pane as listener makes every change of option rerun both validations
	 * through handleGenericObjectListener.
	 */
	protected void buildTopSelector ()
	{
		try
		{
			topSelector = new OptionWidget (LinearLayoutWidget.Direction.Vertical,
				STRINGS[36],
				STRINGS[21],
				STRINGS[44],
				STRINGS[2]);
			topSelector.getListener().addListener (this);
			leftPanel.addComponent (topSelector, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}

	/**
	 * Built like the top selector; its selected index drives validateBottom.
	 */
	protected void buildBottomSelector ()
	{
		try
		{
			bottomSelector = new OptionWidget (LinearLayoutWidget.Direction.Vertical,
				STRINGS[7],
				STRINGS[29],
				STRINGS[15],
				STRINGS[2]);
			bottomSelector.getListener().addListener (this);
			leftPanel.addComponent (bottomSelector, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}

	/**
	 * Builds three grids. Each begins with a header row (a blank cell and two captions) at index
	 * 0, so its check rows take indices 1 onward. The first grid tests section A's format, the
	 * second section B's and the third section C's. The entry variable holds only the last row;
	 * rows keeps them all.
	 */
	protected void buildRows ()
	{
		try
		{
			com.BrasaLin.Windows.ASCII.AsciiFormat thirdFormat, firstFormat, secondFormat;
			CheckRow entry;
			
			// A null format fails only later: an applied row's accepts call throws, and update
			// logs it and reports false.
			thirdFormat = model.getAsciiFile (com.BrasaLin.Geometry.GeometryLoader.xmlSectionC);
			firstFormat = model.getAsciiFile (com.BrasaLin.Geometry.GeometryLoader.xmlSectionA);
			secondFormat = model.getAsciiFile (com.BrasaLin.Geometry.GeometryLoader.xmlSectionB);
			
			GridLayoutWidget grid;
			int rowIndex;
			
			grid = leftPanel.createGridLayoutWidget (
				0,
				STRINGS[33],
				0);
			rowIndex = 0;
			grid.addSimple (
				rowIndex++,
				new JLabel (" "),
				new JLabel (STRINGS[41], 0),
				new JLabel (STRINGS[32], 0));
			entry = new CheckRow (
				firstFormat,  STRINGS[11],  STRINGS[1],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				firstFormat,  STRINGS[34],  STRINGS[45],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				firstFormat,  STRINGS[34],  STRINGS[14],
				grid,  rowIndex++,  rows);

			grid = leftPanel.createGridLayoutWidget (
				0,
				STRINGS[23],
				0);
			rowIndex = 0;
			grid.addSimple (
				rowIndex++,
				new JLabel (" "),
				new JLabel (STRINGS[38], 0),
				new JLabel (STRINGS[19], 0));
			entry = new CheckRow (
				secondFormat,  STRINGS[9],  STRINGS[18],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				secondFormat,  STRINGS[22],  STRINGS[2],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				secondFormat,  STRINGS[22],  STRINGS[24],
				grid,  rowIndex++,  rows);
				
			grid = leftPanel.createGridLayoutWidget (
				0,
				STRINGS[6],
				0);
			rowIndex = 0;
			grid.addSimple (
				rowIndex++,
				new JLabel (" "),
				new JLabel (STRINGS[38], 0),
				new JLabel (STRINGS[19], 0));
			entry = new CheckRow (
				thirdFormat,  STRINGS[8],  STRINGS[25],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[16],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[26],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[5],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[42],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[12],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[43],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[3],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[0],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[35],
				grid,  rowIndex++,  rows);
			entry = new CheckRow (
				thirdFormat,  STRINGS[28],  STRINGS[40],
				grid,  rowIndex++,  rows);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}
	
	/**
	 * Index 0 applies every conditional row. Index 1 applies the isValid rows but not the isFirst
	 * rows. Any other index, including -1 for no selection, applies only the rows updated with
	 * true. Rows that are not applied count as passing, so the result is true when every applied
	 * row's format accepts its key.
	 */
	protected boolean validateBottom ()
	{
		int errorCount = 0;
		
		try
		{
			boolean isFirst = bottomSelector.getSelectedIndex () == 0;
			boolean isValid = bottomSelector.getSelectedIndex () == 0 || bottomSelector.getSelectedIndex () == 1;
			
			// Each result is used without a null check: if a key pair has no row, update throws,
			// and the catch logs it, returns false and skips the remaining checks.
			if (!findRow (STRINGS[22], STRINGS[2]).update (true))
				errorCount++;
			if (!findRow (STRINGS[22], STRINGS[18]).update (isValid))
				errorCount++;
			if (!findRow (STRINGS[22], STRINGS[24]).update (isFirst))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[37]).update (isValid))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[10]).update (isFirst))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[30]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[17]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[31]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[39]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[4]).update (true))
				errorCount++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			return (false);
		}
		
		return (errorCount == 0);
	}
	
	/**
	 * Same scheme as validateBottom, driven by the top selector. The two validations are
	 * independent, and every listener and button event reruns both.
	 */
	protected boolean validateTop ()
	{
		int errorCount = 0;
		
		try
		{
			boolean isFirst = topSelector.getSelectedIndex () == 0;
			boolean isValid = topSelector.getSelectedIndex () == 0 || topSelector.getSelectedIndex () == 1;
			
			if (!findRow (STRINGS[34], STRINGS[2]).update (true))
				errorCount++;
			if (!findRow (STRINGS[34], STRINGS[18]).update (isValid))
				errorCount++;
			if (!findRow (STRINGS[34], STRINGS[24]).update (isFirst))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[27]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[47]).update (true))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[20]).update (isValid))
				errorCount++;
			if (!findRow (STRINGS[28], STRINGS[46]).update (isFirst))
				errorCount++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			return (false);
		}
		
		return (errorCount == 0);
	}
	
	/**
	 * Each builder catches and logs its own failures, so a failing selector does not stop the rows
	 * from being built. The stretch is added after every control.
	 */
	protected void buildLayout ()
	{
		try
		{
			button = leftPanel.createButton (STRINGS[13], this, 0);
			
			buildTopSelector ();
			buildBottomSelector ();
			buildRows ();
			
			leftPanel.addStretch (11);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}
	
	/**
	 * Returns a new, empty vertical split pane, or null after logging a failure.
	 */
	protected JComponent createSplitPane ()
	{
		try
		{
			JSplitPane split = new JSplitPane (JSplitPane.VERTICAL_SPLIT);
			
			return (split);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
			return (null);
		}
	}
	
	/**
	 * Called by either option widget when its choice changes. It reruns both validations whatever
	 * the source, and the boolean results are discarded because the row colours show them.
	 */
	public void handleGenericObjectListener (Object source, Object param)
	{
		try
		{
			validateTop ();
			validateBottom ();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add (e);
		}
	}
	
	/**
	 * The button's action revalidates against the same format objects fetched in buildRows; it
	 * does not reload them from the model.
	 */
	public void actionPerformed (ActionEvent e)
	{
		try
		{
			validateTop ();
			validateBottom ();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add (ex);
		}	
	}
	
	/**
	 * One grid line holding the right-aligned second key, a state label and a result label whose
	 * background shows the outcome. Creating a row places it in the grid at rowIndex and appends
	 * it to the shared list, so building a row is enough for findRow to see it.
	 */
	protected class CheckRow
	{
		/**
		 * Format asked in update whether it accepts secondKey.
		 */
		public com.BrasaLin.Windows.ASCII.AsciiFormat check;
		public JLabel stateLabel;
		public JLabel resultLabel;
		public String firstKey;
		public String secondKey;
		/**
		 * Read by update: entries 0 and 1 label rejected and accepted results, and entries 2 and 3
		 * label the applied and not-applied states.
		 */
		private static final String[] LABEL_TEXTS;
		
		// decodes the label table from two length-prefixed, xor-masked sources
		static
		{
			String[] texts = new String[4];
			int[] mask = {4, 54, 55, 127, 22, 21, 68};
			int count = 0;
			String source = "";
			int length = source.length ();
			int partLength = 9;
			int position = -1;
			int key = 56;
			boolean lastSource = false;
			
			while (true)
			{
				position++;
				char[] chars = source.substring(position, Math.min(position + partLength, source.length())).toCharArray ();
				for (int index = 0; index < chars.length; index++)
					chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
				texts[count++] = new String (chars).intern ();
				
				position += partLength;
				if (position < length)
				{
					partLength = source.charAt (position);
					continue;
				}
				if (lastSource)
					break;
				
				source = "";
				length = source.length ();
				partLength = 3;
				position = -1;
				key = 88;
				lastSource = true;
			}
			
			LABEL_TEXTS = texts;
		}
		
		public CheckRow (
			com.BrasaLin.Windows.ASCII.AsciiFormat check,
			String firstKey,
			String secondKey,
			GridLayoutWidget grid,
			int rowIndex,
			ArrayList<CheckRow> rows)
		{
			int markFlag = FlowSwitch.markFlag ();
			
			this.check = check;
			this.firstKey = firstKey;
			this.secondKey = secondKey;
			
			stateLabel = new JLabel ("", JLabel.CENTER);
			resultLabel = new JLabel ("", JLabel.CENTER);
			// Opaque so the background set in update is painted; a JLabel is transparent by
			// default.
			resultLabel.setOpaque (true);
			
			JLabel label = new JLabel (this.secondKey, JLabel.RIGHT);
			grid.addSimple (
				rowIndex,
				label,
				stateLabel,
				resultLabel);
						
			rows.add (this);
			
			if (markFlag != 0)
				com.BrasaLin.Refraction.Marker.mark (new int[1]);
		}
		
		/**
		 * When apply is false, the row is marked as not applied, its result is cleared and greyed,
		 * and it counts as passing. When apply is true, the format is asked about secondKey
		 * (firstKey is used only for lookup), and the result is coloured from okColor or
		 * errorColor. Any exception is logged and reported as a failure.
		 */
		public boolean update (boolean apply)
		{
			try
			{
				if (apply)
				{
					stateLabel.setText (LABEL_TEXTS[2]);
					if (check.accepts (secondKey))
					{
						resultLabel.setText (LABEL_TEXTS[1]);
						resultLabel.setBackground (okColor);
						return (true);
					}
					else
					{
						resultLabel.setText (LABEL_TEXTS[0]);
						resultLabel.setBackground (errorColor);
						return (false);
					}
				}
				else
				{
					stateLabel.setText (LABEL_TEXTS[3]);
					resultLabel.setText ("");
					resultLabel.setBackground (neutralColor);
					return (true);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add (e);
				return (false);
			}
		}
	}
}
