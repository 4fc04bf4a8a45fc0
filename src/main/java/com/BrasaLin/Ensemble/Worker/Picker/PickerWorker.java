package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Ensemble worker that creates a pick on the input ensemble and
 * offers an editor widget for its parameters.
 */
public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
	//internal variables
	protected Ensemble ensemble=null;
	protected float[] samples=null;

	//other variables
	protected JTabbedPane tabs;

	//main variables
	protected SliderWidget slider;
	protected JTextField nameField;
	protected JButton actionButton;

	//extra pick variables
	protected JCheckBox secondaryCheck;
	protected JCheckBox enableCheck;
	protected JTextField rangeField;

	//limit variables
	protected JCheckBox limitCheck;
	protected JTextField limitField;

	//"flag" variables
	protected JCheckBox flagCheck;
	protected JTextField minField,maxField;

	//outward-accessible variables
	public boolean flagEnabled=false;
	public double minValue=0,maxValue=0;

	protected String title;

	private static final String[] lookupStrings;

	//decodes the lookup strings
	static{
		String enc="";
		String[] substitutes=new String[55];
		int index=0,keycode=23,enc_length=enc.length();
		char sub_length='\n';
		int start=-1;
		boolean second_block=false;
		while(true){
			start++;
			char[] chars=enc.substring(start, Math.min(start + sub_length, enc.length())).toCharArray();
			for(int i=0,len=chars.length;i<len;i++)
			{
				int mask;
				switch(i%7){
				case 0:mask=69;break;
				case 1:mask=71;break;
				case 2:mask=89;break;
				case 3:mask=80;break;
				case 4:mask=127;break;
				case 5:mask=87;break;
				default:mask=87;break;
				}
				chars[i]=(char)(chars[i]^(keycode^mask));
			}
			substitutes[index++]=new String(chars).intern();
			if((start+=sub_length)<enc_length){
				sub_length=enc.charAt(start);
				continue;
			}
			if(second_block)break;
			enc="";
			enc_length=enc.length();
			sub_length='\u000e';
			start=-1;
			keycode=43;
			second_block=true;
		}
		lookupStrings=substitutes;
	}

	public PickerWorker(){
		this.title=lookupStrings[39];
		try{
		visible=true;workerName=lookupStrings[18];category=lookupStrings[20];description=lookupStrings[9];configurable=true;
	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
}
	
	/** @inheritDoc */
	@Override
	public String uniqueID()
	{		return lookupStrings[26];
 	}
	
	/** @inheritDoc */
	public void handleParameterWidgetChanged(Object origin)
	{try{		applyWidgets(true);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	/** @inheritDoc */
	@Override
	public void getParametersFromWidget()
	{try{		if(tabs==null)return;applyWidgets(false);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	/** @inheritDoc */
	@Override
	public boolean hasEditorWidget(){
		boolean ret_val=true;
		
		return ret_val;
	}

	/** @inheritDoc */
	@Override
	public JComponent editorWidget() throws Exception
	{int[] flags=PickerFlags.get();
	try{
		if(tabs!=null)
		{return tabs;}
		
		RefractionContext context=RefractionContext.getInstance();
		boolean is_enabled=context.isEnabled();
		
		tabs=new JTabbedPane();		
		LinearLayoutWidget page=LinearLayoutWidget.vert(3,null);tabs.addTab(lookupStrings[48],page);

		//general controls
		JLabel label=new JLabel(lookupStrings[21]);label.setBorder(BorderFactory.createRaisedBevelBorder());page.addComponent(label,0);
		double value=parameters.double_get(lookupStrings[27],20);
		slider=new SliderWidget(this,null,lookupStrings[22],0,value,0.1,100);slider.setRangeLocked(true);Tools_FontChanger.changeSizeOfFont(slider,-1,null,true);page.addComponent(slider,0);
		nameField=new JTextField(lookupStrings[19]);nameField.addActionListener(this);nameField.setEnabled(false);
		LinearLayoutWidget tgt_widget=page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,lookupStrings[4],0);
		LinearLayoutWidget row=tgt_widget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
		
		row.addComponent(new JLabel(lookupStrings[33]),0);
		row.addComponent(nameField,10);
		String text="";if(is_enabled){text=lookupStrings[31];if(flags==null)text=lookupStrings[50];}else text=lookupStrings[50];
		actionButton=page.createButton(text,this,0);

		//controls shown only when the refraction context is enabled
		if(is_enabled)
		{
			page=LinearLayoutWidget.vert(3,null);tabs.addTab(lookupStrings[23],page);
		
			//extra pick controls
			enableCheck=new JCheckBox(lookupStrings[11]);
			is_enabled=parameters.bool_get(lookupStrings[0],false);enableCheck.setSelected(is_enabled);enableCheck.addActionListener(this);
			value=parameters.double_get(lookupStrings[47],200);
			rangeField=new JTextField(Double.toString(value));rangeField.addActionListener(this);
			tgt_widget=page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,lookupStrings[43],0);
			tgt_widget.addComponent(new JLabel(lookupStrings[24]),0);
			tgt_widget.addComponent(rangeField,10);
			tgt_widget.addComponent(enableCheck,0);
			
			//limit controls
			limitCheck=new JCheckBox(lookupStrings[44]);limitCheck.addActionListener(this);
			is_enabled=parameters.bool_get(lookupStrings[16],false);limitCheck.setSelected(is_enabled);
			limitField=new JTextField();limitField.addActionListener(this);limitField.setText(lookupStrings[40]);
			if(parameters.double_exists(lookupStrings[1]))
			{double limitdist=parameters.double_get(lookupStrings[1],100);limitField.setText(Double.toString(limitdist));}
			tgt_widget=page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,lookupStrings[25],0);
			tgt_widget.addComponent(limitCheck,0);
			tgt_widget.addComponent(limitField,10);
			limitField.setEditable(limitCheck.isSelected());limitField.setEnabled(limitCheck.isSelected());
			
			tgt_widget=page.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,lookupStrings[3],0);
			secondaryCheck=new JCheckBox(lookupStrings[12]);
			is_enabled=parameters.bool_get(lookupStrings[14],false);secondaryCheck.setSelected(is_enabled);secondaryCheck.addActionListener(this);
			tgt_widget.addComponent(secondaryCheck,0);
			tgt_widget.addComponent(new JLabel(lookupStrings[34]),0);			
		}

		//"flag" controls
		page=LinearLayoutWidget.vert(3,null);tabs.addTab(lookupStrings[49],page);
		GridLayoutWidget gridLayoutWidget=page.createGridLayoutWidget(0,lookupStrings[42],0);
		int current_row=0;
		flagCheck=new JCheckBox(lookupStrings[51]);
		flagCheck.setSelected(parameters.bool_get(lookupStrings[35],false));
		gridLayoutWidget.addComponent(flagCheck,current_row,1,1.0,10.0);current_row++;
		
		minField=new JTextField(parameters.string_get(lookupStrings[37],""));
		maxField=new JTextField(parameters.string_get(lookupStrings[30],lookupStrings[41]));
		gridLayoutWidget.addSimple(current_row++,new JLabel(lookupStrings[8]),minField);
		gridLayoutWidget.addSimple(current_row++,new JLabel(lookupStrings[15]),maxField);
		page.addStretch(10);
		
		Tools_FontChanger.changeSizeOfFont(tabs,-2,null,true);

		return tabs;
	}
	catch(Exception ex){ExceptionMonitor.add(ex);throw ex;}}

	public void requestRecompute(){
		try{
		parameters.bool_put(lookupStrings[10],true);
	}
	catch(Exception ex){ExceptionMonitor.add(ex);}
}
	
	/** Stores the widget values in the parameter tree and optionally broadcasts the change. */
	protected void applyWidgets(boolean broadcast_signal){try{
		if(tabs==null)return;

		try{
			//general controls
			parameters.double_put(lookupStrings[13],slider.getDoubleValue());
			if(secondaryCheck!=null)parameters.bool_put(lookupStrings[52],secondaryCheck.isSelected());
		}catch(Exception ex){throw passThrough(ex);}
		
		try{
			//extra pick controls
			if(enableCheck!=null)parameters.bool_put(lookupStrings[7],enableCheck.isSelected());
		}catch(Exception ex){throw passThrough(ex);}

		try{
			//extra pick controls
			if(rangeField!=null)parameters.double_put(lookupStrings[2],Tools_Widget.extractDouble(rangeField,200,1,1000));
		}catch(Exception ex){throw passThrough(ex);}
		
		try{
			//limit controls
			if(limitCheck!=null){parameters.bool_put(lookupStrings[46],limitCheck.isSelected());parameters.double_put(lookupStrings[5],Tools_Widget.extractDouble(limitField,100,0,200000));limitField.setEditable(limitCheck.isSelected());limitField.setEnabled(limitCheck.isSelected());}
		}catch(Exception ex){throw passThrough(ex);}
		
		try{
			//"flag" controls
			parameters.bool_put(lookupStrings[6],flagCheck.isSelected());
			parameters.double_put(lookupStrings[53],Tools_Widget.extractDouble(minField,0,0,1000000));
			parameters.double_put(lookupStrings[17],Tools_Widget.extractDouble(maxField,0,0,1000000));

			flagEnabled=parameters.bool_get(lookupStrings[35],false);
			minValue=parameters.double_get(lookupStrings[37],0);
			maxValue=parameters.double_get(lookupStrings[30],1000000);
			
			//broadcast the change
			if(broadcast_signal)broadcast(this,lookupStrings[32]);
		}catch(Exception ex){throw passThrough(ex);}
	}
	catch(Exception ex){ExceptionMonitor.add(ex);}}

	/** @inheritDoc */
	@Override
	public String getColumnName()
	{try{		return lookupStrings[36];
	}catch(Exception ex){ExceptionMonitor.add(ex);return "";}}

	@Override
	public void itemStateChanged(ItemEvent event)
	{try{		applyWidgets(true);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}

	@Override
	public void actionPerformed(ActionEvent event)
	{try{		if(actionButton==event.getSource())
		{broadcast(this,lookupStrings[38]);}
		else applyWidgets(true);
	}catch(Exception ex){ExceptionMonitor.add(ex);}}
	
	protected void work(Ensemble ens) throws Exception
	{try{
		RefractionContext context=RefractionContext.getInstance();
		boolean is_enabled=context.isEnabled();
		
		this.ensemble=ens;
		parameters.bool_get(lookupStrings[14],false);
		double snrWindow=parameters.double_get(lookupStrings[27],20.0);
		snrWindow=Math.max(snrWindow,0.1);snrWindow=Math.min(snrWindow,100);
		double suppression=0;
		String targetPickName=lookupStrings[19];
		
		parameters.bool_get(lookupStrings[28],false);
		
		//extra pick parameters
		boolean enableExtraPick=parameters.bool_get(lookupStrings[0],false);
		double extraSuppression=parameters.double_get(lookupStrings[47],200.0);
		//create the pick
		double actualSNR=0.01f*snrWindow;
		try{EnsemblePicks.computePick(ens,targetPickName,(float)(actualSNR),enableExtraPick,(float)suppression,(float)extraSuppression);if(enableExtraPick)EnsemblePicks.refinePick(ens,targetPickName,(float)extraSuppression);}
		catch(Exception ex){throw passThrough(ex);}

		//limiting
		boolean limitPicks=parameters.bool_get(lookupStrings[16],false);
		if(limitPicks)
		{double limitDist=parameters.double_get(lookupStrings[1],100);EnsemblePicks.limitPick(ens,targetPickName,0,(float)limitDist);}

		//register the pick for plotting
		try{
			ens.pickPlotData().addRequiredPick(targetPickName);
			if(!is_enabled)ens.pickPlotData().add(targetPickName,Color.red,9,Java2D_PointSymbol.FilledOval);
		}
		catch(Exception ex){throw passThrough(ex);}

		//work is done
		finished=true;outputPickName=targetPickName;
	}
	catch(Exception ex){ExceptionMonitor.add(ex);success=false;errorMessage=ex.getMessage();}}

	/** @inheritDoc */
	public int outputCount(){
		int ret_val=0;
		
		ret_val=1;
		
		return ret_val;
	}

	/** @inheritDoc */
	public boolean outputValid(int index) throws Exception{
		boolean ret_val=false;
		
		if(index==0)
			ret_val=ensemble!=null;
		
		return ret_val;
	}

	/** @inheritDoc */
	public String outputName(int index) throws Exception
	{try{		if(index==0)return lookupStrings[45];
	}catch(Exception ex){throw passThrough(ex);}
	
		return lookupStrings[54];
	}

	/** @inheritDoc */
	@Override
	public Ensemble output(int index) throws Exception
	{try{		if(index==0)return ensemble;
		return null;
	}catch(Exception ex){throw passThrough(ex);}}

	public void reloadEditorWidgetFromParams(){
	}

	private static Exception passThrough(Exception ex){
		return ex;
	}
}
