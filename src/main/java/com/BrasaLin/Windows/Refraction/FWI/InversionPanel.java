package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.FWI.InversionModel;
import com.BrasaLin.Refraction.FWI.InversionModel.ReceiverData;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Refraction.Tomography.TomographyVelocity;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;
import com.BrasaLin.Windows.Shared.PickerWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class InversionPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, PickerWidget.Listener, FrameContent {
	protected AcquisitionPanel shotPanel  = new AcquisitionPanel(true);
	protected AcquisitionPanel receiverPanel = new AcquisitionPanel(false);
	protected ChartPanel sectionView;
	protected PointerState selectionHandler = new PointerState();
	protected JButton tomographyButton;
	
	protected ComboStringListWrapper modelCombo = new ComboStringListWrapper();
	protected boolean populating = true;
	protected JLabel minFreqLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel maxFreqLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel shotCountLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel receiverCountLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel sampleCountLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel byteSizeLabel = new JLabel("",JLabel.RIGHT);
	
	protected JTextField startFrequencyField = new JTextField(text[57]),endFrequencyField = new JTextField(text[58]);
	protected JTextField cellSizeField = new JTextField(text[38]),cellSpacingField = new JTextField(text[82]);
	protected JButton pickButton;
	protected JTextField threadsField = new JTextField("");
	protected JButton optimizeButton;
	
	protected ComboStringListWrapper columnCombo;
	protected JTextField shotLabelField	= new JTextField(text[6]);
	protected JTextField receiverLabelField	= new JTextField(text[8]);
	protected JCheckBox useFirstCheck = new JCheckBox(text[33]);
	protected DefaultListModel<String> pickListModel = new DefaultListModel<String>();
	protected JList<String> pickList = new JList<String>();
	protected JButton clearButton;
	
	protected JTextField dampingField = new JTextField(text[68]);
	protected JButton startButton;
	protected JCheckBox autoUpdateCheck = new JCheckBox(text[77]);

	protected JButton applyButton;
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JRadioButton fixedRadio = new JRadioButton(text[52]);
	protected JRadioButton rangeRadio = new JRadioButton(text[86]);
	protected JLabel statusLabel = new JLabel(" ");

	protected JTextField columnNameField = new JTextField(text[30]);
	protected JTextField maxOffsetField = new JTextField(text[23]);
	protected JTextField minOffsetField = new JTextField(text[22]);
	protected JTextField timeShiftField = new JTextField(text[87]);
	protected JTextField maxTimeField   = new JTextField(text[95]);
	protected JCheckBox saveOnRunCheck = new JCheckBox(text[51]);
	protected JCheckBox weightCheck = new JCheckBox(text[41]);
	protected JTextField weightField = new JTextField("");
	
	protected JCheckBox scaleCheck = new JCheckBox(text[13]);
	protected JTextField scaleField = new JTextField(text[27]);
	
	protected TomographyController tomography;
	protected String resultName;
	
	public InversionPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);

		try {
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			Messenger.singleton().addListener(this);
			reloadModelList();
			loadSelectedModel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected ComboStringListWrapper createColumnSelector() {
		try {
			ComboStringListWrapper result = new ComboStringListWrapper(text[2]);
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getDataset().traceTable();
			ArrayList<String> columns = table.columns(text[48]);
			result.setStringArray(columns);
			result.listener().addListener(this);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		} 
	}

	protected JComponent createRightPanel() {
		try {
			JTabbedPane result = new JTabbedPane();
			result.addTab(text[42],receiverPanel);
			sectionView = new ChartPanel(2);
			result.addTab(text[84],sectionView);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		} 
	}

	protected JComponent createLeftPanel() {
		try {
			JTabbedPane result = new JTabbedPane();
			result.addTab(text[37],createInputPanel());
			result.addTab(text[62],createRunPanel());
			result.addTab(text[44],createModelPanel());
			result.addTab(text[35],createSettingsPanel());
			result.addTab(text[66],createPickPanel());
			
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected JComponent createPickPanel() {
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0,null);
			clearButton = vert.createButton(text[74],this,0);
			vert.addComponent(new JScrollPane(pickList),10);
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	protected void clearPicks() {
		try {
			pickListModel.clear();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createModelPanel() {
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			
			radioGroup.add(fixedRadio);
			radioGroup.add(rangeRadio);
			fixedRadio.setSelected(true);
			fixedRadio.addActionListener(this);
			rangeRadio.addActionListener(this);
			GridLayoutWidget grid = vert.createGridLayoutWidget(3, text[60], 0);
			int row = 0;
			grid.addSimple(row++,fixedRadio,minOffsetField);
			grid.addSimple(row++,rangeRadio,maxOffsetField);
			minOffsetField.setEnabled(fixedRadio.isSelected());
			maxOffsetField.setEnabled(rangeRadio.isSelected());

			grid = vert.createGridLayoutWidget(0, text[88], 0);
			row = 0;
			grid.addSimple(row++,new JLabel(text[50]), timeShiftField);
			grid.addSimple(row++,new JLabel(text[64]),  maxTimeField);
			

			String title = text[24];
			LinearLayoutWidget layout = vert.createVertical(0, text[89], 0);
			layout.addComponent(new JLabel(title,JLabel.CENTER),0);
			layout.addComponent(weightCheck,0);
			weightCheck.setSelected(true);
			layout.addHorzPair(new JLabel(text[56]), 0, weightField, 10);
			
			title = text[43];
			layout = vert.createVertical(0, text[76], 0);
			layout.addComponent(new JLabel(title,JLabel.CENTER),0);
			layout.addComponent(scaleCheck,0);
			scaleCheck.setSelected(false);
			layout.addHorzPair(new JLabel(text[45]), 0, scaleField, 10);
			vert.addHorzPair(new JLabel(text[71]), 0, columnNameField, 10);
			vert.addComponent(saveOnRunCheck,0);
			applyButton = vert.createButton(text[39],this,0);
			vert.addComponent(statusLabel,0);
			vert.addStretch(10);
		
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}	
	}
	protected JComponent createRunPanel() {
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			
			pickButton = new JButton(text[26]);
			pickButton.addActionListener(this);
			optimizeButton = new JButton(text[63]);
			optimizeButton.addActionListener(this);
			columnCombo = createColumnSelector();
			GridLayoutWidget grid = vert.createGridLayoutWidget(3, text[49], 0);
			int row = 0;
			grid.addSimple(row++,new JLabel(" "),useFirstCheck);
			grid.addSimple(row++, new JLabel(text[31]), shotLabelField);
			grid.addSimple(row++, new JLabel(text[83]), receiverLabelField);
		
			grid = vert.createGridLayoutWidget(3, text[20], 0);
			row = 0;
			grid.addSimple(row++, new JLabel(text[65]), startFrequencyField);
			grid.addSimple(row++, new JLabel(text[79]), endFrequencyField);
			grid.addSimple(row++, new JLabel(text[16]), cellSizeField);
			grid.addSimple(row++, new JLabel(text[17]), cellSpacingField);
			grid.addSimple(row++, new JLabel(text[69]), columnCombo);
			grid.addSimple(row++, new JLabel(" ")       ,pickButton);
			grid.addSimple(row++, new JLabel(text[12]), threadsField);
			
			grid.addSimple(row++,new JLabel(" "),optimizeButton);
			int processorCount = Runtime.getRuntime().availableProcessors();
			if (processorCount <= 2) {
				optimizeButton.setEnabled(false);
				threadsField.setEnabled(false);
				JLabel colorLabel = new JLabel(text[70]);
				colorLabel.setForeground(Color.red);
				grid.addComponent(colorLabel, row++, 0, 1.0, 1.0, 1, 2);
			}
			vert.addStretch(10);
			
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}	
	}
	protected JComponent createSettingsPanel() {
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(3, null);
			
			LinearLayoutWidget layout = vert.createVertical(0, text[34], 0);
			JLabel label = new JLabel(text[59], JLabel.CENTER);
			label.setForeground(Color.red);
			layout.addComponent(label, 0);
			layout.addHorzPair(new JLabel(text[53]), 0, dampingField, 10);
			layout.addComponent(autoUpdateCheck, 0);
			autoUpdateCheck.setSelected(true);
			
			startButton = layout.createButton(text[4], this, 0);
			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true);
			vert.addStretch(10);
			
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}	
	}
	

	protected JComponent createInputPanel() {
		try {
			LinearLayoutWidget vert = LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget layout = vert.createHorizontal(0, text[10], 0);
			layout.addComponent(modelCombo, 10);
			modelCombo.listener().addListener(this);
			tomographyButton = layout.createButton(text[32], this, 0);
			
			GridLayoutWidget grid = vert.createGridLayoutWidget(0, text[36], 0);
			int row = 0;
			grid.addSimple(row++, new JLabel(text[18]), minFreqLabel);
			grid.addSimple(row++, new JLabel(text[72]), maxFreqLabel);
			grid.addSimple(row++, new JLabel(text[73]), shotCountLabel);
			grid.addSimple(row++, new JLabel(text[61]), receiverCountLabel);
		
			grid.addSimple(row++,new JLabel(text[80]),sampleCountLabel);
			grid.addSimple(row++,new JLabel(text[15]),byteSizeLabel);
	
			JLabel label = new JLabel(text[7],JLabel.CENTER);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			vert.addComponent(label,0);
			vert.addComponent(shotPanel,11);
			
			shotPanel.basemapView.getCanvas().clearEventHandlers();
			shotPanel.basemapView.getCanvas().addEventHandler(selectionHandler);
			selectionHandler.addListener(this);
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	protected void reloadModelList() {
		int currentMode = getMode();
		try {
			populating = true;
			String parent = RefractionContext.getInstance().inversionDirectory();
			
			ArrayList<String> list = Tools_FileSystem.subdirectories(parent,false);
			ArrayList<String> models = new ArrayList<String>();
			for (String model : list) {
				// a non-zero mode leaves the list unchanged
				if (currentMode != 0) return;
				if (!model.equalsIgnoreCase(text[47])) {
					models.add(model);
				}
			}
			modelCombo.setStringArray(models);
			populating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void updateModelInfo() {
		try {
			InversionModel model = RefractionContext.getInstance().inversionModel();
			shotPanel.refreshValues();
			receiverPanel.refreshValues();
			clearPicks();
			
			if (model == null) {
				minFreqLabel.setText("");
				maxFreqLabel.setText("");
				shotCountLabel.setText("");
				receiverCountLabel.setText("");
				sampleCountLabel.setText("");
				byteSizeLabel.setText("");
			} else {
				minFreqLabel.setText(Double.toString(model.minFrequency()));
				maxFreqLabel.setText(Double.toString(model.frequencyStep()));
				shotCountLabel.setText(Integer.toString(model.shotCount()));
				receiverCountLabel.setText(Integer.toString(model.receiverCount()));
				sampleCountLabel.setText(Integer.toString(model.sampleCount()));
				double count = (double) model.shotCount() * model.receiverCount();
				count *= model.sampleCount();
				count *= 8.0;
				count *= 1e-6;
				int megaBytes =  1 + (int) count;
				byteSizeLabel.setText(Integer.toString(megaBytes));
				shotPanel.updateBasemap();
				receiverPanel.updateBasemap();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void loadSelectedModel() {
		try {
			String modelPathName = modelCombo.getSelectedString();
			if (modelPathName == null) return;
			if (modelPathName.length() < 1) return;
			
			InversionModel model = new InversionModel(modelPathName);
			RefractionContext.getInstance().setInversionModel(model);
			updateModelInfo();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void runTomography() {
		try {
			if (tomography == null) {
				tomography = new TomographyController(TomographyController.TomographyKind.FWI3D,TomographyController.TomographyMethod.Linear);
			}
			
			tomography.run();
			
			if (tomography.completed) {
				reloadModelList();
				
				InversionModel model = RefractionContext.getInstance().inversionModel();
				
				try {
					if (model != null) {
						populating = true;
						modelCombo.setPreferredSelected(model.name());
						populating = false;
					}
				} catch (Exception e) {
					throw unwrapException(e);
				}
				
				updateModelInfo();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void startInversion() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			InversionModel model = context.inversionModel();
			
			if (model == null) {
				JOptionPane.showMessageDialog(null, text[54],text[29],JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			int pickCount = model.pickCount();
			if (pickCount < 1)  {
				JOptionPane.showMessageDialog(null, text[78],text[67],JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			double factor = Tools_Widget.extractDouble(dampingField, 100.0, 1.0, 1000.0);
			boolean forever = autoUpdateCheck.isSelected();
			
			model.invert((float) factor, forever);
			clearPicks();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void applyResults() {
		try {
			RefractionContext context = RefractionContext.getInstance();
			InversionModel model = context.inversionModel();
			if (model == null) return ;
			
			try {
				storeResultColumn(model.shotData, context.shotTable(), text[91], false);
				storeResultColumn(model.receiverData, context.receiverTable(), text[46], true);
				if (saveOnRunCheck.isSelected()) {
					RefractionHelper.saveColumn(resultName);
				}
			} catch (Exception e) {
				throw unwrapException(e);
			}

			clearPicks();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	protected void storeResultColumn(HashMap_Integers<ReceiverData> receivers,Table_Abstract table,String columnName,boolean addToTDR) {
		int modeFlag = getModeFlag();
		try {
			RefractionContext context = RefractionContext.getInstance();
			InversionModel model = context.inversionModel();
			if (model == null) return;
			resultName = columnNameField.getText();
			resultName = Tools_Strings.removeCrap(resultName, true);
			
			if (resultName.length() < 2) return;
			resultName = text[5] + resultName;
			boolean scaleCheck = this.scaleCheck.isSelected();
			double scaleFactor = Tools_Widget.extractDouble(scaleField, 1.0, -10.0, 10.0);
			double weightFactor = Tools_Widget.extractDouble(weightField, 1.0, -10.0, 10.0);

			boolean weightCheck = this.weightCheck.isSelected();
			
			boolean isFixed = fixedRadio.isSelected();
			double minOffset = Tools_Widget.extractDouble(minOffsetField, 0.0,-30000.0,30000.0);
			double maxOffset = 100.0;
			if (!isFixed) {
				maxOffset = Tools_Widget.extractDouble(maxOffsetField, 100.0, 1.0, 30000.0);
			}
			double timeShift = Tools_Widget.extractDouble(timeShiftField, 0.0,-30000.0,30000.0);
			double maxTime   = Tools_Widget.extractDouble(maxTimeField, 1000.0, 100.0, 30000.0);
			
			// create and fill the new column, then pass the table to the context
			int resultColumn = table.column_append(resultName, DataType.Double);
			int receiverColumn = table.column_indexOfColumn(columnName);
			int residual = table.column_indexOfColumn(text[81]);
			int x = table.column_indexOfColumn(text[9]);
			int y = table.column_indexOfColumn(text[92]);
			int offset = table.column_indexOfColumn(text[85]);
			int surface = -9999;
			if (table.column_exists(text[3])) {
				surface = table.column_indexOfColumn(text[40]);
			}
			
			boolean writeHistory;
			LOOP: {
				for (int i=0;i<table.row_count();i++) {
					double locX = table.getDouble(i, x);
					double locY = table.getDouble(i, y);
					double offsetValue = table.getDouble(i,offset);
					double elevation = 0.0;
					double minValue = 0.0;
					// a zero mode flag stops at the first row and skips the table update
					if (modeFlag == 0) {
						writeHistory = surface != 0;
						break LOOP;
					}
				
					if (surface >= 0) {
						elevation = table.getDouble(i, surface);
					}
					int id = table.getInt(i, receiverColumn);
					if (isFixed) {
						minValue = minOffset;
					} else {
						minValue = offsetValue - maxOffset;
					}
					model.evaluate(locX, locY, offsetValue - elevation,minValue , timeShift, maxTime);
					double result = model.evaluatedValue;
					if (scaleCheck) {
						result += scaleFactor * table.getDouble(i,residual);
					}
							
					if (weightCheck && receivers.containsKey(id)) {
						ReceiverData rData = receivers.get(id);
						result += weightFactor * rData.correction;
					}
					table.putDouble(i, resultColumn, result);
				}
				Messenger.broadcast(Messenger.Message.ColumnsModified, context, table);
				writeHistory = addToTDR;
			}
			if (writeHistory) {
				try {
					model.history().addWithTime(text[55]);
					model.history().add(text[0] + resultName);
					if (weightCheck) {
						model.history().add(text[28] + Double.toString(weightFactor));
					}
					if (saveOnRunCheck.isSelected()) {
						model.history().add(text[1]);
					}
					
					if (isFixed) {
						model.history().add(text[19] + Double.toString(minOffset));
						if (modeFlag == 0) {
							model.history().add(text[25] + Double.toString(maxOffset));
						}
					} else {
						model.history().add(text[25] + Double.toString(maxOffset));
					}
					model.history().add(text[11] + Double.toString(timeShift));
					model.history().add(text[21] + Double.toString(maxTime));
					model.history().save();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			RefractionContext.getInstance();

			if (evt.getSource() == clearButton) {
				clearPicks();
			} else if (evt.getSource() == startButton) {
				startInversion();
				
			} else if ((evt.getSource() == applyButton)) {
				applyResults();
			} else if (evt.getSource() == rangeRadio) {
				minOffsetField.setEnabled(fixedRadio.isSelected());
				maxOffsetField.setEnabled(rangeRadio.isSelected());
			} else if (evt.getSource() == fixedRadio) {
				minOffsetField.setEnabled(fixedRadio.isSelected());
				maxOffsetField.setEnabled(rangeRadio.isSelected());
			} else if (evt.getSource() == this.tomographyButton) {
				runTomography();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void onPickerAction(PickerWidget pickerWidget, String previousHint) {}
	@Override
	public void itemStateChanged(ItemEvent e) {}
	public void handleMessenger(Messenger.Message type,Object param1,Object param2) {}
	protected void updateTomography() {
		try {
			sectionView.clear();
			
			RefractionContext context = RefractionContext.getInstance();
			TomographyProject project = context.tomographyProject();
			
			if (project == null) return;
			
			double xStart = selectionHandler.startX;
			double yStart = selectionHandler.startY;
			double xEnd   = selectionHandler.endX;
			double yEnd   = selectionHandler.endY;
			
			project.locate(xStart, yStart, true, true);
			double userMin = project.locatedValue;
			project.locate(xEnd, yEnd, true, true);
			double userMax = project.locatedValue;
			
			
			TomographyVelocity velocity = project.velocityModel();
			project.extractSection(velocity,xStart, yStart,xEnd, yEnd); 
			velocity.setMinimum((float)userMin);
			velocity.setMaximum((float)userMax,(float) 1000.0);
			sectionView.getCanvas(0).addPaintable(velocity,1000);
			sectionView.getCanvas(1).addPaintable(velocity,1002);
			sectionView.setTitle(0,text[75]);
			sectionView.setTitle(1,text[94]);
			sectionView.setMapStyle(ChartStyle.MapStyle.Normal);
			
			sectionView.redraw();
			shotPanel.basemapView.getCanvas().repaint();
			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object origin,Object param) {
		try {
			if (origin == selectionHandler) {
				updateTomography();
				
			} else if (origin == modelCombo) {
				// user selected model
				if (populating) return;
				loadSelectedModel();
			} 
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	

    @Override
    public String getFrameTitle() {return text[90];}
    @Override
    public String getFrameToolTip() {return text[14];}
    @Override
    public String getFrameDescription() {return text[93];}
    @Override
    public boolean isFrameEnabled() {
    	return true;
    }
	protected class AcquisitionPanel extends LinearLayoutWidget implements ActionListener,ItemListener {
		public MapPanel basemapView;
		public JComboBox<String> typeCombo = new JComboBox<String>();
		public JComboBox<String> valueCombo = new JComboBox<String>();
		public JTextField valueField = new JTextField("");
		
		public JCheckBox overlayBox = new JCheckBox(panelText[4]);
		public JCheckBox gridBox = new JCheckBox(panelText[7]);
		public JButton applyButton;
		public boolean suppressEvents = false;
		
		public AcquisitionPanel(boolean isShot) {
			super(LinearLayoutWidget.Direction.Vertical, 0, null);
			try {
				
				LinearLayoutWidget layout = createHorizontal(0, null, 0);
				layout.addComponent(typeCombo, 0);
				layout.addComponent(new JLabel(panelText[3]),0);
				layout.addComponent(valueCombo, 2);
				layout.addComponent(new JLabel(panelText[6]), 0);
				layout.addComponent(valueField, 2);
				
				typeCombo.addItem(panelText[2]);
				typeCombo.addItem(panelText[5]);
				typeCombo.addItem(panelText[10]);
				typeCombo.addItem(panelText[9]);
				
				typeCombo.setSelectedIndex(0);
				typeCombo.addItemListener(this);
				valueCombo.addItemListener(this);
				valueField.addActionListener(this);
				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(typeCombo.getSelectedIndex() == 1 || typeCombo.getSelectedIndex() == 2);
				
				// overlay check boxes and apply button
				LinearLayoutWidget options = createHorizontal(0, null, 0);
				options.addComponent(gridBox,0);
				gridBox.addActionListener(this);
				options.addComponent(overlayBox, 0);		
                overlayBox.addActionListener(this);
                applyButton = options.createButton(panelText[8], this, 0);
				options.addStretch(10);
			
				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				Tools_FontChanger.changeSizeOfFont(options, -2, null, true);
				
				// finally, create the basemap
				basemapView = new MapPanel(true);
				basemapView.setAxesVisible(true,true);
				basemapView.setPannable(true, true);
				addComponent(basemapView, 10);
			
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		public void refreshValues() {
			int currentMode = InversionPanel.getMode();
			try {
				
				InversionModel model = RefractionContext.getInstance().inversionModel();
				valueCombo.removeAllItems();
				if (model == null) return;
				for (int i=0;i<model.sampleCount();i++) {
					double value = model.startFrequency() + i * model.frequencyStep();
					valueCombo.addItem(Double.toString(value));
					// a non-zero mode stops after the first entry
					if (currentMode != 0) return;
				}
				valueCombo.setSelectedIndex(0);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		
		public void updateBasemap() {
			try {
				InversionModel model = RefractionContext.getInstance().inversionModel();
				PlotCanvas canvas = basemapView.getCanvas();
				canvas.clear();
				if (model == null) {
					canvas.redraw();
					return;
				}
				FloatGrid basemap = null;
				if (typeCombo.getSelectedIndex() == 0) {
					basemap = model.baseGrid();
				} 
		
				if (typeCombo.getSelectedIndex() == 1) {
					int frequency = valueCombo.getSelectedIndex();
					basemap = model.frequencyGrid(frequency);
				} 
				if (typeCombo.getSelectedIndex() == 2) {
					int channel = valueCombo.getSelectedIndex();
					basemap = model.channelGrid(channel);
				}
				if (typeCombo.getSelectedIndex() == 3) {
					float slownessFactor = (float) Tools_Widget.extractDouble(valueField, 0.0, 0.0, 100000.0);
					basemap = model.slownessGrid(slownessFactor);
				}
				
				if (basemap != null) {
					basemap.autoRange = true;
					canvas.addPaintable(basemap, 0);
				}
				if (overlayBox.isSelected()) {
					try {
						canvas.addPaintable(RefractionHelper.loadOverlay(panelText[0]),0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (gridBox.isSelected()) {
					try {
						canvas.addPaintable(RefractionHelper.loadOverlay(panelText[1]),0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
				canvas.redraw();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void itemStateChanged(ItemEvent evt) {
			try {
				if (suppressEvents) return;
				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled(typeCombo.getSelectedIndex() == 1 || typeCombo.getSelectedIndex() == 2);
				if (evt.getSource() == typeCombo) {
					updateBasemap();
				}
				if (evt.getSource() == valueCombo) {
					updateBasemap();
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		@Override
		public void actionPerformed(ActionEvent evt) {
			try {
				updateBasemap();
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		private static final String[] panelText;

		// decodes the panel's string table
		static {
			String[] strings = new String[11];
			int count = 0;
			String encoded = "";
			int encodedLength = "".length();
			char chunkLength = '\u0004';
			int position = -1;
			decode: while (true) {
				int key = 67;
				position++;
				String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
				int stage = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					int charIndex = 0;
					while (true) {
						if (chars.length <= charIndex) {
							String decoded = new String(chars).intern();
							switch (stage) {
							case 0:
								strings[count++] = decoded;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								panelText = strings;
								break decode;
							default:
								strings[count++] = decoded;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0017';
								position = -1;
								break;
							}
							key = 110;
							position++;
							chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
							stage = 0;
							break;
						}
						int mask;
						switch (charIndex % 7) {
						case 0:
							mask = 62;
							break;
						case 1:
							mask = 104;
							break;
						case 2:
							mask = 50;
							break;
						case 3:
							mask = 47;
							break;
						case 4:
							mask = 71;
							break;
						case 5:
							mask = 50;
							break;
						default:
							mask = 84;
							break;
						}
						chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
						charIndex++;
					}
				}
			}
		}

	}
	// guard value checked by several methods; the static initializer sets it to 0
	private static int mode;
	
	public static void setMode(int newMode){
		mode = newMode;
	}
	
	public static  int getMode() {
		return mode;
	}
	public static int getModeFlag() {
		if (getMode() == 0) {
			return 109;
		} else {
			return 0;
		}
	}
	private static Exception unwrapException(Exception exception) {
		return exception;
	}
	

	private static final String[] text;

	// decodes the panel's string table
	static {
		String[] strings = new String[96];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		setMode(0);
		char chunkLength = '\u000e';
		int position = -1;
		decode: while (true) {
			int key = 127;
			position++;
			String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				while (true) {
					if (chars.length <= charIndex) {
						String decoded = new String(chars).intern();
						switch (stage) {
						case 0:
							strings[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								break;
							}
							text = strings;
							break decode;
						default:
							strings[count++] = decoded;
							if ((position += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(position);
								continue decode;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\r';
							position = -1;
							break;
						}
						key = 99;
						position++;
						chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (charIndex % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 121;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 39;
						break;
					default:
						mask = 95;
						break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
}
