package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class RangePicker extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener
{
	//	Data----------------------------------------------------

	protected Ensemble					ensemble = null;
	protected float float__samples[] = null;

    protected LinearLayoutWidget		layout;

    protected SliderWidget				slider;
    protected JTextField				minField;
    protected JTextField				maxField;
    protected JTextField				labelField;
    protected JButton					actionButton;

    protected String					title;

	private static final String[] strings;
	static
	{
		String[] s = new String[24];
		int count = 0;
		String ss = "";
		int len = ss.length();
		char chunksize = '"';
		int pos = -1;

		main: while (true)
		{
			int key = 72;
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
						case 0: 	mask = 77; break;
						case 1: 	mask = 3; break;
						case 2: 	mask = 76; break;
						case 3: 	mask = 114; break;
						case 4: 	mask = 7; break;
						case 5: 	mask = 88; break;
						default: 	mask = 49; break;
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
						chunksize = '\u0007';
						pos = -1;
						break;
				}
				key = 119;
				t = ss.substring(++pos, Math.min(pos + chunksize, ss.length()));
				stage = 0;
			}
		}
	}

	//	Init----------------------------------------------------

	public RangePicker()
	{
		this.title = strings[0] ;
		try
		{
			this.workerName = strings[ 5] ;
			this.category = strings[ 6] ;
			this.description = strings[ 2] ;
			this.enabled = true;
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	//	IWorker-------------------------------------------------

	public String uniqueID() { return (strings[21]); }

	//	IParameterWidgetListener--------------------------------

	public void handleParameterWidgetChanged( Object data_)
	{
		try
		{
			storeParameters(true);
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

	public boolean hasEditorWidget() { return (true); }

    public JComponent editorWidget() throws Exception
    {
		try
		{
			if (this.layout == null)
			{
				RefractionContext context = RefractionContext.getInstance() ;
				context.ensureReady() ;

				this.layout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null);

				GridLayoutWidget g = this.layout.createGridLayoutWidget( 3, 0);
				this.minField = new JTextField( "");
				this.maxField = new JTextField( strings[ 7]);
				this.labelField = new JTextField( strings[22]);

				int loc = 0;
				g.addSimple( loc++, new JLabel( strings[ 3]), minField);
				g.addSimple( loc++, new JLabel( strings[14]), maxField);
				g.addSimple( loc++, new JLabel( strings[ 1]), labelField);

				minField.setText( parameters.string_get( strings[11], ""));
				maxField.setText( parameters.string_get( strings[13], strings[ 8]));
				labelField.setText( parameters.string_get( strings[ 1], strings[22]));

				minField.addActionListener( this);
				maxField.addActionListener( this);

				layout.createGapLabel( 20);
				actionButton = layout.createButton( strings[23], this, 0);

				layout.addStretch( 10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true) ;
			}
			return layout;
		}
		catch (Exception e) { ExceptionMonitor.add( e); throw e; }
    }

	protected void storeParameters( boolean notify)
	{
		try
		{
			if (this.layout == null) return;

			parameters.double_put( strings[11], Tools_Widget.extractDouble( minField, 0.0, 0.0, 5000.0));
			parameters.double_put( strings[13], Tools_Widget.extractDouble( maxField, 0.0, 0.0, 5000.0));
			parameters.string_put( strings[ 1], labelField.getText());

			if(notify) try
			{
				broadcast( this, strings[16]);
			}
			catch (Exception e) { throw e; }
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	public void itemStateChanged( ItemEvent event_)
	{
		try
		{
			storeParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	public void actionPerformed( ActionEvent event_)
	{
		try
		{
			if (actionButton == event_.getSource())
			{
				broadcast( this, strings[20]);
			}
			else this.storeParameters(true);
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
	}

	public String getColumnName()
	{
		try
		{
			return (parameters.string_get( strings[ 1], strings[22]));
		}
		catch (Exception e) { ExceptionMonitor.add( e); }
		return ( strings[22]);
	}

	//	EnsembleWorker_Base-------------------------------------

	protected void work( Ensemble ensemble_) throws Exception
    {
		try
		{
			RefractionContext context = RefractionContext.getInstance() ;
			context.ensureReady() ;
	
			this.ensemble = ensemble_;

			double min = parameters.double_get( strings[18], 0.0), max = parameters.double_get( strings[15], 50.0);
			String name = parameters.string_get( strings[17], strings[10]);
			if (name.length() < 2)
			{
				success = false;
				errorMessage = strings[19];
			}
			else
			if (!Tools_Strings.isAlphaNumeric( name, true, false))
			{
				success = false;
				errorMessage = strings[ 4];
			}
			else EnsemblePicks.pickRange( ensemble_, name, (float) min, (float) max);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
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
				case 0: return (strings[12]);
				default: return (strings[ 9]);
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
				case 0: return (ensemble);
				default: return (null);
			}
		}
		catch (Exception e) { throw e; }
    }
    
   	public void reloadEditorWidgetFromParams()  
   	{
   		
   	}

}
