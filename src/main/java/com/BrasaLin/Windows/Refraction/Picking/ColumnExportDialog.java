/*
 * Shows a modal dialog that lists every trace-table column and, on Export, passes the chosen
 * column to the dataset's exportColumn. openDialog refills the list each time the dialog is shown.
 * It then blocks because the dialog is modal, and afterwards the exported flag tells the caller
 * whether an export finished.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class ColumnExportDialog extends JDialog implements ActionListener
{

	/**
	 * The field initializers below run before this constructor body, so the buttons and combo
	 * already exist when they are laid out.
	 */
	public ColumnExportDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget topLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			GridLayoutWidget gridLayout=topLayout.createGridLayoutWidget(3,0);
			int nLine=0;
			gridLayout.addSimple(nLine++,new JLabel(strings[1]),columnCombo);
			// The preferred entry is set here, before openDialog fills the combo.
			columnCombo.setPreferredSelected(strings[3]);
			topLayout.addStretch(10);

			LinearLayoutWidget bottomLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			bottomLayout.addComponent(exportButton,0);
			bottomLayout.addComponent(cancelButton,0);
			exportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			bottomLayout.addStretch(10);

			getContentPane().add(topLayout,BorderLayout.CENTER);
			getContentPane().add(bottomLayout,BorderLayout.SOUTH);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			pack();
			// The packed size is widened by 100 pixels.
			setSize(getSize().width+100,getSize().height);
			setTitle(strings[0]);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	protected JButton exportButton=new JButton(strings[5]);
	protected JButton cancelButton=new JButton(strings[6]);
	protected ComboStringListWrapper columnCombo=new ComboStringListWrapper();

	/**
	 * Reset on every openDialog call and set only after exportColumn returns without throwing.
	 */
	public boolean exported=false;
	public void openDialog()
	{
		try
		{
			exported=false;
			ITraceTable traceTable=RefractionContext.getInstance().getDataset().traceTable();
			// Unlike the combine dialog, this uses the unfiltered columns() list.
			ArrayList<String> columnList=traceTable.columns();
			columnCombo.setStringArray(columnList);
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Always returns true.
	 */
	protected boolean canExport()
	{
		return true;
	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource()==exportButton)
			{
				ITraceTable traceTable=RefractionContext.getInstance().getDataset().traceTable();
				String selectedColumn=columnCombo.getSelectedString();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // false is passed as noPreferredLimits.
                boolean noPreferredLimits=false;
				RefractionContext.getInstance().getDataset().exportColumn(selectedColumn,noPreferredLimits);
				setCursor(Cursor.getDefaultCursor());
				// If exportColumn throws, this line and the dispose are skipped, so the dialog
				// stays open with exported still false.
				exported=true;
				dispose();
			}
			// This is a separate check rather than an else. After an export the source is not the
			// cancel button, so it does nothing.
			if (e.getSource()==cancelButton)
			{
				dispose();
				return;
			}
		}
		catch (Exception e2)
		{
			// The wait cursor is cleared here because the normal restore after the export was
			// skipped.
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(e2);
		}
	}
	/**
	 * Filled once by the static block and read by index for the title, labels and button texts.
	 */
	private static final String[] strings;
	// decodes the dialog texts from two packed blocks
	static
	{
		// There is one slot for each part across both blocks.
		String[] decoded=new String[7];
		int count=0;
		String packed="";
		int packedLength="".length();
		char partLength='\u0019';
		int position=-1;
		int key=35;
		boolean lastBlock=false;
		while (true)
		{
			position++;
			// Each part is the partLength characters after position. The character right after it
			// gives the next part's length.
			char[] chars=packed.substring(position, Math.min(position + partLength, packed.length())).toCharArray();
			for (int index=0;index<chars.length;index++)
			{
				int mask;
				// The mask cycles with the index modulo 7 and is combined with the key through
				// XOR.
				switch (index%7)
				{
					case 0:
						mask=125;
						break;
					case 1:
						mask=118;
						break;
					case 2:
						mask=21;
						break;
					case 3:
						mask=82;
						break;
					case 4:
						mask=83;
						break;
					case 5:
						mask=112;
						break;
					default:
						mask=91;
						break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			position+=partLength;
			if (position<packedLength)
			{
				partLength=packed.charAt(position);
				continue;
			}
			// After the first block ends, the loop switches to the second block with its own
			// length and key. It ends when the second block is done.
			if (lastBlock)
				break;
			lastBlock=true;
			packed="";
			packedLength="".length();
			partLength='\r';
			position=-1;
			key=26;
		}
		strings=decoded;
	}
}
