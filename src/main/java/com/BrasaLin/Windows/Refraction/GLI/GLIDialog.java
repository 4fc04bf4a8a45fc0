/*
 * A modal Swing dialog for interactive picking on refraction data, built from three areas: a tool
 * panel with a basemap, a processing sequence and wiggle options; a trace display; and an inverted
 * view. A click on the basemap picks a location and gathers a bin ensemble. A copy of that
 * ensemble runs through the sequence worker, then gets offset-based shifts, and is drawn with the
 * current GLILayer solution on top. Picks made on the traces are written into that solution and
 * redrawn in the inverted view. State is shared through the RefractionContext singleton and the
 * ensemble and solution fields, and every listener callback lands on this one object.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearTransform;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.GLI.GLILayer;
import com.BrasaLin.Refraction.GLI.GLIModel;
import com.BrasaLin.Refraction.GLI.GLISolution;
import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSpacing;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Paintables.LabelPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Java2D.AxisRange;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Shared.ToolPanel;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * Implements four listener interfaces so that every widget, tool and worker reports back to this
 * instance, which then dispatches on the identity of the event source.
 */
public class GLIDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, java.awt.event.ItemListener 
{
	/**
	 * Holds every label, column name, message and query format used below, looked up by fixed
	 * index, so the position of each entry matters to every caller.
	 */
	private static final String[] STRINGS;

	static
	{
		// The table has room for 59 entries and each decoded chunk is written at strings[count++],
		// so the decoded chunks must not number more than 59.
		String[] strings=new String[59];
		int count=0;
		String data="";
		int dataLength="".length();
		// Length of the first chunk; after that, each chunk's length is read from the character
		// just before it, and position++ steps past that length character.
		char chunkLength='\u0019';
		int position=-1;
		// Each pass of the labelled loop takes the next chunk and decodes it in the inner loop;
		// stage -1 handles the first source, and stage 0 the second one, which uses key 51 instead
		// of 48.
		decode: while (true)
		{
			int key=48;
			position++;
			String chunk=data.substring(position, Math.min(position + chunkLength, data.length()));
			int stage=-1;
			while (true)
			{
				char[] chars=chunk.toCharArray();
				int charIndex=0;
				while (charIndex<chars.length)
				{
					int mask;
					// The mask cycles through seven constants by charIndex%7 and is XORed with the
					// key; because XOR undoes itself, applying the same key and mask again gives
					// back the input.
					switch (charIndex%7)
					{
						case 0: mask=8; break;
						case 1: mask=39; break;
						case 2: mask=65; break;
						case 3: mask=98; break;
						case 4: mask=100; break;
						case 5: mask=17; break;
						default: mask=23; break;
					}
					chars[charIndex]=(char)(chars[charIndex]^(key^mask));
					charIndex++;
				}
				String decoded=new String(chars).intern();
				// In stage 0, running past the end of the data publishes the table and leaves the
				// labelled loop; in stage -1, the loop continues while data remains, and at the
				// end it resets data, chunkLength and position for the second stage.
				if (stage==0)
				{
					strings[count++]=decoded;
					if ((position+=chunkLength)<dataLength)
					{
						chunkLength=data.charAt(position);
					}
					else
					{
						STRINGS=strings;
						break decode;
					}
				}
				else
				{
					strings[count++]=decoded;
					if ((position+=chunkLength)<dataLength)
					{
						chunkLength=data.charAt(position);
						continue decode;
					}
					data="";
					dataLength="".length();
					chunkLength='\b';
					position=-1;
				}
				key=51;
				position++;
				chunk=data.substring(position, Math.min(position + chunkLength, data.length()));
				stage=0;
			}
		}
	}

	/**
	 * Only showDialog writes this, setting it to false before the dialog is shown; it is public so
	 * a caller can read it after the modal call returns.
	 */
	public boolean cancelled=false;	
	protected MapPanel mapView;
	protected OptionWidget panel;
	/**
	 * Filled with model names by refreshNames; events coming from it make
	 * handleGenericObjectListener return early.
	 */
	protected ComboStringListWrapper stringListModel=new ComboStringListWrapper();
	
	protected JLabel titleLabel=new JLabel(STRINGS[49]);
	protected JLabel statusLabel=new JLabel("");
	protected JLabel progressLabel=new JLabel("",JLabel.RIGHT);
	protected JLabel coordLabel=new JLabel("",JLabel.RIGHT);
	protected JLabel velocityLabel=new JLabel("",JLabel.RIGHT);
	protected JLabel timeLabel=new JLabel("",JLabel.RIGHT);
	protected JLabel offsetLabel=new JLabel("",JLabel.RIGHT);
	
    protected JTextField angleField=new JTextField("");
    protected JTextField sourceField=new JTextField(STRINGS[28]);
    protected JTextField pathField=new JTextField(STRINGS[18]);			
    protected JTextField outputNameField=new JTextField("");
    protected JTextField frequencyField=new JTextField(STRINGS[24]);
	protected JButton saveButton,cancelButton,runButton;
	protected JCheckBox sparseCheckBox;
	protected JComboBox<String> binCombo=new JComboBox<String>();
	/**
	 * Events from this turn its angle from radians into degrees in angleField and then refresh all
	 * views.
	 */
	protected PointerState angleInput=new PointerState();
	
    /**
     * Attached to layer 0 of the trace display; its shiftEnabled and shiftValue are kept in step
     * with the smoothing slider.
     */
    protected PickEventHandler pickerTool=new PickEventHandler();
    protected ClickEventHandler clickTool;
    protected KeyEventHandler keyHandler;
    
    protected AxisRange sourceWidget;
    protected AxisRange shotWidget;
    protected AxisRange receiverWidget;
    protected SliderWidget smoothingSlider;
    
    protected EnsembleDisplay traceView;
    protected EnsembleOptionsWidget ensembleView;
    protected SequenceView sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    
    protected MapPanel mainView=new MapPanel(false);
    protected MapPanel invertedView=new MapPanel(false);

    /**
     * Overlays loaded by loadModels; redrawMainView skips either one while it is null.
     */
    protected PointPaintable shotLayer=null;
    protected PointPaintable receiverLayer=null;
   
    /**
     * selectedX and selectedY hold the location after it is snapped to a CMP or a 2D bin;
     * selectedValue is interpolated from shot and receiver values at that spot.
     */
    protected double selectedX,selectedY,selectedValue;
    
     
    /**
     * binEnsemble holds the traces gathered at the selection, copyEnsemble receives a copy before
     * each sequence run so binEnsemble stays unprocessed, and resultEnsemble is what the trace
     * display shows.
     */
    protected Ensemble binEnsemble=new Ensemble();
    protected Ensemble copyEnsemble=new Ensemble();
    protected Ensemble resultEnsemble=new Ensemble();
   
    /**
     * Holds preview picks drawn in the inverted view; it is made non-editable in the constructor.
     */
    protected GLISolution pickerLayer=new GLISolution();
    /**
     * The solution last drawn in the inverted view, compared by reference with the layer's current
     * solution to decide whether to rebuild.
     */
    protected GLISolution lastModel=null;
	
	/**
	 * Set to false on each picker event and to true when the picker reports a change; it is passed
	 * to setSmoothed before solutions are drawn.
	 */
	protected boolean smoothed;
	protected boolean editing=false;
	public GLIDialog()
	{ 
	    try 		
	    {  
	    	getContentPane().setLayout(new BorderLayout());
	   
	    	pickerLayer.editable=false;
	    	//create split pane to hold the control and image view
			JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	    	splitPane.setLeftComponent(createLeftPanel()); 
	 	    splitPane.setRightComponent(createMainPanel());	 	 
	 	    // createLeftPanel has to run before redrawMainView, because it creates clickTool and
	 	    // keyHandler, which are attached to the basemap canvas; loadModels runs first so the
	 	    // overlays are there for the first draw.
	 	    loadModels();
	 	    redrawMainView();
	 	    getContentPane().add(splitPane, BorderLayout.CENTER);  
	 	    setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
	 	    setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	 	    setSize(950,750);
	 	    setTitle(STRINGS[9]);
	 	    setLocationRelativeTo(null);
				
	 	   
	   	} 
	 	catch (Exception e) { ExceptionMonitor.add(e); }
		
	}
	
	/**
	 * Replaces the combo's list with the model names now held by RefractionContext.
	 */
	protected void refreshNames()
	{
		try
		{
			ArrayList<String> list=RefractionContext.getInstance().modelNames();
			stringListModel.setStringArray(list);						
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	} 
	
	/**
	 * Refreshes all three views before showing; because the dialog is application modal,
	 * setVisible(true) blocks until the dialog is hidden or disposed.
	 */
	public void showDialog()
	{	
		try
		{
			cancelled=false;		
			refreshView();  
			setVisible(true);
			requestFocus();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	protected JComponent createLeftPanel()
	{
		try
		{
			//Start with the sequence panel
		    sequenceWidget=new SequenceView(STRINGS[31], EnsembleWorker_Sequence.SequenceType.Interactive);
		    // Registering as a listener makes changes to the sequence come back through
		    // handleGenericObjectListener, which then reruns processing.
		    sequenceWorker=sequenceWidget.getWorker();
		    sequenceWorker.addListener(this);
		          
		      
		    LinearLayoutWidget traceWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
		  
		    //create the wiggle view options panel		  		   
		    ensembleView=new EnsembleOptionsWidget(null);
			ensembleView.setCheckStates(false,true);
			ensembleView.setAutoScale(true);	
			ensembleView.selectSecondMode();			
			traceWidget.addComponent(ensembleView,0);		            
			traceWidget.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(traceWidget, -2, null, true);
			
			// Each tool pairs a button spec with a component; the basemap options panel is built
			// here by createOptionsPanel, which also creates the click and key handlers.
			ToolPanel toolPanel=new ToolPanel();
			toolPanel.addTool(ButtonSpec.Basemap, createOptionsPanel(), STRINGS[5]);
			toolPanel.addTool(ButtonSpec.Sequence, sequenceWidget, STRINGS[45]);
			toolPanel.addTool(ButtonSpec.Wiggle, traceWidget, STRINGS[35]);						
			return toolPanel;			 				
		} 
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	protected JComponent createMainPanel()
	{
		try
		{
			JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setLeftComponent(createTraceSection());
			splitPane.setRightComponent(createDisplaySection());
			return splitPane;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	protected JComponent createTraceSection()
	{
		try
		{
			LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null);		
			LinearLayoutWidget headerRow=panel.createHorizontal(0, null,0);			
			sourceWidget=new AxisRange(STRINGS[12],STRINGS[4]);
			sourceWidget.listener().addListener(this);			
			headerRow.addComponent(sourceWidget,2);		
			// Changes arrive in handleParameterWidgetChanged because this dialog is passed in as
			// the listener.
			smoothingSlider=new SliderWidget(this,STRINGS[52],STRINGS[0],0,3000.0,1000.0,22000.0);		
		    headerRow.addComponent(smoothingSlider,3);
			traceView=new EnsembleDisplay(1);
		
			traceView.setOrigin(0,0);
			// The header pair set below is the same dictionary entry that applyShifts reads as
			// each trace's offset, so spacing and shifting use one header.
			traceView.headerIndex=0;
			
			traceView.setSpacing(EnsembleSpacing.TraceHeader);
			traceView.setHeader(STRINGS[50], STRINGS[20]);
			traceView.setOptions(ensembleView);						
			panel.addComponent(statusLabel,0);
			panel.addComponent(traceView,10);			
			traceView.redraw();
			// Picks made on the traces are reported to handleGenericObjectListener, which previews
			// them or writes them into the solution.
			traceView.setListener(0, pickerTool);
			pickerTool.addListener(this);
			return panel;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	protected JComponent createDisplaySection()
	{
		try
		{
			LinearLayoutWidget panel=LinearLayoutWidget.vert(0,null);		
			LinearLayoutWidget headerRow=panel.createHorizontal(0, null,0);
    		// The shot range sets the X range and the receiver range sets the Y range of the
    		// inverted view canvas, through handleGenericObjectListener.
    		shotWidget=new AxisRange(STRINGS[34],STRINGS[7]);
    		shotWidget.listener().addListener(this);
    		headerRow.addComponent(shotWidget,2);
			receiverWidget=new AxisRange(STRINGS[22],STRINGS[4]);
			receiverWidget.listener().addListener(this);
			headerRow.addComponent(receiverWidget,2);
			
			invertedView.setControlsVisible(false);
			
			panel.addComponent(invertedView,10);			
			
			
			return panel;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	protected JComponent createOptionsPanel()
	{
		try
		{
			//Panel that will hold the selected views
			LinearLayoutWidget panel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
		
			sparseCheckBox=new JCheckBox(STRINGS[55]);
			// The sparse option is placed in the panel only for 3D data, and is checked and
			// enabled only when the gather manager is valid; in 2D it stays unchecked and
			// disabled, so updateSelection never takes its sparse branch there.
			if (RefractionContext.getInstance().is3D())
			{
				LinearLayoutWidget inputWidget=panel.createVertical(3,STRINGS[13],0);
				inputWidget.addComponent(sparseCheckBox,0);    				
				inputWidget.createLabel(STRINGS[44],0,0);    				       			
				SparseCmpGatherManager sparseManager=RefractionContext.getInstance().getGatherManager();
				sparseCheckBox.setSelected(sparseManager.valid());
				sparseCheckBox.setEnabled(sparseManager.valid());
				sparseCheckBox.addActionListener(this);
    				
			}
			else
			{
				sparseCheckBox.setSelected(false);
				sparseCheckBox.setEnabled(false);
			}
    			    			
			saveButton=new JButton(STRINGS[46]);				    				
			saveButton.addActionListener(this);
			
			frequencyField.addActionListener(this);
			outputNameField.addActionListener(this);
			GridLayoutWidget gridPanel=panel.createGridLayoutWidget(0,STRINGS[39],0);    				
			gridPanel.addSimple(0,new JLabel(STRINGS[56]),outputNameField);
			gridPanel.addSimple(1,new JLabel(STRINGS[2]),frequencyField);
			gridPanel.addSimple(2,new JLabel(" "),saveButton);    
				    		    		       			    		   		   			    		 
			
			LinearLayoutWidget binPanel=panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,STRINGS[33],0);
			// Index 0 holds a separate first entry; indexes k=1..10 describe sizes 2k+1, so for
			// example k=4 gives 9. The selected index itself is passed as the threshold to the bin
			// functions, and the default index 1 matches size 3.
			binCombo.addItem(STRINGS[43]);
			for (int k=1;k<11;k++) 
			{
				int size=2*k+1;
				if (RefractionContext.getInstance().is3D())
				{
					binCombo.addItem(String.format(STRINGS[47],size,size));
				}
				else
				{
					binCombo.addItem(String.format(STRINGS[19],size));
				}
			}
			binCombo.setSelectedIndex(1);
			binPanel.addComponent(binCombo,10);
			panel.createLabel(STRINGS[25],2,0);    				       			    				
			panel.createLabel(STRINGS[42],2,0);
			mainView.setAxesVisible(false,false);
			mainView.setControlsVisible(true);
			panel.addComponent(mainView,10);
			
			
			LinearLayoutWidget changeRow=panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0,null,0);
			runButton=changeRow.createButton(STRINGS[37], this, 0);			
			changeRow.addStretch(10);
			
			
			
			// These handlers are created here but attached to the basemap canvas in
			// redrawMainView.
			clickTool=new ClickEventHandler(1);
			clickTool.addListener(this);
			
			keyHandler=new KeyEventHandler();
			keyHandler.addListener(this);
			
			return panel;
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	/**
	 * Runs a query formatted from the two column names, a table alias and the table name, capped
	 * at the context row limit, and draws the rows as black plus symbols of size 3 with no lines
	 * or labels; it returns null on any failure.
	 */
	protected PointPaintable createLayer(String tableName,String xColumn,String yColumn)
	{
		try
		{
			PointPaintable out=new PointPaintable();
			String alias=tableName+STRINGS[14];
			
			String query=String.format(STRINGS[10], xColumn,yColumn,alias,tableName);
			Table_Abstract table=getDatabase().queryTable(tableName, query, Pecos.QUERY_ROW_LIMIT);
			out.setTable(table);
			out.showLines=false;
			out.color=Color.BLACK;		
			out.symbol=Java2D_PointSymbol.Plus;
			out.showLabels=false;
			out.showSymbols=true;
			out.size=3;
			out.setXColumn(xColumn);
			out.setYColumn(yColumn);
			return out;		
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	protected DatabaseConnection getDatabase()
	{
		try
		{
			return RefractionContext.getInstance().getDatabase();
		}
		catch (Exception e)
		{ 
			ExceptionMonitor.add(e);		
			return null; 
		}
	}
	/**
	 * The cleaned name is written back to the field so that the name saved by saveModel matches
	 * what the user sees; names shorter than two characters are rejected, and so is one reserved
	 * name compared without regard to case. Any exception counts as invalid.
	 */
	protected boolean validateName()
	{		
		try
		{
			String name=outputNameField.getText();
			if (name==null)
			{
				JOptionPane.showMessageDialog (null, STRINGS[30], STRINGS[36],JOptionPane.ERROR_MESSAGE);
				return false;				
			}
			name=Tools_Strings.removeCrap(name,true);	
			outputNameField.setText(name);
	    	if (name.length()<2) 
	    	{
	    		JOptionPane.showMessageDialog (null, STRINGS[17], STRINGS[11],JOptionPane.ERROR_MESSAGE);
	    		return false;
	    	}
	    	String fullPath="";
	       	if (Tools_FileSystem.exists_path(fullPath)) 
	       	{
	       		JOptionPane.showMessageDialog (null, STRINGS[26], STRINGS[11],JOptionPane.ERROR_MESSAGE);
	    		return false;	       	
	       	}
	       	if (name.equalsIgnoreCase(STRINGS[1]))
	       	{
	       		JOptionPane.showMessageDialog (null, STRINGS[48], STRINGS[11],JOptionPane.ERROR_MESSAGE);
	    		return false;	       	
	       	}
	       	return true;
		}
	 	catch (Exception e) 
	 	{ 
	 		ExceptionMonitor.add(e);
			return false;
		}
	}  
	/**
	 * Stores a new GLIModel that has only its name set and then disposes the dialog; if validation
	 * fails, the dialog stays open.
	 */
	protected void saveModel()
	{
		try
		{		
			if (!validateName()) return;
			String name=outputNameField.getText();
			GLIModel m=new GLIModel();	
			m.setName(name);			
			RefractionContext.getInstance().addModel(m); 				
			dispose();
		} 
	 	catch (Exception e) { ExceptionMonitor.add(e); }
	}
	
	/**
	 * Both columns must exist; a null table throws inside the try, which reports the exception and
	 * returns false.
	 */
	protected boolean hasRequiredColumns(Table_Abstract table)
	{
		try
		{
			if (!table.column_exists(STRINGS[23])) return false;
			if (  !table.column_exists(STRINGS[41])) return false;
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
	protected boolean tablesHaveRequiredColumns()
	{
		try
		{
			RefractionContext rc=RefractionContext.getInstance();
			Table_Abstract shots=rc.shotTable();
			Table_Abstract receivers=rc.receiverTable();
			if (!hasRequiredColumns(shots)) return false;
			if (!hasRequiredColumns(receivers)) return false;	
			return true;			
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
	/**
	 * The inverted view is redrawn with no preview picks and without a forced rebuild.
	 */
	protected void refreshView()
	{
		try
		{
			redrawMainView();
			updateTraceView();
			updateInvertedView(false,false);
			
		}
		catch (Exception e) { ExceptionMonitor.add(e); }					
	}
	/**
	 * Rebuilds the basemap from nothing in this order: shot overlay, receiver overlay, sparse CMP
	 * layer if present, then the GLILayer, all at depth -9999. After that it sets the basemap
	 * style and attaches the click and key handlers.
	 */
	public void redrawMainView()
	{
	    try
	    {				
			PlotCanvas canvas=mainView.getCanvas();   			
  			try
  			{
	    		canvas.clear();
       			canvas.reset();   				
       			if (shotLayer!=null) canvas.addPaintable(shotLayer,-9999);   	
  			}
  			catch (Exception e) {throw e;}
  			try
  			{
	       		if (receiverLayer!=null) canvas.addPaintable(receiverLayer,-9999);			    	   			
  			}
  			catch (Exception e) {throw e;}
  			
  			// The null check covers a dialog whose options panel was never built; the CMP layer is
  			// added only when the box is checked and the manager holds at least one gather.
  			if (sparseCheckBox!=null)
  				if (sparseCheckBox.isSelected())
  				{
  					SparseCmpGatherManager manager=RefractionContext.getInstance().getGatherManager();
  					if (manager.size()>0)
  					{
  						SparseCmpPaintable layer=new SparseCmpPaintable(manager);
  						canvas.addPaintable(layer,-9999);
  					}
  				}		    	   		       				
	       	GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
	    	canvas.addPaintable(canvasLayer,-9999);
	    	canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
	    	canvas.redraw();			
			canvas.reset();   				
			canvas.reset();   			
			canvas.addEventHandler(clickTool);
			canvas.addEventHandler(keyHandler);
		
	    }
	    catch (Exception e) { ExceptionMonitor.add(e); }			
	}	
	/**
	 * allowPicks adds preview picks from pickerTool, and forceRebuild redraws the solution even
	 * when it is the same object. Labels sit at depth 2000, the solution at 2001 and the preview
	 * at 2000.
	 */
	public void updateInvertedView(boolean allowPicks, boolean forceRebuild)
	{
		try
		{
			GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();			
			PlotCanvas canvas=invertedView.getCanvas();   			
			invertedView.setYColumn(STRINGS[3]);
			invertedView.setXColumn(STRINGS[16]);
			
			LabelPaintable labels=new LabelPaintable();
			try
			{								
				labels.showXLabels=true;
				labels.showYLabels=true;
				canvas.clear();		
    			canvas.addPaintable(labels,2000);
			}
			catch (Exception e) {throw e;}
			try
			{
				// Restyling happens only when forced or when the layer now holds a different
				// solution object; a solution with data is colored red.
				if (forceRebuild || lastModel!=canvasLayer.solution()) 
				{
					lastModel=canvasLayer.solution();
					if (smoothed) {}
					if (lastModel!=null) 
					{
						lastModel.setSmoothed(smoothed);		    						
	    						if (lastModel.hasData()) lastModel.color=Color.red;
					}
				}
			}
			catch (Exception e) {throw e;}		    
			try
			{
				if (lastModel!=null) 
		    		{
					canvas.addPaintable(lastModel,2001);
		    		}		           	
			}
			catch (Exception e) {throw e;}	    
			try
			{								
	    				if (allowPicks)
	    				{
	    					// Asks pickerTool to fill the scratch pickerLayer, which is drawn only
	    					// if that leaves it holding data.
	    					pickerTool.pick(pickerLayer,true);
	    					
	    					pickerLayer.setSmoothed(smoothed);
	    					if (pickerLayer.hasData())
	    						canvas.addPaintable(pickerLayer,2000);
				                
	    				}		           	
			}
			catch (Exception e) {throw e;}		    
			canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
			canvas.redraw();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }				
	}
	/**
	 * The click position is resolved in one of three ways: to the nearest sparse CMP, with
	 * coordinates snapped to it; to a 3D inline and crossline, keeping the raw click coordinates;
	 * or to a 2D bin index, snapped to that bin's coordinates. The traces for that spot then run
	 * through the sequence.
	 */
	public void updateSelection()
	{
		try
		{
			    selectedX=clickTool.worldX;
		    	selectedY=clickTool.worldY;
				if (sparseCheckBox.isSelected())
				{
					SparseCmpGatherManager sparseManager=RefractionContext.getInstance().getGatherManager();
					// This loads the chosen CMP's traces into binEnsemble, and its cmpX and cmpY
					// then give the snapped location.
					sparseManager.selectNearestCMP(clickTool.worldX,clickTool.worldY,binEnsemble);
					selectedX=sparseManager.cmpX;
			    	selectedY=sparseManager.cmpY;
					RefractionContext.getInstance().loadEnsemble(binEnsemble,true,true);
					RefractionContext.getInstance().refreshEnsemble(binEnsemble);				
				}
				else if (RefractionContext.getInstance().is3D())
				{
					Grid3D_Conversion grid=RefractionContext.getInstance().grid3D();
					grid.setWorldLocation(clickTool.worldX, clickTool.worldY);
					int threshold=binCombo.getSelectedIndex();
					binEnsemble.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin3D(binEnsemble,grid.inline,grid.crossline, threshold, true);
				}
				else
				{
					LinearTransform transform=RefractionContext.getInstance().getTransform();
					int index=transform.indexOf(clickTool.worldX,clickTool.worldY);
					int threshold=binCombo.getSelectedIndex();
					selectedX=transform.xOf(index);		    	
					selectedY=transform.yOf(index);					
					binEnsemble.clearTraces(false);
					RefractionContext.getInstance().ensemble_Bin2D(binEnsemble,index,threshold, true);
				}
			
			GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
			// Picked by the unit setting: 300 normally and 1000 when units are feet, then passed
			// to the layer with the location.
			double conversionFactor=300.0;
			if (RefractionContext.getInstance().units_feet()) conversionFactor=1000.0;
			selectedValue=interpolateValue(selectedX,selectedY);

			canvasLayer.setLocation(selectedX,selectedY,selectedValue,conversionFactor);		
			if (canvasLayer.solution()!=null)
			{
				// Copies the slider state to the solution so it matches what applyShifts does to
				// the traces.
				canvasLayer.solution().smoothEnabled=smoothingSlider.isCheckSelected();
				canvasLayer.solution().smoothRadius=smoothingSlider.getDoubleValue();
			}
			runSequence(true);
			PlotCanvas canvas=mainView.getCanvas();   		
			canvas.redraw();
			canvas.repaint();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }	
	}
	/**
	 * Returns a weighted mean of one attribute column over both tables; if the tables fail, 0 is
	 * returned and the exception is reported.
	 */
	protected double interpolateValue(double x,double y)
	{
		try
		{
			double out=0;
			// Starting weight at 1e-50 avoids a division by zero when every row is skipped, and in
			// that case the result is 0.
			double q,w,weight=1e-50;
			Table_Abstract shots=RefractionContext.getInstance().shotTable();
			Table_Abstract receivers=RefractionContext.getInstance().receiverTable();
			int sx=shots.column_indexOfColumn(STRINGS[51]);
			int sy=shots.column_indexOfColumn(STRINGS[57]);
			int sa=shots.column_indexOfColumn(STRINGS[53]);
			
			int rx=receivers.column_indexOfColumn(STRINGS[58]);
			int ry=receivers.column_indexOfColumn(STRINGS[15]);
			int ra=receivers.column_indexOfColumn(STRINGS[53]);
			int sp=shots.column_indexOfColumn(STRINGS[40]);
			int rp=receivers.column_indexOfColumn(STRINGS[54]);
			
			// inverse fourth-power distance weighting over all shots and receivers that are not skipped
			for (int p=0;p<shots.row_count();p++)
			{
				if (!shots.getBool(p,sp))
				{
					q=shots.getDouble(p,sx)-x;
					w=shots.getDouble(p,sy)-y;
					// q becomes the squared distance and the weight is 1/(q²+1), at most 1. For
					// example, a shot right on the point with value 10 (weight 1) and a receiver 2
					// away with value 27 (q=4, weight 1/17) give (10+27/17)/(1+1/17) ≈ 10.94.
					q=q*q+w*w;
					w=1.0/(q*q+1);
					out=out+w*shots.getDouble(p,sa);
					weight=weight+w;
				}
			}
			for (int p=0;p<receivers.row_count();p++)
			{
				if (!receivers.getBool(p,rp))
				{
					q=receivers.getDouble(p,rx)-x;
					w=receivers.getDouble(p,ry)-y;
					q=q*q+w*w;
					w=1.0/(q*q+1);
					out=out+w*receivers.getDouble(p,ra);
					weight=weight+w;
				}
			}
			out=out/weight;
			return out;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return 0; }
	}
	/**
	 * Processing always runs on copyEnsemble, so rerunning after a sequence or slider change
	 * starts again from the unprocessed bin traces.
	 */
	protected void runSequence(boolean allowTrace)
	{
		try
		{
			if (binEnsemble==null) 
			{
				resultEnsemble=null;			
			}
			else
			{
				binEnsemble.copyToOtherEnsemble(copyEnsemble);
				resultEnsemble=sequenceWorker.work(copyEnsemble);
			}
			applyShifts();
			// With allowTrace the ensemble and solution are set on the display again; otherwise
			// the display only redraws what it already holds.
			if (allowTrace) updateTraceView();	
			else traceView.redraw();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }				
	}
	/**
	 * Does something only when the result dictionary holds a given entry and the smoothing check
	 * is on. Each trace's first-sample coordinate moves by -1000·offset/radius, so an offset of
	 * 1500 with a radius of 3000 moves it by -500.
	 */
	protected void applyShifts()
	{
		try
		{
			if (resultEnsemble==null) return;
			if (!resultEnsemble.dictionary().containsEntry(STRINGS[27],STRINGS[8])) return;
			int index=resultEnsemble.dictionary().getEntryIndex(STRINGS[50], STRINGS[20]);
			if (smoothingSlider.isCheckSelected())
			{
			
	            	double smoothRadius=smoothingSlider.getDoubleValue();
	              	for (int k=0;k<resultEnsemble.traceCount();k++)
	              	{
	            		FloatArrayWrapper data=resultEnsemble.trace(k).data();
						double offset=resultEnsemble.trace(k).header().getDouble(index);	                   		    
						float shift=(float)(1000*(offset/smoothRadius));
						data.addShiftToFirstSampleCoord(0-shift);
	              	}				
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
	public void updateTraceView()
	{
		try
		{
			// The value read from frequencyField sets the upper end of the trace display range.
			double freq=Tools_Widget.extractDouble(frequencyField,2000,10,22000);
			
			traceView.setRange(true,0,freq);
       		traceView.setEnsemble(0,resultEnsemble);	
       		traceView.setAxes(0,true,0,0,true,0,0);
       		traceView.redraw();
       		
       		GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
       		if (canvasLayer.solution()!=null) 
       		{
       			canvasLayer.solution().setSmoothed(smoothed);
       			// The solution is drawn at depth 1000 over the result ensemble, after it gets the
       			// current smoothed flag.
       			traceView.setLayer(0,canvasLayer.solution(),1000);
       		}		       		
       		traceView.redraw();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }				
	}
	
	public void loadModels()
	{
		try
		{
			shotLayer=RefractionHelper.loadOverlay(STRINGS[32], STRINGS[29]);
			// The receiver overlay uses the same column name that interpolateValue reads as the
			// attribute for both tables.
			receiverLayer=RefractionHelper.loadOverlay(STRINGS[38], STRINGS[53]);
			
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
    
	public void handleGenericObjectListener(Object source,Object tag)
	{
		try
	    {				
			GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
			// A status event shows the pick value in blue or the error in red and redraws the
			// preview. A change event writes the picks into the current solution, clears the
			// picker, updates the layer and forces a rebuild of both views.
			if (source==pickerTool)
	    		{
				
	    			statusLabel.setText(" ");
	    			smoothed=false;
	    			if (pickerTool.showStatus)
	    			{
	    				if (pickerTool.isValid())
	    				{
	    					statusLabel.setForeground(Color.BLUE);
	    					statusLabel.setText(String.format(STRINGS[21], (int)pickerTool.getValue()));
	    				}
	    				else
	    				{
	    					statusLabel.setForeground(Color.RED);		
	    					statusLabel.setText(pickerTool.getErrorMessage());
	    				}
		    			updateInvertedView(true,false);
	    			}	
	    			if (pickerTool.changed)
	    			{
	    				smoothed=true;
	    				if (canvasLayer.solution()!=null) 
		    			{
	    					pickerTool.pick(canvasLayer.solution(),false);
	    					pickerTool.clear();
		    				canvasLayer.updateSolution();
		    			}
		    			updateInvertedView(false,true);
		    			updateTraceView();
		    			
	    			}
	    		}	    		
			if (source==stringListModel) return;
			
			if (source==angleInput) 
			{
				// Turns radians into degrees; for example, π/2 gives 90.
				double angle=180*angleInput.angle/Math.PI;
				angleField.setText(Double.toString(angle));
				refreshView();
			}
			if (source==shotWidget) 
			{				
				invertedView.getCanvas().getStyle().setXRange(shotWidget.minimum(),shotWidget.maximum(),shotWidget.isAutomatic());
				invertedView.getCanvas().redraw();
				return;
			}
			if (source==receiverWidget) 
			{				
				invertedView.getCanvas().getStyle().setYRange(receiverWidget.minimum(),receiverWidget.maximum(),receiverWidget.isAutomatic());
				invertedView.getCanvas().redraw();
				return;
			}
			if (source==sourceWidget) 
			{				
				traceView.setOffsetRange(sourceWidget.minimum(),sourceWidget.maximum(),sourceWidget.isAutomatic());
				return;
			}
			// Only a status change reruns the sequence, and it does so without resetting the trace
			// display.
			if (source==sequenceWorker)
			{
				if (sequenceWorker.status.changed) runSequence(false);
				return;
			}
			if (source==keyHandler) 
			{
				// 82 is the key code of 'R'
				if (keyHandler.keyCode==82)
				{
					redrawMainView();
					mainView.getCanvas().repaint();
				}
			}
			if (source==clickTool)
			{
				updateSelection();
			}
		} 
	 	catch (Exception e) { ExceptionMonitor.add(e); }
	}
	/**
	 * Left empty; it is present only to satisfy ItemListener.
	 */
	@Override
	public void itemStateChanged(java.awt.event.ItemEvent e)
	{
	}
	/**
	 * The smoothing slider state is copied to the picker tool and to the current solution, and the
	 * traces are then reprocessed so their shifts match.
	 */
	public void handleParameterWidgetChanged(Object source)
 	{
 		try
 		{
 		
 			if (source==smoothingSlider)
 			{
 				pickerTool.shiftEnabled=smoothingSlider.isCheckSelected();
 				pickerTool.shiftValue=smoothingSlider.getDoubleValue();		 			
 				GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
 				if (canvasLayer.solution()!=null) 
 	    		{
 					canvasLayer.solution().smoothEnabled=smoothingSlider.isCheckSelected();
 					canvasLayer.solution().smoothRadius=smoothingSlider.getDoubleValue();
 	    		}
 				runSequence(false);
 			}
 		}
 		catch (Exception e) { ExceptionMonitor.add(e); }
 	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
	    try
	    {
	    	if (e.getSource()==angleField) 
	    	{
	    		refreshView();
	    		return;
	    	}
	    	if (e.getSource()==sourceField) 
	    	{
	    		refreshView();
	    		return;
	    	}
	    	if (e.getSource()==pathField) 
	    	{
	    		refreshView();
	    		return;
	    	}
	    	if (e.getSource()==cancelButton) 
	    	{
			    this.dispose();
	    		return;
	    	}
	    	if (e.getSource()==saveButton) 
	    	{
	    		saveModel();
	    		return;
	    	}
	    	// Every source that reaches this point other than runButton is ignored.
	    	if (e.getSource()!=runButton) return;
	    	// Run resets the layer, clears the gathered traces and reprocesses, then redraws the
	    	// basemap.
	    	GLILayer canvasLayer=RefractionContext.getInstance().gliLayer();
	    	canvasLayer.reset();
  			binEnsemble.clearTraces(true);
  			runSequence(true);
	    	redrawMainView();

	    }
		catch (Exception z) { ExceptionMonitor.add(z); }
	}
}
