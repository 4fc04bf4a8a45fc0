package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.EditableTable;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class IntegrityCheck extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener, ChangeListener {
	public GenericObjectListener getBroadcaster() { return broadcaster; }
	public IntegrityCheck(Segy  s) {
		super(LinearLayoutWidget.Direction.Vertical,gap,null);
		try {
			segy = s;
			segy.getListenerController().addListener(this);
			LinearLayoutWidget controlRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,gap,null,0);
			controlRow.addComponent(formatCombo,0);
			formatCombo.addItem(Labels[38]);
			formatCombo.addItem(Labels[26]);
			formatCombo.addItem(Labels[9]);
			formatCombo.addItem(Labels[66]);
			formatCombo.setSelectedIndex(0);
			formatCombo.addItemListener(this);
			headerModel.setDataType(DataType.Int);
			stringField.setMinimumSize(new Dimension(100,13));
			stringField.addActionListener(this);
			controlRow.addComponent(stringField,2);
			controlRow.addComponent(slider,10);
			slider.addChangeListener(this);
			JTabbedPane tabbedPane = new JTabbedPane();
			String text = buildHelpText();
			if(text.length()>10) {
				JEditorPane editorPane = new JEditorPane();
				editorPane.setContentType(Labels[32]);
				editorPane.setEditable(false);
				editorPane.setText(text);
				tabbedPane.addTab(Labels[17],new JScrollPane(editorPane));
			}
			tabbedPane.addTab(Labels[20],headerTable);
			tabbedPane.addTab(Labels[18],traceTable);
			addComponent(tabbedPane,10);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	protected String formatField(String name, String bytes, String description) {
		try {
			return Labels[41]+name+Labels[12]+bytes+Labels[15]+description+Labels[51];
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}
	protected String buildHelpText() {
		try {
			String help = Labels[34];
			help += Labels[42];
			help += Labels[6];
			help += Labels[63];
			help += Labels[45];
			help += Labels[21];
			help += Labels[35];
			help += Labels[60];
			help += Labels[52];
			help += Labels[28];
			help += Labels[25];
			help += Labels[22];
			help += Labels[39];
			help += Labels[46];
			help += Labels[59];
			help += Labels[61];
			help += Labels[2];
			help += formatField(Labels[8],Labels[65],Labels[48]);
			help += formatField(Labels[16],Labels[30],Labels[11]);
			help += formatField(Labels[56],Labels[7],Labels[19]);
			help += formatField(Labels[56],Labels[29],Labels[19]);
			help += formatField(Labels[56],Labels[33],Labels[19]);
			help += formatField(Labels[56],Labels[64],Labels[27]);
			help += formatField(Labels[56],Labels[14],Labels[54]);
			help += formatField(Labels[56],Labels[31],Labels[57]);
			help += formatField(Labels[56],Labels[4],Labels[10]);
			help += formatField(Labels[1],Labels[0],Labels[19]);
			help += formatField(Labels[23],Labels[58],Labels[19]);
			help += formatField(Labels[23],Labels[44],Labels[19]);
			help += formatField(Labels[23],Labels[49],Labels[19]);
			help += formatField(Labels[23],Labels[53],Labels[36]);
			help += formatField(Labels[23],Labels[55],Labels[47]);
			help += formatField(Labels[23],Labels[24],Labels[5]);
			help += formatField(Labels[23],Labels[13],Labels[62]);
			help += formatField(Labels[23],Labels[40],Labels[50]);
			help += Labels[37];
			help += Labels[43];
			help += Labels[3];
			return help;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}
	public byte[] getHeaderBytes() { 
		return  headerModel.getFirstHeader();
	}
	public int getTraceIndex() { 
		try {
			return Integer.parseInt(stringField.getText())-1;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	protected void reloadData() {
		try {
			headerTable.getTable().setModel(new DefaultTableModel());
			if(!segy.isFileOK()) return;
			int firstTrace = Integer.parseInt(stringField.getText())-1;
			int bytesPerTrace = segy.bytesPerTrace();
			headerModel.loadFile(segy.fileName(),firstTrace,segy.binaryHeader().byteOrder,bytesPerTrace);
			headerTable.getTable().setModel(headerModel);
			try {
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble,firstTrace,10,true,true);
				traceTable.getTable().setModel(new TraceTableModel(firstTrace,ensemble));
			} catch(Exception ex) {
				
			}
			broadcaster.broadcast(this,null);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void stateChanged(ChangeEvent ce) {
		try {
			if(suppressEvents) return;
			suppressEvents = true;
			int traceNumber = 1+slider.getValue(); 
			stringField.setText(Integer.toString(traceNumber));
			reloadData();
			suppressEvents = false;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if(suppressEvents) return;
			try { if(formatCombo.getSelectedIndex()==0) headerModel.setDataType(DataType.Int);}		catch(Exception ex) { throw ex;}
			try { if(formatCombo.getSelectedIndex()==1) headerModel.setDataType(DataType.Short);}	catch(Exception ex) { throw ex;}
			try { if(formatCombo.getSelectedIndex()==2) headerModel.setDataType(DataType.Float);}	catch(Exception ex) { throw ex;}
			try { if(formatCombo.getSelectedIndex()==3) headerModel.setDataType(DataType.FloatIBM);}catch(Exception ex) { throw ex;}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			if(suppressEvents ) return;
			int traceNumber = Integer.parseInt(stringField.getText())-1; 
			traceNumber = Math.max(traceNumber, 0);
			suppressEvents = true;
			slider.setValue(traceNumber);
			reloadData();
			suppressEvents = false;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	public void handleGenericObjectListener(Object broadcaster, Object info) {
		try {
			if(broadcaster != segy) return;
			suppressEvents = true;
			formatCombo.setEnabled(segy.isFileOK());
			slider.setEnabled(segy.isFileOK());
			stringField.setEnabled(segy.isFileOK());
			if(!segy.isFileOK()) return;
			int numTraces = (int)segy.traceCount();
			if(slider.getValue()>(numTraces-8)) {
				int traceNumber = numTraces-8; 
				traceNumber = Math.max(traceNumber, 0);
				slider.setValue(traceNumber);
				stringField.setText(Integer.toString(1+traceNumber));
			}
			slider.setMaximum(numTraces-8);	
			reloadData();
			suppressEvents = false;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}	
	protected Segy					segy			= null;
	protected boolean				suppressEvents	= true;
	protected EditableTable			headerTable		= new EditableTable();
	protected EditableTable			traceTable		= new EditableTable();
	protected JTextField			stringField		= new JTextField("");
	protected JSlider				slider			= new JSlider();
	protected JComboBox<String>		formatCombo		= new JComboBox<String>();
	protected HeaderTableModel		headerModel		= new HeaderTableModel();
	protected GenericObjectListener	broadcaster		= new GenericObjectListener();
	protected Ensemble 				ensemble		= new Ensemble();
	public class HeaderTableModel extends AbstractTableModel {
		public HeaderTableModel() {
			try {
				for(int index=0;index<10;index++) {
					columnNames.add(HeaderLabels[2]);
					traceBuffers.add(ByteBuffer.allocate(240));
				}
				for(int index=1;index<=240;index++) {
					String shortLabel = String.format(HeaderLabels[6],index,index+1);
					shortRowLabels.add(shortLabel);
					String regularLabel = String.format(HeaderLabels[7],index,index+3);
					rowLabels.add(regularLabel);
					
				}
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		public void reset() {
			try {
				loadedTraces = 0;
				fireTableStructureChanged();
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
			}			
		}
		public void setDataType(DataType dt) {
			try {
				dataType = dt;
				fireTableStructureChanged();
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
			}			
		}
		public void loadFile(String fileName,int firstTrace,ByteOrder byteOrder,int bytesPerTrace) {
			try {
				loadedTraces = 0;
				RandomAccessFile file = new RandomAccessFile(fileName,"r");
				if(file.length() < 3600L) {
					file.close();
					return;
				}
				long fileLength = file.length();
				for(int index = firstTrace; index<firstTrace+10; index++) {
					// trace headers start after the 3600 byte file header
					long offset = 3600L + (long)index*bytesPerTrace;
					if((offset>=3600L)&&(offset<fileLength)) {
						file.seek(offset);
						if(file.read(readBuffer,0,240)==240) {
							ByteBuffer buffer = traceBuffers.get(loadedTraces);
							buffer.rewind();
							buffer.put(readBuffer);
							buffer.order(byteOrder);
							columnNames.set(loadedTraces,Integer.toString(index+1));
							if(loadedTraces == 0) System.arraycopy(readBuffer,0,firstHeader,0,240);
							loadedTraces++;
						}
					}
				}
				file.close();
				fireTableStructureChanged();
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		public byte[] getFirstHeader() {
			return firstHeader;
		}
		@Override
		public String getColumnName(int col) {
			try {
				if(col==0) {
					return HeaderLabels[3];
				} else {
					return columnNames.get(col-1);
				}	
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
				return HeaderLabels[4];
			}
		}
		@Override
		public int getRowCount() { return (dataType==DataType.Short)?239:237; }
		@Override
		public int getColumnCount() {
			return loadedTraces+1;
		}
		@Override
		public Object getValueAt(int row, int col) {
			try {
				if(col == 0) return (dataType==DataType.Short)?shortRowLabels.get(row):rowLabels.get(row);
				if((col-1<0)||(col-1>=loadedTraces)) return HeaderLabels[1];
				ByteBuffer buffer = traceBuffers.get(col-1);
				if(dataType==DataType.Short)		return Integer.toString(buffer.getShort(row));
				if(dataType==DataType.Int)			return Integer.toString(buffer.getInt(row));
				if(dataType==DataType.Float)		return Float.toString(buffer.getFloat(row));
				if(dataType==DataType.Long)			return Long.toString(buffer.getLong(row));
				if(dataType==DataType.FloatIBM)		return Float.toString(Tools_ByteArray.extractFloatUsingIBM(buffer.array(),row));
				return HeaderLabels[0];
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
				return HeaderLabels[5];
			}
		}
		protected ArrayList<String> columnNames = new ArrayList<String>();
		protected ArrayList<ByteBuffer> traceBuffers = new ArrayList<ByteBuffer>();
		protected DataType dataType = DataType.Int;
		protected int loadedTraces = 0;
		protected byte[] readBuffer = new byte[240];
		protected byte[] firstHeader = new byte[240];
		protected ArrayList<String> shortRowLabels = new ArrayList<String>();
		protected ArrayList<String> rowLabels = new ArrayList<String>();
		private static final String[] HeaderLabels;
		// decodes the label table, stored in two parts
		static {
			String[] decoded = new String[8];
			int count = 0;
			String source = "";
			int sourceLength = source.length();
			char chunkLength = '\b';
			int position = -1;
			int key = 70;
			boolean secondPart = false;
			while(true) {
				position++;
				char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
				for(int index=0;index<chars.length;index++) {
					int mask;
					switch(index%7) {
						case 0: mask = 106; break;
						case 1: mask = 32; break;
						case 2: mask = 114; break;
						case 3: mask = 117; break;
						case 4: mask = 2; break;
						case 5: mask = 18; break;
						default: mask = 57; break;
					}
					chars[index] = (char)(chars[index]^(key^mask));
				}
				decoded[count++] = new String(chars).intern();
				if((position += chunkLength) < sourceLength) {
					chunkLength = source.charAt(position);
					continue;
				}
				if(secondPart) break;
				source = "";
				sourceLength = source.length();
				chunkLength = '\u0007';
				position = -1;
				key = 44;
				secondPart = true;
			}
			HeaderLabels = decoded;
		}
	}
	public class TraceTableModel extends AbstractTableModel {
		public TraceTableModel(int firstTrace, Ensemble aEnsemble) {
			ensemble = aEnsemble;
			this.firstTrace = firstTrace;
		}
		@Override
		public String getColumnName(int col) {
			try {
				if(col<1) return " ";
				return Integer.toString(col+firstTrace);
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
				return TraceLabels[0];
			}
		}
		@Override
		public int getRowCount() { 
			try {
				if(ensemble==null) return 0;
				if(ensemble.traceCount()<1) return 0;
				return ensemble.trace(0).data().length();
			} catch(Exception ex) { ex.printStackTrace(); }
			return 0;
		}
		@Override
		public int getColumnCount() { 
			try {
				if(ensemble==null) return 0;
				if(ensemble.traceCount()<1) return 0;
				return 1+ensemble.traceCount();
			} catch(Exception ex) { ex.printStackTrace(); }
			return 0;
		}
		@Override
		public Object getValueAt(int row, int col) { 
			try {
				if(ensemble == null ) return TraceLabels[1];
				if(ensemble.traceCount()<1) return TraceLabels[0];
				if(col>=1) 	
					return ensemble.trace(col-1).data().getStringValue(row);
				else
					return Integer.toString(row);
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
				return TraceLabels[0];
			}
		}
		protected Ensemble ensemble;
		protected int firstTrace;
		private static final String[] TraceLabels;
		// decodes the label table
		static {
			String[] decoded = new String[2];
			int count = 0;
			String source = "";
			int sourceLength = source.length();
			char chunkLength = '\u0005';
			int position = -1;
			while(true) {
				position++;
				char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
				for(int index=0;index<chars.length;index++) {
					int mask;
					switch(index%7) {
						case 0: mask = 76; break;
						case 1: mask = 100; break;
						case 2: mask = 80; break;
						case 3: mask = 124; break;
						case 4: mask = 19; break;
						case 5: mask = 72; break;
						default: mask = 41; break;
					}
					chars[index] = (char)(chars[index]^(120^mask));
				}
				decoded[count++] = new String(chars).intern();
				if((position += chunkLength) < sourceLength) {
					chunkLength = source.charAt(position);
					continue;
				}
				break;
			}
			TraceLabels = decoded;
		}
	}
	private static final int gap=3;
	private static final String[] Labels;
	// decodes the label table, stored in two parts
	static{
		String[] decoded = new String[67];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 82;
		boolean secondPart = false;
		while(true) {
			position++;
			char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
			for(int index=0;index<chars.length;index++) {
				int mask;
				switch(index%7) {
					case 0: mask = 107; break;
					case 1: mask = 8; break;
					case 2: mask = 5; break;
					case 3: mask = 79; break;
					case 4: mask = 88; break;
					case 5: mask = 100; break;
					default: mask = 88; break;
				}
				chars[index] = (char)(chars[index]^(key^mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if(secondPart) break;
			source = "";
			sourceLength = source.length();
			chunkLength = '\t';
			position = -1;
			key = 77;
			secondPart = true;
		}
		Labels = decoded;
	}
}
