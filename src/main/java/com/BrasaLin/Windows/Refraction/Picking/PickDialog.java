package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;
import com.BrasaLin.Data.TraceTable.TraceTableProcessor;
import com.BrasaLin.Data.TraceTable.TraceTableSampler;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.ExtractSettingsPanel;
import com.BrasaLin.Windows.Shared.ParameterDialog;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor {

	protected JButton	 			addColumnButton = new JButton(s(30));
	protected JButton	 			parametersButton;
	protected JButton	 			runButton = new JButton(s(50));
	protected JButton				closeButton = new JButton(s(20));

	protected JRadioButton	singleColumnRadio = new JRadioButton(s(21));
	protected JRadioButton	allColumnsRadio = new JRadioButton(s(32));
	protected ButtonGroup	radioGroup = new ButtonGroup();

	protected JCheckBox		zeroStartBox = new JCheckBox(s(9));
	protected JCheckBox		expandBox = new JCheckBox(s(38));
	protected ExtractSettingsPanel	rangeWidget = new ExtractSettingsPanel();
	protected JCheckBox		valueCheckBox = new JCheckBox(s(29));
	protected JTextField	offsetField = new JTextField("");

	protected JCheckBox				limitCheckBox = new JCheckBox(s(14));
	protected JComboBox<String>	 	sizeCombo = new JComboBox<>();
	protected ComboStringListWrapper	xColumnCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper	yColumnCombo = new ComboStringListWrapper();
	protected JProgressBar 			progressBar = new JProgressBar();
	public boolean 					done = false;

	protected ArrayList<FilterRow> filterRows = new ArrayList<>();

	protected static PickDialog instance = null;

	protected class FilterRow implements ItemListener {

		public JComboBox<String> 		  sourceCombo = new JComboBox<>();
		public ComboStringListWrapper   valueCombo = new ComboStringListWrapper();
		public JTextField 				  lowField = new JTextField("");
		public JTextField 				  highField = new JTextField("");
		private static final String[] sourceNames;

		// decodes the source names
		static {
			String[] decoded = new String[4];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char partLength = '\u0004';
			int pos = -1;
			decode: while (true) {
				int key = 60;
				pos++;
				String part = data.substring(pos, Math.min(pos + partLength, data.length()));
				int stage = -1;
				while (true) {
					char[] chars = part.toCharArray();
					int charCount = chars.length;
					int index = 0;
					while (true) {
						if (charCount <= index) {
							String value = new String(chars).intern();
							switch (stage) {
								case 0:
									decoded[count++] = value;
									if ((pos += partLength) < dataLength) {
										partLength = data.charAt(pos);
										break;
									}
									sourceNames = decoded;
									break decode;
								default:
									decoded[count++] = value;
									if ((pos += partLength) < dataLength) {
										partLength = data.charAt(pos);
										continue decode;
									}
									data = "";
									dataLength = "".length();
									partLength = '\u0005';
									pos = -1;
									break;
							}
							key = 123;
							pos++;
							part = data.substring(pos, Math.min(pos + partLength, data.length()));
							stage = 0;
							break;
						}
						int mask;
						switch (index % 7) {
							case 0:
								mask = 76;
								break;
							case 1:
								mask = 24;
								break;
							case 2:
								mask = 28;
								break;
							case 3:
								mask = 57;
								break;
							case 4:
								mask = 113;
								break;
							case 5:
								mask = 30;
								break;
							default:
								mask = 116;
								break;
						}
						chars[index] = (char) (chars[index] ^ (key ^ mask));
						index++;
					}
				}
			}
		}

		public FilterRow() {

			try {
				this.sourceCombo.addItem(sourceNames[1]);
				this.sourceCombo.addItem(sourceNames[2]);
				this.sourceCombo.addItem(sourceNames[0]);
				this.sourceCombo.addItem(sourceNames[3]);
			
				this.sourceCombo.addItemListener(this);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		@Override
		public void itemStateChanged(ItemEvent e) {

			try {
				this.refreshValues();
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		public void refreshValues() {

			try {
				if (this.sourceCombo.getSelectedIndex() == 0)
					this.valueCombo.setStringArray(PickDialog.this.columns);
				if (this.sourceCombo.getSelectedIndex() == 1)
					this.valueCombo.setStringArray(PickDialog.this.columnsWithNone);
				if (this.sourceCombo.getSelectedIndex() == 2)
					this.valueCombo.setStringArray(PickDialog.this.firstNames);
				if (this.sourceCombo.getSelectedIndex() == 3)
					this.valueCombo.setStringArray(PickDialog.this.tableNames);
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}

	public static PickDialog getInstance() {
		try {
			if (instance == null)
				instance = new PickDialog();
			return instance;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	protected ArrayList<String> firstNames;
	protected ArrayList<String> tableNames;
	protected ArrayList<String> columnsWithNone;

	protected ArrayList<String> columns = new ArrayList<>();
	ParameterDialog parameterDialog;
	protected NewColumnDialog pickHelper = new NewColumnDialog();
	protected boolean needsRefresh = false;

	protected PickDialog() {

		RefractionContext[] contexts = PickControl.getContexts();

		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainPanel = 
				new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			GridLayoutWidget gridPanel = mainPanel.createGridLayoutWidget(3, s(25), 0);

			gridPanel.addSimple(0, new JLabel (s(54)), this.xColumnCombo);
			gridPanel.addSimple(1, new JLabel (s(46)), this.yColumnCombo);

			this.xColumnCombo.setPreferredSelected(s(27));
			this.yColumnCombo.setPreferredSelected(s(27));

			LinearLayoutWidget subPanel = mainPanel.createVertical(3, s(55), 0);


			this.radioGroup.add(this.allColumnsRadio);
			this.radioGroup.add(this.singleColumnRadio);
			this.allColumnsRadio.addActionListener(this);
			this.singleColumnRadio.addActionListener(this);
			subPanel.addComponent(this.allColumnsRadio, 0);
			subPanel.addComponent(this.singleColumnRadio, 0);
			this.allColumnsRadio.setSelected(true);

			subPanel = mainPanel.createVertical(3, s(48), 0);
			subPanel.addComponent(this.valueCheckBox, 0);
			subPanel.addHorzPair(new JLabel(s(28)), 0, this.offsetField, 9);

			subPanel = mainPanel.createVertical(3, s(42), 0);
			subPanel.addComponent(this.zeroStartBox, 0);
			this.expandBox.setSelected(true);
			subPanel.addComponent(this.expandBox, 0);
			this.sizeCombo.addItem(s(8));
			for (int i = 1; i < 10; i++) {
				this.sizeCombo.addItem(String.format(s(6), i));
				if (contexts == null)
					break;
			}
			this.sizeCombo.setSelectedIndex(0);
			this.sizeCombo.setEnabled(this.limitCheckBox.isSelected());
			subPanel.addHorzPair(this.limitCheckBox , 0, this.sizeCombo, 10);
			limitCheckBox.addActionListener(this);

			mainPanel.addComponent(this.createFilterPanel(), 0);
			mainPanel.addComponent(this.rangeWidget, 0);
			this.progressBar.setMaximum(1000);
			mainPanel.addComponent(this.progressBar, 0);
			mainPanel.addStretch(10);

			LinearLayoutWidget buttonPanel = 
					new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPanel.addComponent(this.runButton, 0);
			buttonPanel.addComponent(this.closeButton, 0);
			this.runButton.addActionListener(this);
			this.closeButton.addActionListener(this);

			buttonPanel.addStretch(10);
			buttonPanel.addComponent(this.addColumnButton, 0);
			this.addColumnButton.addActionListener(this);

			this.getContentPane().add(mainPanel, s(24));
			this.getContentPane().add(buttonPanel, s(43));

			this.setModalityType(JDialog.ModalityType.APPLICATION_MODAL);

			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(this.getSize().width + 100, this.getSize().height);
			this.setTitle(s(2));
			this.setLocationRelativeTo(null);				// center on screen
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public JComponent createFilterPanel() {

		RefractionContext[] contexts = PickControl.getContexts();

		try {
			GridLayoutWidget gridPanel = new GridLayoutWidget(0, s(37));

			gridPanel.addSimple(0, new JLabel (s(15)) , new JLabel(s(12)), 
					new JLabel(s(53)), new JLabel(s(19)));

			for (int i = 0; i < 4; i++) {
				FilterRow row = new FilterRow();
				this.filterRows.add(row);
				if (contexts == null)
					return gridPanel;
				gridPanel.addSimple(i + 1, row.sourceCombo, row.valueCombo, row.lowField, row.highField);
			}
			return gridPanel;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	@Override
	public void setPercentDone(double d) {

		try {
			d = Math.max(d, 0);
			d = Math.min(d, 99.99);						// prevent false 100%-done
			this.progressBar.setValue((int)(10 * d));
			this.progressBar.paintImmediately(0, 0, 500, 30);			// make it show
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void setMessage(String message) {
	}
	protected void refreshColumns() {

		RefractionContext[] contexts = PickControl.getContexts();

		try {
			ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
			ArrayList<String> cols = null;
			if (this.allColumnsRadio.isSelected())
				cols = traceTable.columns(s(7));
			else
				cols = traceTable.columns();
			this.xColumnCombo.setStringArray(cols);
			this.yColumnCombo.setStringArray(cols);

			DatabaseConnection connection = RefractionContext.getInstance().getDatabase();
			this.firstNames = connection.getColumnNames(s(3));
			this.tableNames = RefractionContext.getInstance().getDatabase().getColumnNames(s(18));
			this.columnsWithNone = traceTable.columns();
			this.columnsWithNone.add(0, s(1));
			for (FilterRow row : this.filterRows) {
				row.refreshValues();
				if (contexts == null)
					break;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void open(String column) {

		try {
			this.needsRefresh = false;
			this.done = false;
			this.refreshColumns();
			try {
				if (column != null && column.length() >= 1)
					this.xColumnCombo.setPreferredSelected(column);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			this.progressBar.setValue(0);
			this.rangeWidget.reset();
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected boolean allowsUpdate() {
		return true;
	}
	protected void promptParameters() {

		try {
			if (JOptionPane.showConfirmDialog(this, s(26), s(51),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null) != JOptionPane.YES_OPTION)
				return;
			if (this.parameterDialog == null)
				this.parameterDialog = new ParameterDialog(null, s(52), s(40), s(22), s(47));
			this.parameterDialog.showDialog();

			if (this.parameterDialog.accepted) {
				double start = this.parameterDialog.getValue(0, 3000, 500, 10000);
				double startVelocity = this.parameterDialog.getValue(1, 500, 100, 2000);
				double maxTime = this.parameterDialog.getValue(2, start + 100, 
								start + 50, 30000);
				TraceTableSampler sampler = new TraceTableSampler();
				sampler.slope = (maxTime - start) / startVelocity;
				sampler.velocity = start;

				ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();

				sampler.apply(traceTable, this);
				this.setCursor(Cursor.getDefaultCursor());
				this.progressBar.setValue(0);
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent event) {

		RefractionContext[] contexts = PickControl.getContexts();

		try {
			RefractionContext context = RefractionContext.getInstance();
			if (event.getSource() == this.singleColumnRadio || event.getSource() == this.allColumnsRadio)
				this.refreshColumns();
			else if (event.getSource() == this.parametersButton)
				this.promptParameters();
			else if (event.getSource() == addColumnButton) {
				if (context.getDataset().traceTable().needToExpandTableMemory(DataType.Float)) {
					JOptionPane.showMessageDialog(null, s(36), s(5), JOptionPane.ERROR_MESSAGE);
					return;
				}
				this.pickHelper.openDialog();
				if (this.pickHelper.accepted) {
					this.refreshColumns();
					Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				}
			}
			else if (event.getSource() == this.limitCheckBox)
				this.sizeCombo.setEnabled(this.limitCheckBox.isSelected());
			else if (event.getSource() == this.runButton) {
				ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
				String xName = this.xColumnCombo.getSelectedString();
				String yName = this.yColumnCombo.getSelectedString();
				if (	yName.equalsIgnoreCase(s(4)) ||
						yName.equalsIgnoreCase(s(13)) ||
						yName.equalsIgnoreCase(s(10)) ||
						yName.equalsIgnoreCase(s(0)) ||
						yName.equalsIgnoreCase(s(11)) ||
						yName.equalsIgnoreCase(s(56))	)
				{
					JOptionPane.showMessageDialog(null, s(44), s(16), JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (JOptionPane.showConfirmDialog(this, s(31) + yName + "", s(23),
						JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null) != JOptionPane.YES_OPTION)
					return;

				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				int size = this.sizeCombo.getSelectedIndex();				// -1 none
				float smallValue = -1.0e30f;
				if (this.zeroStartBox.isSelected())
					smallValue = 0;
				TraceTableProcessor processor = new TraceTableProcessor(traceTable, xName, yName,
						this.limitCheckBox.isSelected(), size, this.expandBox.isSelected(),
								-1.0f, smallValue);

				processor.extractValues = this.valueCheckBox.isSelected();
				processor.offset = (float)Tools_Widget.extractDouble(
						this.offsetField, 0, -20000, 20000);

				processor.extractStart = this.rangeWidget.getStart();
				processor.extractEnd = this.rangeWidget.getEnd();
				processor.extractStep = this.rangeWidget.getStep();

				for (FilterRow row : this.filterRows) {
					double low = Tools_Widget.extractDouble(row.lowField, 0, -1.0e20, 1.0e20);
					double high = Tools_Widget.extractDouble(row.highField, 0, -1.0e20, 1.0e20);
					double inc = 1.0e-8;
					if (row.sourceCombo.getSelectedIndex() == 1)
						processor.addRangeFilter(s(17), row.valueCombo.getSelectedString(), low - inc, high + inc);
					if (row.sourceCombo.getSelectedIndex() == 2)
						processor.addRangeFilter(s(35), row.valueCombo.getSelectedString(), low - inc, high + inc);
					if (row.sourceCombo.getSelectedIndex() == 3)
						processor.addRangeFilter(s(45), row.valueCombo.getSelectedString(), low - inc, high + inc);
					if (contexts == null)
						break;
				}
				long time = System.currentTimeMillis();

				processor.process(traceTable, this);
				time = System.currentTimeMillis() - time;															// milliseconds
				double seconds = 0.001 * (double)time;																// seconds
				double minutes = seconds / 60;																// minutes
				double tracesSecond = traceTable.rowCount() / (1.0e-5 + minutes);											// TPM
				tracesSecond *= 1.0e-06;										// MTPM
		System.out.println(s(57) + Double.toString(tracesSecond) + s(49));

				this.needsRefresh = yName.equalsIgnoreCase(s(39));
				this.setCursor(Cursor.getDefaultCursor());
				this.progressBar.setValue(0);
				JOptionPane.showMessageDialog(null, s(34) + xName + s(41) + yName , s(33), JOptionPane.INFORMATION_MESSAGE);
				this.done = true;
			}
			else if (event.getSource() == this.closeButton) {
				if (this.needsRefresh)
					RefractionController.getInstance().showPicksDialog();
				this.needsRefresh = false;
				this.dispose();
			}
		}
		catch (Exception ex) {
			this.setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}
	}
	private static String s(int i) {
		return strings[i];
	}
	private static final String[] strings;

	// decodes the string table
	static {
		String[] decoded = new String[58];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\t';
		int pos = -1;
		decode: while (true) {
			int key = 71;
			pos++;
			String part = data.substring(pos, Math.min(pos + partLength, data.length()));
			int stage = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((pos += partLength) < dataLength) {
									partLength = data.charAt(pos);
									break;
								}
								strings = decoded;
								instance = null;
								break decode;
							default:
								decoded[count++] = value;
								if ((pos += partLength) < dataLength) {
									partLength = data.charAt(pos);
									continue decode;
								}
								data = "";
								dataLength = "".length();
								partLength = '\u000b';
								pos = -1;
								break;
						}
						key = 66;
						pos++;
						part = data.substring(pos, Math.min(pos + partLength, data.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 76;
							break;
						case 1:
							mask = 103;
							break;
						case 2:
							mask = 107;
							break;
						case 3:
							mask = 10;
							break;
						case 4:
							mask = 109;
							break;
						case 5:
							mask = 59;
							break;
						default:
							mask = 69;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
