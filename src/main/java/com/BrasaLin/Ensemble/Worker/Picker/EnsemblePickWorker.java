package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsemblePicks;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionRegistry;
import com.BrasaLin.Refraction.RefractionSettings;
import com.BrasaLin.Windows.Refraction.Picking.PickSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnsemblePickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {
	protected boolean ready;

	protected Ensemble outputEnsemble= null; // successful run output
	
	protected float[]samples=null; // sample data
	
	protected LinearLayoutWidget layout;	// layout widget
	
	protected JComboBox columnCombo;		// trace column combo box

	protected ArrayList <String> columnNames;	// trace column name list
	
	protected JTextField valueField;		// pick value
	
	protected PickSelector pickWidget;			// select the graphic pick

	protected JButton refreshButton;		// refresh list of trace names
	
	protected JCheckBox rangeCheck;			// check box to limit range
	
	protected JComboBox <String>rangeCombo;	// quantity range combo box
		
	protected JCheckBox windowCheck;	// show a window around the picks if checked

	protected JTextField windowField;	// window length
	
	protected JButton actionButton;		// action button
	
	protected JCheckBox includeCheck;	// check box - include other picks
	
	protected JCheckBox filterCheck;	// apply a filter
	
	protected JTextField minField;		// min value for filter
	
	protected JTextField maxField;		// max value for filter
	
	protected boolean updating=false;	// gets rid of feedback during a transition

	protected String infoText;

	// encoded string table, decoded once at class load
	private static final String[] strings;

	static {
		String[] table = new String[55];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u001b';
		int pos = -1;
		outer: while (true) {
			int key = 86;
			pos++;
			String chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
			int stage = -1;
			while (true) {
				int mode = stage;
				int stageCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				char[] buffer = chars;
				int chunkKey = key;
				int index = 0;
				while (true) {
					int remaining = charCount;
					char[] bufferCopy = buffer;
					int keyCopy = chunkKey;
					charCount = remaining;
					if (remaining <= index) {
						String decoded = new String(buffer).intern();
						int countCopy = charCount;
						switch (mode) {
							case 0:
								table[count++] = decoded;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								strings = table;
								break outer;
							default:
								table[count++] = decoded;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u000e';
								pos = -1;
								break;
						}
						key = 24;
						pos++;
						chunk = packed.substring(pos, Math.min(pos + chunkLength, packed.length()));
						stage = 0;
						break;
					}
					char[] target = buffer;
					int mask = chunkKey;
					int at = index;
					char current = target[at];
					int salt;
					switch (index % 7) {
						case 0:
							salt = 118;
							break;
						case 1:
							salt = 43;
							break;
						case 2:
							salt = 53;
							break;
						case 3:
							salt = 100;
							break;
						case 4:
							salt = 76;
							break;
						case 5:
							salt = 36;
							break;
						default:
							salt = 107;
							break;
					}
					target[at] = (char) (current ^ (mask ^ salt));
					index++;
				}
			}
		}
	}
		
	// construct the worker
	public EnsemblePickWorker() {
		infoText= strings[24];
		try {
			configurable= true;
			workerName= strings[43];

			description= strings[36];
			category= strings[8];
			ready=true;
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public String uniqueID() {
		return strings[38];
	}
	
	// handle parameter widget changed signal
	@Override
	public void handleParameterWidgetChanged(Object caller) {
		try {
			saveWidgetValues(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	// set the widget values to the parameters
	@Override
	public void getParametersFromWidget() {
		try {
			if (layout==null) return;
			saveWidgetValues(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// has editor
	@Override
	public boolean hasEditorWidget() {
		return true;
	}


	// create an edit widget
	@Override
	public JComponent editorWidget() throws Exception {
		int[] __phaseBuf = PickerWorker3.getScratchBuffer();
		try {
			if (layout==null) {
				RefractionContext refCx=RefractionContext.getInstance();
				boolean isEditing=refCx.isEditing();
			
				// ------- pick
				
				// create top level layout
				layout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

				String title=strings[29];
				JLabel lbl=new JLabel(title);
				lbl.setBorder(BorderFactory.createRaisedBevelBorder());
					
				columnCombo=new JComboBox();
				columnCombo.addItemListener(this);
				
				double value=parameters.double_get(strings[20], 0.00);
				valueField=new JTextField(Double.toString(value));
				valueField.addActionListener(this);
				
				pickWidget=new PickSelector();
				pickWidget.getListener().addListener(this);
				
				rangeCheck=new JCheckBox(strings[12]);
				rangeCheck.addActionListener(this);
				
				rangeCombo=new JComboBox<>();
				rangeCombo.addItem(strings[16]);
				fillRange: {
					for(int index=1;index<10;index++) {
						rangeCombo.addItem(String.format(strings[26], index));
						if (__phaseBuf==null) break fillRange;
					}
					int qty=parameters.int_get(strings[2], 0);
					qty=Math.max(qty,0);
					qty=Math.min(qty,9);
					rangeCombo.setSelectedIndex(qty);
					rangeCombo.addItemListener(this);
				}
				
				boolean isChecked=parameters.bool_get(strings[5], false);
				rangeCheck.setSelected(isChecked);

			
				windowCheck=new JCheckBox(strings[0]);
				windowCheck.addActionListener(this);
				isChecked=parameters.bool_get(strings[49], false);
				windowCheck.setSelected(isChecked);
				
				windowField=new JTextField();
				windowField.addActionListener(this);
				windowField.setText(strings[22]);
				if (parameters.double_exists(strings[19])) {
					value=parameters.double_get(strings[9], 100.00);
					windowField.setText(Double.toString(value));
				}
				
				GridLayoutWidget grid=layout.createGridLayoutWidget(3, 0);
				
				int row=0;
				grid.addSimple(row,  new JLabel(strings[7]), columnCombo);
				refreshButton=grid.createButton(strings[17],this,row++,2);
				
				grid.addSimple(row++,  new JLabel(strings[44]), pickWidget);
				grid.addSimple(row++,  new JLabel(strings[50]), valueField);

				isChecked=parameters.bool_get(strings[32], true);
				includeCheck=new JCheckBox(strings[45]);
				layout.addComponent(includeCheck,0);
				includeCheck.setSelected(isChecked);
				includeCheck.addActionListener(this);
				
				layout.addHorzPair(rangeCheck, 0, rangeCombo, 10);
				rangeCombo.setEnabled(rangeCheck.isSelected());
				
				layout.addHorzPair(windowCheck, 0, windowField, 10);
				windowField.setEditable(windowCheck.isSelected());
				windowField.setEnabled(windowCheck.isSelected());

				layout.createGapLabel(20);
				GridLayoutWidget filterGrid=layout.createGridLayoutWidget(0, strings[47], 0);

				row=0;
				filterCheck=new JCheckBox(strings[3]);
				isChecked=parameters.bool_get(strings[10], false);
				filterCheck.setSelected(isChecked);
				filterGrid.addComponent(filterCheck,row, 1, 1.0, 10.0);
				row+=1;

				String str=parameters.string_get(strings[53], "");
				minField=new JTextField(str);
				
				str=parameters.string_get(strings[18], strings[25]);
				maxField=new JTextField(str);

				filterGrid.addSimple(row++, new JLabel(strings[33]), minField);
				filterGrid.addSimple(row++, new JLabel(strings[31]), maxField);

				str="";
				if (isEditing) {
					str=strings[13];
					if (__phaseBuf==null) str=strings[42];
				} else str=strings[42];
				actionButton=layout.createButton(str,this, 0);
				
				layout.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				
				refreshColumns();
			}
			return layout;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	} 


	// refresh column name list
	protected void refreshColumns() {
		int[] __phaseBuf = PickerWorker3.getScratchBuffer();
		try {
			updating=true;
			
			// get current selected column name 
			String curCol=parameters.string_get(strings[39], strings[37]);
			
			RefractionContext refCx=RefractionContext.getInstance();
			columnNames=refCx.getDataset().traceTable().columns(strings[52]);
			columnCombo.removeAllItems();
			
			int sel=0;
			int i=0;
			fillColumns: {
				for(String s:columnNames) {
					columnCombo.addItem(s);
					if (__phaseBuf==null) break fillColumns;
					if (s.equalsIgnoreCase(curCol)) sel=i;
					i+=1;
				}
				columnCombo.setSelectedIndex(sel);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		updating=false;
	}

	// handle a generic object listener event
	@Override
	public void handleGenericObjectListener(Object caller, Object message) {
		try {
			if (caller==pickWidget) {
				if (RefractionRegistry.getInstance().liveUpdate) {
					broadcast(this, strings[15]);
					return;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// set the pick flag parameter
	public void setPickFlag() {
		try {
			parameters.bool_put(strings[51], true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	// update parameter tree from widget values
	protected void saveWidgetValues(boolean fullDatasetAlso) {
		try {
			if (layout==null) return;
			
			String name=columnCombo.getSelectedItem().toString();
			parameters.string_put(strings[14], name);
			
			double value=Tools_Widget.extractDouble(valueField, 0.0, -200000.0, 200000.0);
			parameters.double_put(strings[48], value);

			parameters.bool_put(strings[30], includeCheck.isSelected());	// include other picks
			
			parameters.bool_put(strings[35], rangeCheck.isSelected());
			parameters.int_put(strings[27], rangeCombo.getSelectedIndex());
			
			rangeCombo.setEnabled(rangeCheck.isSelected());
			
			value=Tools_Widget.extractDouble(windowField, 100.0, 0.0, 200000.0);
			boolean isChecked=windowCheck.isSelected();
			try {
				parameters.bool_put(strings[28], isChecked);
				parameters.double_put(strings[9], value);	
				
				windowField.setEditable(windowCheck.isSelected());
				windowField.setEnabled(windowCheck.isSelected());
				
				// save filter checks
				parameters.bool_put(strings[54], filterCheck.isSelected());
				parameters.double_put(strings[11], Tools_Widget.extractDouble(minField,0.0,0.0,1000000.0));
				parameters.double_put(strings[34], Tools_Widget.extractDouble(maxField,0.0,0.0,1000000.0));

	
				if (fullDatasetAlso) broadcast(this, strings[40]);
			} catch (Exception ex) {
				throw asException(ex);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	// get the column name
	@Override
	public String getColumnName() {
		try {
			return parameters.string_get(strings[14], strings[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}
	
	// handle item state changed
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (updating) return;
			saveWidgetValues(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}		
	}

	// handle action event
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (updating) return;
			// update when widget changes
			if(e.getSource()==refreshButton) { refreshColumns(); return; }
			
			if (actionButton==e.getSource()) {
				broadcast(this, strings[23]);
				return;
			}
			
			saveWidgetValues(true);
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}		
	}
			
	// run the pick process on the supplied ensemble
	protected void work(Ensemble ens) throws Exception {
		PickerWorker3.getScratchBuffer();
		try {

			// -------- optional filter of the ensemble
			if (TractWidget.isTraceship) {
				boolean isChecked=false;
				double min=0, max=100000;
				isChecked=parameters.bool_get(strings[54], false);
				min=parameters.double_get(strings[11], 0);
				max=parameters.double_get(strings[34], 0);
				try {
					if (isChecked) {
						ens.filter(strings[6], strings[21], min, max);
					}
				} catch (Exception ex) {
					throw asException(ex);
				}
			}
			
			// ---------- calculate the pick
			RefractionContext refCx=RefractionContext.getInstance();
			boolean isEditing=refCx.isEditing();
			
			outputEnsemble=ens;
			
			// get the pick value
			double value=parameters.double_get(strings[48], 0.0);
			
			// get the pick name
			String pickName=parameters.string_get(strings[14], strings[1]);
			
			// read but not used
			boolean fill=parameters.bool_get(strings[4], false);
			
			// pick within a range
			boolean useRange=parameters.bool_get(strings[35], false);
			int rangeQty=parameters.int_get(strings[27], 0);
			
			boolean saveOtherPicks=parameters.bool_get(strings[30], true);
			
			RefractionSettings settings=RefractionRegistry.getInstance().getSettings();
			
			// create the pick onf the ensemble
			EnsemblePicks.createPick(ens,pickName, settings, (float)value, useRange, rangeQty, saveOtherPicks);
			
			// set a tolerance window if selected
			boolean useWindow=parameters.bool_get(strings[28], false);
			if (useWindow) {
				double window=parameters.double_get(strings[9], 100.0);
				EnsemblePicks.setWindow(ens,pickName, (float)value, (float)window);
			}
			
			// --------- add the pick to pick both required and plot data
			try {
				ens.pickPlotData().addRequiredPick(pickName); // add for new members required
				if (isEditing) {} // plot series only when not editing
				else ens.pickPlotData().add(pickName,Color.red , 9, Java2D_PointSymbol.FilledOval);
			} catch (Exception ex) {
				throw asException(ex);
			}
			
			// we are now finished
			finished=true;
			outputPickName=pickName;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			success=false;
			errorMessage=e.getMessage();
		}
		try {
			if (RefractionContext.getInstance()!=null) PickerWorker3.setScratchBuffer(new int[5]);
		} catch (Exception ex) {
			throw asException(ex);
		}
	}
	
	// outputs
	
	// we have one primary output ensemble
	public int outputCount() { return 1+0; }
	
	// only the output ensembles must be valid
	public boolean outputValid(int index) throws Exception  {
		try {
			if (index!=0) return false;
			return outputEnsemble!=null;
		} catch (Exception ex) {
			throw asException(ex);
		}
	}
	
	public String outputName(int index) throws Exception  {
		try {
			if (index==0) return strings[46];
		} catch (Exception ex) {
			throw asException(ex);
		}
		
		return strings[41];
	}
	
	@Override
	public Ensemble output(int index) throws Exception  {
		try {
			if (index==0) return outputEnsemble;
		} catch (Exception ex) {
			throw asException(ex);
		}
		
		return null;
	}
	
	// nothing to reload
	@Override
	public void reloadEditorWidgetFromParams() {}

	private static Exception asException(Exception e) { return e; }

}
