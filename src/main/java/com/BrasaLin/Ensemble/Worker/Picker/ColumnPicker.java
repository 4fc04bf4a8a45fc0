package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class ColumnPicker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener
{
	//	Data----------------------------------------------------

	protected Ensemble						ensemble = null;
	protected LinearLayoutWidget			layout;

    protected JList							columnList;
    protected JComboBox						columnCombo;
    protected JTextField					valueField;
    protected JButton						refreshButton;
    protected JButton						applyButton;

    protected ArrayList<String> columns ;

	private static final String[] strings;
	static
	{
		String[] s = new String[16];
		int count = 0;
		String ss = "";
		int len = ss.length();
		char chunksize = '\u000b';
		int pos = -1;

		main: while (true)
		{
			int key = 93;
			String t = ss.substring(++pos, Math.min(pos + chunksize, ss.length()));
			int stage = -1;
			while (true)
			{
				// Each chunk is XORed with the key and a repeating 7-step mask.
				char[] buf = t.toCharArray();
				for (int i = 0; i < buf.length; i++)
				{
					int mask;
					switch (i % 7)
					{
						case 0: 	mask = 27; break;
						case 1: 	mask = 122; break;
						case 2: 	mask = 115; break;
						case 3: 	mask = 113; break;
						case 4: 	mask = 45; break;
						case 5: 	mask = 83; break;
						default: 	mask = 59; break;
					}
					buf[i] = (char) (buf[i] ^ (key ^ mask));
				}
				String decoded = new String(buf).intern();
				switch (stage)
				{
					case 0:
						s[count++] = decoded;
						if ((pos += chunksize) < len)
						{
							chunksize = ss.charAt(pos);
							break;
						}
						strings = s;
						break main;
					default:
						s[count++] = decoded;
						if ((pos += chunksize) < len)
						{
							chunksize = ss.charAt(pos);
							continue main;
						}
						ss = "";
						len = "".length();
						chunksize = '\u000b';
						pos = -1;
						break;
				}
				key = 85;
				t = ss.substring(++pos, Math.min(pos + chunksize, ss.length()));
				stage = 0;
			}
		}
	}

	//	Init----------------------------------------------------

	public ColumnPicker()
	{
		try
		{
			this.workerName = strings[11] ;
			this.category = strings[ 9] ;
			this.description = strings[13] ;
			this.enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	//	IWorker-------------------------------------------------

	public String uniqueID() { return (strings[5]); }

	//	IParameterWidgetListener--------------------------------

	public void handleParameterWidgetChanged( Object data_)
	{
		try
		{
			this.storeParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	public void actionPerformed( ActionEvent event_)
	{
		try
		{
			if (event_.getSource() == this.applyButton)
			{
				this.storeParameters(true);
			}
			else if (event_.getSource() == this.refreshButton)
			{
				this.refreshColumns();
			}
			else if (event_.getSource() == this.valueField)
			{
				this.storeParameters(true);
			}
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	protected void storeParameters( boolean notify)
	{
		try
		{
			if (this.layout == null) return;
	
			double dist = Tools_Widget.extractDouble( this.valueField, 12.0, 6.0, 1000.0);
	
			parameters.double_put( strings[14], dist);
			String columnName = this.columnCombo.getSelectedItem().toString();
			parameters.string_put( strings[8], columnName);

			this.columnList.getSelectedIndices();

			if(notify) try
			{
				broadcast( this, strings[4]);
			}
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	public void getParametersFromWidget()
	{
		try
		{
			if (this.layout == null) return;
			this.storeParameters(false);
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	// ----------------------------------------------------------------------------
		
		public boolean hasEditorWidget() { return (true); }
		
		public JComponent editorWidget() throws Exception
		{
			try
			{
				if (this.layout == null)
				{
					double dist;

					this.layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null);
					
					GridLayoutWidget g = this.layout.createGridLayoutWidget( 3, 0);
					
					int loc = 0;
					this.refreshButton = g.createButton( strings[12], this, loc++, 1);
	
					dist = parameters.double_get( strings[ 0], 10.0);
					this.valueField = new JTextField( Double.toString( dist));
					this.valueField.addActionListener( this);
					g.addSimple( loc++, new JLabel( strings[ 6]), this.valueField);
	
					this.columnCombo = new JComboBox();
					g.addSimple( loc++, new JLabel( strings[15]), this.columnCombo);
	
					this.layout.createGapLabel( 20);
					this.layout.createLabel( strings[10], 2, 0);
					this.columnList = new JList();
					this.columnList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					this.layout.addComponent( new JScrollPane( this.columnList), 10);
	
					this.applyButton = this.layout.createButton( strings[ 7], this, 0);
	
					this.layout.addStretch( 10);
					
					// Fill the combo box and list with the available columns.
					this.refreshColumns() ;
	
				}
				return ( this.layout);
			}
			catch (Exception e) { ExceptionMonitor.add( e); throw e; }
		}

	/**
	 * Reloads the combo box and the list with the columns of the current trace table.
	 */
	protected void refreshColumns()
	{
		int b[] = PickerWorker3.getScratchBuffer();
		try
		{
			RefractionContext context = RefractionContext.getInstance() ;
	
			this.columns = context.getDataset().traceTable().columns( strings[ 1]);
	
			this.columnCombo.removeAllItems();
			this.columnList.removeAll();
			this.columnList.setListData( this.columns.toArray());
	
			Object value;
			Iterator<String> i = this.columns.iterator();
			while (i.hasNext())
			{
				value = i.next();
				this.columnCombo.addItem( value);
				if (b != null && b != null) continue;
				return ;
			}
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	protected void work( Ensemble ensemble_) throws Exception
    {
		try
		{
			this.ensemble = ensemble_;
		}
		catch (Exception e) { ExceptionMonitor.add( e); throw e; }
    }

	public int outputCount() { return 1; }

	public boolean outputValid( int output_) throws Exception
	{
		try
		{
			switch (output_)
			{
				case 0: return (this.ensemble != null);
				default: return (false);
			}
		}
		catch (Exception e) { throw e; }
	}

	public String outputName( int output_) throws Exception
	{
		try
		{
			switch (output_)
			{
				case 0: return (strings[ 2]);
				default: return (strings[ 3]);
			}
		}
		catch (Exception e) { throw e; }
	}

    public Ensemble output( int output_) throws Exception
    {
		try
		{
			switch (output_)
			{
				case 0: return (this.ensemble);
				default: return (null);
			}
		}
		catch (Exception e) { throw e; }
    }

   	public void reloadEditorWidgetFromParams()  
   	{
   		
   	}

}
