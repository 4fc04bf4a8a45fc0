/*
 * Shows a modal dialog, shared as one instance, where the user picks two trace-table columns, a
 * scale, a target column and a fallback value. After a confirmation prompt, Apply writes first +
 * scale × second into the target column for every row. When the positivity box is ticked and
 * either input is not above zero, the row gets the fallback instead. open() resets the flags and
 * refills the three combos from the same column list before showing the dialog. The scan reports
 * progress through setPercentDone and saves the table section when the pass completes.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class ColumnCombineDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{


	/**
	 * The strings array is assigned later in the file, but the class's static block finishes
	 * before any instance is built, so these initializers can read it.
	 */
	protected JButton applyButton=new JButton(strings[13]);
	protected JButton cancelButton=new JButton(strings[9]);
	protected JTextField scaleField=new JTextField(strings[1]);
    protected JTextField fallbackField=new JTextField("");
	/**
	 * All three combos get the same column list from refreshColumns.
	 */
	protected ComboStringListWrapper firstColumnCombo=new ComboStringListWrapper();
	protected ComboStringListWrapper secondColumnCombo=new ComboStringListWrapper();
	protected ComboStringListWrapper targetColumnCombo=new ComboStringListWrapper();
	/**
	 * The maximum is set to 1000 in the constructor so setPercentDone can map a percent times 10
	 * onto it.
	 */
	protected JProgressBar progressBar=new JProgressBar();
    protected JCheckBox requirePositiveCheckBox=new JCheckBox(strings[18]);


	/**
	 * Reset to false each time the dialog is opened.
	 */
	public boolean confirmed=false;

	/**
	 * The instance is created on the first call and reused afterwards. Null comes back only if
	 * building it throws outside the constructor's own try block, for example in a field
	 * initializer.
	 */
	protected static ColumnCombineDialog instance=null;
	public static ColumnCombineDialog getInstance()
	{
		try
		{
			if (instance==null)
				instance=new ColumnCombineDialog();
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Becomes true after a full Apply pass, so a later Cancel reopens the picks dialog. Cancel
	 * then clears it.
	 */
	protected boolean computed=false;
	protected ColumnCombineDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget topLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			GridLayoutWidget gridLayout=topLayout.createGridLayoutWidget(3,strings[5],0);
			int nLine=0;
			gridLayout.addSimple(nLine++,new JLabel(strings[3]),firstColumnCombo);
			gridLayout.addSimple(nLine++,new JLabel(strings[10]),secondColumnCombo);
			gridLayout.addSimple(nLine++,new JLabel(strings[4]),scaleField);
            gridLayout.addSimple(nLine++,new JLabel(strings[7]),targetColumnCombo);
            gridLayout.addSimple(nLine++,new JLabel(strings[11]),fallbackField);

            topLayout.createLabel(strings[12],2,0);
            topLayout.addComponent(requirePositiveCheckBox,0);
            requirePositiveCheckBox.setSelected(true);

			progressBar.setMaximum(1000);
			topLayout.addComponent(progressBar,0);

			LinearLayoutWidget bottomLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			bottomLayout.addComponent(applyButton,0);
			bottomLayout.addComponent(cancelButton,0);
			applyButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottomLayout.addStretch(10);

			getContentPane().add(topLayout,BorderLayout.CENTER);
			getContentPane().add(bottomLayout,BorderLayout.SOUTH);
			// Because the dialog is modal, setVisible in open blocks until dispose or hide.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width+100,getSize().height);
			setTitle(strings[15]);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
        // Fetched before the button is known, but only the Apply loop checks it.
        RefractionContext[] contexts = PickControl.getContexts();
		try
		{
			if (e.getSource()==cancelButton)
			{
				// Cancel also serves as the close button after an Apply, which is when the picks
				// dialog is shown.
				if (computed)
					RefractionController.getInstance().showPicksDialog();
				computed=false;
				dispose();
				return;
			}

			// Both numbers go through extractDouble with 0 as the default and ±2e7 as the range
			// arguments before being narrowed to float.
			float scale=(float)Tools_Widget.extractDouble(scaleField,0.0d,-2.E7,2.E7);
            float fallback=(float)Tools_Widget.extractDouble(fallbackField,0.0d,-2.E7,2.E7);

			if (e.getSource()==applyButton)
            {
                boolean mustBePositive=requirePositiveCheckBox.isSelected();

                ITraceTable traceTable=RefractionContext.getInstance().getDataset().traceTable();
				String firstString=firstColumnCombo.getSelectedString();
				String secondString=secondColumnCombo.getSelectedString();
                String targetString=targetColumnCombo.getSelectedString();
                // The prompt names the target column because every row of it is overwritten below.
                int choice = JOptionPane.showConfirmDialog(this,
                        strings[0] + targetString + "",
                        strings[14], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
                if (choice == JOptionPane.OK_OPTION)
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // Column names are resolved to indexes once, before the row loop.
                    int firstIndex = traceTable.column_indexOfColumn(firstString);
                    int secondIndex = traceTable.column_indexOfColumn(secondString);
                    int targetIndex = traceTable.column_indexOfColumn(targetString);
                    boolean interrupted = false;
                    for (long rowNum = 0; rowNum < traceTable.rowCount(); rowNum++)
                    {
                        float firstValue = traceTable.getFloat(rowNum, firstIndex);
                        float secondValue = traceTable.getFloat(rowNum, secondIndex);
                        // Each row starts from the fallback and keeps it unless the condition
                        // below passes.
                        float combinedValue = fallback;
                        // without contexts the scan stops before writing anything
                        if (contexts == null)
                        {
                            interrupted = true;
                            break;
                        }
                        // Example: with scale 2, first 3 and second 4 the row gets 3 + 2·4 = 11.
                        // With the box ticked and second -1 it keeps the fallback. With the box
                        // cleared the sum is always written.
                        if (!mustBePositive || (firstValue>0&&secondValue>0))
                            combinedValue=firstValue+scale*secondValue;
                        traceTable.putFloat(rowNum, targetIndex, combinedValue);
                        // Progress is updated on row 0 and then every 100000 rows. Example: row
                        // 250000 of 1000000 gives 25%, which shows as 250 on the bar.
                        if (rowNum % 100000 == 0)
                        {
                            double percentDone = 100.0 * rowNum / traceTable.rowCount();
                            setPercentDone(percentDone);
                        }
                    }
                    // On an interrupted pass none of these steps run.
                    if (!interrupted)
                    {
                        computed=true;
                        confirmed=true;
                        traceTable.saveCurrentSection();
                        setCursor(Cursor.getDefaultCursor());
                        progressBar.setValue(0);
                    }
                    // This message is shown after the pass whether or not it was interrupted.
                    JOptionPane.showMessageDialog(null,
                            strings[17]+targetString,
                            strings[16],
                            JOptionPane.INFORMATION_MESSAGE);
                }

			}
		}
		catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}
	/**
	 * The percent is clamped to [0, 99.99] and scaled by 10, so the bar reaches at most 999 of
	 * 1000. Example: 45.5 becomes 455. paintImmediately repaints at once because the scan runs
	 * inside the Swing event handler.
	 */
	@Override public void setPercentDone(double percent)
	{
		try {
			percent=Math.max(percent,0);
			percent=Math.min(percent,99.99);
			progressBar.setValue((int)(10*percent));
			progressBar.paintImmediately(0,0,500,30);
		}
		catch (Exception e2)
		{
			ExceptionMonitor.add(e2);
		}
	}
	/**
	 * Does nothing, but the scanner monitor interface requires it.
	 */
	public void setMessage(String message) {  }
	/**
	 * The list comes from columns() called with strings[8] and is shared by all three combos.
	 */
	protected void refreshColumns()
	{
		try
		{
			ITraceTable traceTable=RefractionContext.getInstance().getDataset().traceTable();
			ArrayList<String> columnList=traceTable.columns(strings[8]);
			firstColumnCombo.setStringArray(columnList);
			secondColumnCombo.setStringArray(columnList);
			targetColumnCombo.setStringArray(columnList);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Resets computed and confirmed before showing the dialog, so callers can read confirmed once
	 * the modal call returns.
	 */
	public void open(String honorGuid)
	{
		try
		{
			computed=false;
			confirmed=false;
			refreshColumns();
			progressBar.setValue(0);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Filled once by the static block and read by index throughout the class.
	 */
	private static final String[] strings;
	// decodes the dialog texts from two packed blocks
	static
	{
		// There is one slot for each part across both blocks. count moves forward once per part.
		String[] decoded=new String[19];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u001e';
		int position=-1;
		int key=85;
		boolean lastBlock=false;
		while (true)
		{
			position++;
			// A part is the partLength characters after position. The character that follows it
			// gives the length of the next part.
			char[] chars=packed.substring(position, Math.min(position + partLength, packed.length())).toCharArray();
			for (int index=0;index<chars.length;index++)
			{
				int mask;
				// The mask cycles with the character's index modulo 7 and is combined with the
				// block key through XOR.
				switch (index%7)
				{
					case 0:
						mask=5;
						break;
					case 1:
						mask=102;
						break;
					case 2:
						mask=70;
						break;
					case 3:
						mask=72;
						break;
					case 4:
						mask=32;
						break;
					case 5:
						mask=107;
						break;
					default:
						mask=71;
						break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
			}
			// intern() makes equal texts share one String instance.
			decoded[count++]=new String(chars).intern();
			position+=partLength;
			if (position<packedLength)
			{
				partLength=packed.charAt(position);
				continue;
			}
			// After the first block ends, the loop restarts on the second block with its own first
			// length and key. It stops when the second block ends.
			if (lastBlock)
				break;
			lastBlock=true;
			packed="";
			packedLength="".length();
			partLength='\u0015';
			position=-1;
			key=18;
		}
		strings=decoded;
	}
}
