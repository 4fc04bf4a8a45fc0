package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.LinearTransform;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelLayer;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.ModelState;
import com.BrasaLin.Tools.ButtonSpec;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AxisRange;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleDisplay;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSpacing;
import com.BrasaLin.Windows.Java2D.Paintables.ClearPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.OverlayPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsInversion;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsWindow;
import com.BrasaLin.Windows.Shared.EditableTable;
import com.BrasaLin.Windows.Shared.ToolPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Panel for interactive picking on gathers and editing of the
 * interactive tomography model.
 */
public class InteractiveTomographyPanel extends JSplitPane implements ActionListener, 
    GenericObjectListener.Listener, IParameterWidgetListener, FrameContent
{
    protected Ensemble sourceEnsemble = new Ensemble();
    protected Ensemble workingEnsemble = new Ensemble();
    protected Ensemble resultEnsemble = new Ensemble();
    protected JComboBox<String> sampleCountCombo= new JComboBox<>();
    
    protected EnsembleDisplay ensembleView;
    protected EnsembleOptionsWidget ensembleLayer;
    protected SequenceView sequenceWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected AxisRange offsetWidget;
    protected AxisRange maxLimitWidget;
    protected AxisRange minLimitWidget;
    protected JLabel statusLabel= new JLabel(" ", SwingConstants.CENTER);
    protected PickEventHandler pickHandler= new PickEventHandler();
    protected double pickX;
    protected double pickY;
    protected double pickVelocity;
    protected JCheckBox gatherCheckBox;
    
    protected MapPanel canvasPanel = new MapPanel(false);
    protected JButton resetButton;
    protected OverlayPaintable referenceOverlay= null;
    protected OverlayPaintable gridOverlay= null;
    protected ClickEventHandler zoomHandler;
    protected KeyEventHandler keyHandler;
    
    protected JTextField velocityField = new JTextField(strings[0]);
    protected JButton eikonalButton;
    protected JButton vnsButton;
    protected LinearLayoutWidget controlLayout;
    protected EditableTable sidebarPanel;
    protected EditableTable toolbarPanel;
    protected MapPanel modelPanel = new MapPanel(false);
    protected SliderWidget velocitySlider;
    protected ModelLayer pickLayer= new ModelLayer();
    
    protected TomographyController eikonalModel;
    protected VnsInversion vnsModel;
    protected ModelLayer selectedLayer= null;
    protected float[] sampleBufferA = new float[100];
    protected float[] sampleBufferB = new float[100];
    
    private static final String[] strings;

    static
    {
        String[] decoded = new String[53];
        int count = decodeBlock(decoded, 0, "", '\u0004', 75);
        decodeBlock(decoded, count, "", '$', 13);
        strings = decoded;
    }

    /**
     * Decodes the length-prefixed entries of one block into the target array.
     * @return The next free index in the target array
     */
    private static int decodeBlock(String[] target, int count, String block, int firstLength, int key)
    {
        int length = block.length();
        int entryLength = firstLength;
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = block.substring(position, Math.min(position + entryLength, block.length())).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 5;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 111;
                        break;
                    default:
                        mask = 92;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += entryLength;
            if (position >= length)
            {
                return count;
            }
            entryLength = block.charAt(position);
        }
    }
    
    @Override
    public String getFrameTitle() { return strings[42]; }
    @Override
    public String getFrameToolTip() { return strings[15]; }
    @Override
    public String getFrameDescription() { return strings[12]; }
    @Override
    public boolean isFrameEnabled() { return true; }
    
    public InteractiveTomographyPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);
        
        try
        {
            pickLayer.visible = false;
			RefractionContext.getInstance();
			
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
            
            loadOverlays();
            refreshCanvas();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    public void reloadModel()
    {
        try
        {
            RefractionContext context= RefractionContext.getInstance();
            context.refresh();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    
    /**
     * The control panel has the gather options, the inversion buttons,
     * the binning choice, the map and the reset button.
     * @return The control panel
     */
    protected JComponent createControlPanel()
    {
        final int formWidth= 10;
        
        try {
        	LinearLayoutWidget controlLayout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            gatherCheckBox= new JCheckBox(strings[44]);        	
            
            // Gather options
            if(!RefractionContext.getInstance().is3D())
			{
            	gatherCheckBox.setSelected(false);
            	gatherCheckBox.setEnabled(false);
			}
            else			
				{
	            LinearLayoutWidget r= controlLayout.createVertical(3, strings[18], 0);
	            r.addComponent(gatherCheckBox, 0);
	            r.createLabel(strings[45], 0, 0);
	            
	        	SparseCmpGatherManager gatherManager= RefractionContext.getInstance().getGatherManager();
	        	gatherCheckBox.setSelected(gatherManager.valid());
	        	gatherCheckBox.setEnabled(gatherManager.valid());      	
	            gatherCheckBox.addActionListener(this);
				}
            
            // Eikonal and VNS
            eikonalButton= new JButton(strings[4]);
            eikonalButton.addActionListener(this);
            vnsButton= new JButton(strings[32]);
            vnsButton.addActionListener(this);

            velocityField.addActionListener(this);
            GridLayoutWidget inv= controlLayout.createGridLayoutWidget(0, strings[40], 0);
            inv.addSimple(0, new JLabel(strings[13]), velocityField);
            inv.addSimple(1, new JLabel(" "), eikonalButton);
            inv.addSimple(2, new JLabel(" "), vnsButton);
  
            // Binning
            LinearLayoutWidget ensembleGroup= controlLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[46], 0);
            sampleCountCombo.addItem(strings[10]);
            if(RefractionContext.getInstance().is3D())
			{
				for (int i= 1; i<11; i++)
            {
                int n= 2* i+1;
                String s= String.format(strings[20], n, n);
                sampleCountCombo.addItem(s);
            }
			}
			else
			{
				for (int i= 1; i<11; i++)
				{
					int n= 2* i+1;
					String s= String.format(strings[37], n);
					sampleCountCombo.addItem(s);
				}
			}
            sampleCountCombo.setSelectedIndex(1);
            ensembleGroup.addComponent(sampleCountCombo, formWidth);
            
            // Map
            controlLayout.createLabel(strings[25], 2, 0);
            controlLayout.createLabel(strings[51], 2, 0);                      
            canvasPanel.setPannable(false, false);
            canvasPanel.setControlsVisible(true);
            controlLayout.addComponent(canvasPanel, formWidth);
            
            // Buttons
            LinearLayoutWidget buttonRow= controlLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            resetButton = buttonRow.createButton(strings[49], this, 0);  
            buttonRow.addStretch(10);
                     
            // Handlers
            zoomHandler= new ClickEventHandler(1);
            zoomHandler.addListener(this);

            keyHandler= new KeyEventHandler();
            keyHandler.addListener(this);
                      
            return controlLayout;	
        } catch(Exception e) { ExceptionMonitor.add(e); }
        return null;
    }
    
    /**
     * @return The left panel
     */
    protected JComponent createLeftPanel()
    {
        try
        {
            sequenceWidget = new SequenceView(strings[41], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker= sequenceWidget.getWorker();
            sequenceWorker.addListener(this);
            
            LinearLayoutWidget miscLayer= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            ensembleLayer= new EnsembleOptionsWidget(null);
            ensembleLayer.setCheckStates(false, true);
            ensembleLayer.setAutoScale(true);
            ensembleLayer.selectSecondMode();
            miscLayer.addComponent(ensembleLayer, 0);
            miscLayer.addStretch(10);
            
            Tools_FontChanger.changeSizeOfFont(miscLayer, -2, null, true);
               
            ToolPanel tabs = new ToolPanel();
            tabs.addTool(ButtonSpec.Basemap, createControlPanel(), strings[16]);
            tabs.addTool(ButtonSpec.Sequence, sequenceWidget, strings[2]);
            tabs.addTool(ButtonSpec.Wiggle, miscLayer, strings[36]);
            return tabs;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        return null;
    }

     /**
    * @return The gather panel
    */
   protected JComponent createGatherPanel()
   {
       try
       {
           LinearLayoutWidget miscLayer= LinearLayoutWidget.vert(0, null);
           
           // Ensemble options
           LinearLayoutWidget ensembleGroup= miscLayer.createHorizontal(0, null, 0);
           offsetWidget = new AxisRange(strings[38], strings[23] );
           offsetWidget.listener().addListener(this);
           ensembleGroup.addComponent(offsetWidget, 2);
           
           velocitySlider= new SliderWidget(this, strings[29], strings[43], 0, 3000.0, 1000.0, 22000.0);
           ensembleGroup.addComponent(velocitySlider, 3);
           
           // Ensemble
           ensembleView= new EnsembleDisplay(1);
           ensembleView.setOrigin(0, 0);
           ensembleView.headerIndex= 0;
           ensembleView.setSpacing(EnsembleSpacing.TraceHeader);
           ensembleView.setHeader(strings[35], strings[11] );
           ensembleView.setOptions(ensembleLayer);
           
           miscLayer.addComponent(statusLabel, 0);
           miscLayer.addComponent(ensembleView, 10);
           ensembleView.redraw();
           
           // Pick handler
           ensembleView.setListener(0, pickHandler);
           pickHandler.addListener(this);
           
           return miscLayer; 
       }
       catch (Exception e) { ExceptionMonitor.add(e); }
       return null;
   }
   
     /**
    * @return The model panel
    */
   protected JComponent createModelPanel()
   {
       try
       {
    	   LinearLayoutWidget miscLayer= LinearLayoutWidget.vert(0, null);

           // Axis ranges
           LinearLayoutWidget modelGroup= miscLayer.createHorizontal(0, null, 0);
           minLimitWidget = new AxisRange(strings[17], strings[31] );
           minLimitWidget.listener().addListener(this);
           modelGroup.addComponent(minLimitWidget, 2);
           
           maxLimitWidget = new AxisRange(strings[34], strings[23] );
           maxLimitWidget.listener().addListener(this);
           modelGroup.addComponent(maxLimitWidget, 2);
           
           // Model panel
           modelPanel.setControlsVisible(false);
           miscLayer.addComponent(modelPanel, 10);
           
           return miscLayer; 
       }
       catch (Exception e) { ExceptionMonitor.add(e); }
       return null;
   }
   
    /**
     * @return The right panel
     */
    protected JComponent createRightPanel()
    {
        try 
        {
        	JSplitPane panel= new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            panel.setLeftComponent(createGatherPanel());
            panel.setRightComponent(createModelPanel());
            return panel;  
        } 
        catch (Exception e) { ExceptionMonitor.add(e); }
        return null;
    }
    
    @Override
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {   
            if(sender == velocitySlider)
            {
                pickHandler.shiftEnabled= velocitySlider.isCheckSelected();
                pickHandler.shiftValue= velocitySlider.getDoubleValue();
                
                ModelState model = RefractionContext.getInstance().getModel();
                if (model.getLayer() != null)
                {
                    model.getLayer().shiftEnabled= velocitySlider.isCheckSelected();
                    model.getLayer().shiftValue= velocitySlider.getDoubleValue();
                }
                refreshTraces(false);
            }    
            
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Loads the reference layers
     */
    protected void loadOverlays()
    {
        try
        {            
            referenceOverlay= RefractionHelper.createOverlay(strings[47], strings[3]);
            gridOverlay= RefractionHelper.createOverlay(strings[1], strings[3]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
	/**
	 * Refreshes the underlay/overlay canvas
	 */
    protected void refreshCanvas()
    {
        try 
        { 
            PlotCanvas canvas = canvasPanel.getCanvas();
            canvas.clear();
            canvas.reset();

            // Underlay
            if (referenceOverlay != null) { canvas.addPaintable(referenceOverlay, -9999); }

            // Underlay
            if (gridOverlay != null) { canvas.addPaintable(gridOverlay, -9999); }

            // Gathers
            if(gatherCheckBox!= null && gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager= RefractionContext.getInstance().getGatherManager();
                if(gatherManager.size() > 0)
                {
                    SparseCmpPaintable gatherPaint = new SparseCmpPaintable(gatherManager);
                    canvas.addPaintable(gatherPaint, -9999);
                }    
            }
            
            // Selection
            ModelState model= RefractionContext.getInstance().getModel();   
            canvas.addPaintable(model, -9999);
            
            canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);

            canvas.redraw();
            canvas.reset();
            canvas.reset();
            canvas.addEventHandler(zoomHandler);           
            canvas.addEventHandler(keyHandler);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    
    public void runEikonalInversion()
    {
    	try 
        {
        	ModelState model= RefractionContext.getInstance().getModel();
        	int traceCount= model.getCount();
        	if(traceCount < 1)
			{
				JOptionPane.showMessageDialog(null, strings[21], "", JOptionPane.ERROR_MESSAGE);
	            return;
			}
        	
            model.load();
            
            if (eikonalModel == null)
            {
                eikonalModel= new TomographyController(TomographyController.TomographyKind.Eikonal3D, TomographyController.TomographyMethod.InteractivePicks);
            }
            
            eikonalModel.run();
            if (!eikonalModel.ready)
            {
                return;
            }
            
            // Show the result window
            final IComponentManager componentManager= SharedApplicationData.singleton().getComponentManager();
            componentManager.showComponent(TomographyLabels.class.getName(), strings[24], strings[33], true);
            Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalModel.getModel());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    public void runVnsInversion()
    {
    	try 
        {
        	ModelState model= RefractionContext.getInstance().getModel();
        	int traceCount= model.getCount();
        	if(traceCount < 1)
			{
				JOptionPane.showMessageDialog(null, strings[39], "", JOptionPane.ERROR_MESSAGE);
	            return;
			}
        	
        	model.load();    
            
            if (vnsModel == null)
            {
            	vnsModel= new VnsInversion(VnsInversion.Mode.InteractivePicks);
            }
            
            vnsModel.run();
            if (!vnsModel.ready)
            {
                return;
            }
            
            // Show the result window
            final IComponentManager componentManager= SharedApplicationData.singleton().getComponentManager();
            componentManager.showComponent(VnsWindow.class.getName(), strings[27], strings[48], true);
            Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsModel.getModel());
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
        	if (e.getSource() == velocityField)
        	{
        		refreshTraces(true);
        		return;
        	}
        	
        	if (e.getSource() == vnsButton)
            {
                runVnsInversion();
            }	
        	
        	if (e.getSource() == eikonalButton)
            {
                runEikonalInversion();
            }

            if (e.getSource() == resetButton)
            {
                ModelState model = RefractionContext.getInstance().getModel();
                model.reset();
                
                sourceEnsemble.clearTraces(true);
                refreshTraces(true);
                refreshCanvas();
            }
            
            if (e.getSource() == gatherCheckBox)
            {
                refreshCanvas();
            } 
        }catch (Exception err) { ExceptionMonitor.add(err); }
    }	
    
    public void applyVelocity()
    {
    	try
        {
            final int column = 0;
            double maxVelocity = Tools_Widget.extractDouble(velocityField, 2000.0, 100.0, 22000.0);

            ensembleView.setRange(true, 0.0, maxVelocity);
            ensembleView.setEnsemble(column, resultEnsemble);
            ensembleView.setAxes(column, true, 0.0, 0.0, true, 0.0, 0.0);  
            ensembleView.redraw();
            
            ModelState model= RefractionContext.getInstance().getModel();
            if (model.getLayer() != null)
            {
            	model.getLayer().prepare();
            	model.getLayer().draw();
            	ensembleView.setLayer(column, model.getLayer(), 1000);
            }
            
            ensembleView.redraw();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    
    /**
     * Refreshes the traces on the display
     */
    protected void refreshTraces(boolean last)
    {
        try 
        {
            if (sourceEnsemble == null)
            {
                resultEnsemble = null;
            }
            else
            {
                sourceEnsemble.copyToOtherEnsemble(workingEnsemble);
                resultEnsemble = sequenceWorker.work(workingEnsemble);
            }
            applyMoveoutCorrection();
            if(last)applyVelocity();
            else ensembleView.redraw();
        }		
        catch (Exception e) { ExceptionMonitor.add(e); }
	}
    
    protected void applyMoveoutCorrection()
    {
    	try
		{
			if (resultEnsemble == null)
            {
    			return;
            }
    		if (!resultEnsemble.dictionary().containsEntry(strings[26], strings[52]))
            {
    			return;
            }
    		
    		int offsetKey= resultEnsemble.dictionary().getEntryIndex(strings[35], strings[11] );
    		resultEnsemble.dictionary().getEntryIndex(strings[14], strings[28] );
    		resultEnsemble.dictionary().getEntryIndex(strings[47], strings[19] );
    		resultEnsemble.dictionary().getEntryIndex(strings[47], strings[6] );
    		resultEnsemble.dictionary().getEntryIndex(strings[30], strings[5] );
    		resultEnsemble.dictionary().getEntryIndex(strings[1], strings[7] );
    		resultEnsemble.dictionary().getEntryIndex(strings[1], strings[3] );
    		
    		if(velocitySlider.isCheckSelected())
            {
    			double velocity= velocitySlider.getDoubleValue();
    			for(int i= 0; i < resultEnsemble.traceCount(); i++)
    			{
    				FloatArrayWrapper data= resultEnsemble.trace(i).data();
    				double offset= resultEnsemble.trace(i).header().getDouble(offsetKey);
    				float traveltime= (float)(1000 * offset / velocity);
    				data.addShiftToFirstSampleCoord(0 - traveltime);
    			}
            }			
		}catch(Exception e){ ExceptionMonitor.add(e); }
    }
    
    /**
     * @param showPick Adds the current pick layer
     * @param force Reloads the selected layer even if it did not change
     */
    public void refreshModelView(boolean showPick, boolean force)
    {
        try
        {   
            ModelState selection= RefractionContext.getInstance().getModel();         
            PlotCanvas canvas = modelPanel.getCanvas();
            
            modelPanel.setTitle(strings[50]);
            modelPanel.setSubtitle(strings[9]);
            
            // Clear
            ClearPaintable clearPaintable = new ClearPaintable();
            clearPaintable.horizontal= true;
            clearPaintable.vertical= true;
            
            canvas.clear();
            
            canvas.addPaintable(clearPaintable, 2000);
            
            // Selected layer
            if (force || selectedLayer != selection.getLayer())
            {
                selectedLayer= selection.getLayer();
                if (selectedLayer != null)
                {
                    selectedLayer.prepare();
                    if (selectedLayer.isDrawable())
                    {
                    	selectedLayer.color= Color.RED;
                        selectedLayer.draw();
                    }
                }
            }
            if(selectedLayer != null)canvas.addPaintable(selectedLayer, 2001);
            
            if(showPick)
            {                    
                pickHandler.pick(pickLayer, true);
                pickLayer.prepare();
                if (pickLayer.isDrawable())
                {
                    canvas.addPaintable(pickLayer, 2000);
                }
            }
            canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);
            canvas.redraw();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    

	public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            ModelState model= RefractionContext.getInstance().getModel();
            
            if(sender == pickHandler)
            {
                try
                {
                    statusLabel.setText(" ");
                    
                    if(pickHandler.showStatus)
                    {
                        if(!pickHandler.isValid())
                        {
                            statusLabel.setForeground(java.awt.Color.red);
                            statusLabel.setText(pickHandler.getErrorMessage());
                        }
                        else
                        {
                            statusLabel.setForeground(java.awt.Color.blue);
                            String s = String.format(strings[22], (int)pickHandler.getValue());
                            statusLabel.setText(s);                        
                        }
                        
                        // No file adjustment 
                        refreshModelView(true, false);
                    }
                    
                    if(pickHandler.changed)  
                    {
                        // Adjust time file
                    	if (model.getLayer() != null)
                        {
                            pickHandler.pick(model.getLayer(), false);
                            pickHandler.clear();
                            model.apply();
                        }
                        
                        // Apply file adjustment
                        refreshModelView(false, true);
                        applyVelocity();
                    }
                    
                }catch(Exception e) { ExceptionMonitor.add(e); }
            }
            
            if (sender == minLimitWidget)
            {
                modelPanel.getCanvas().getStyle().setXRange(minLimitWidget.minimum(), minLimitWidget.maximum(), minLimitWidget.increment());
                modelPanel.getCanvas().redraw();
            }
            else if (sender == maxLimitWidget)
            {
                modelPanel.getCanvas().getStyle().setYRange(maxLimitWidget.minimum(), maxLimitWidget.maximum(), maxLimitWidget.increment());
                modelPanel.getCanvas().redraw();
            }   
            else if (sender == offsetWidget)
            {
                ensembleView.setOffsetRange(offsetWidget.minimum(), offsetWidget.maximum(), offsetWidget.increment());
            }
            else if (sender== sequenceWorker)
            {
                if(sequenceWorker.status.done)
                {
                    refreshTraces(false);
                }
            }   
            
            else if (sender== keyHandler)
            {
                if(keyHandler.keyCode == KeyEvent.VK_R)
                {	
                    model.moveTo(keyHandler.x, keyHandler.y);  
                    sourceEnsemble.clearTraces(true);
                    refreshTraces(true);
                    refreshCanvas();
                    canvasPanel.getCanvas().repaint();
                }
            }     
            
            // Change in center or sampling
            else if(sender == zoomHandler )
            {
                updatePick();
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }
    public void updatePick()
    {
        try
        {
            pickX= zoomHandler.clickX;
            pickY= zoomHandler.clickY;

            if(gatherCheckBox.isSelected())
            {
                SparseCmpGatherManager gatherManager= RefractionContext.getInstance().getGatherManager();
                gatherManager.selectNearestCMP(zoomHandler.clickX, zoomHandler.clickY, sourceEnsemble);
                pickX= gatherManager.cmpX;
                pickY= gatherManager.cmpY;
                
                RefractionContext.getInstance().loadEnsemble(sourceEnsemble, true, true);
                RefractionContext.getInstance().refreshEnsemble(sourceEnsemble);
            }
            else
            {
                if (RefractionContext.getInstance().is3D())
                {
                    Grid3D_Conversion grid = RefractionContext.getInstance().grid3D();
                    grid.setWorldLocation(zoomHandler.clickX, zoomHandler.clickY);

                    int sampleCount = sampleCountCombo.getSelectedIndex();                   
                    sourceEnsemble.clearTraces(false);

                    RefractionContext.getInstance().ensemble_Bin3D(sourceEnsemble, grid.inline, grid.crossline, sampleCount, true);
                }
                else
                {
                    LinearTransform transform = RefractionContext.getInstance().getTransform();
                    int tracePosition = transform.indexOf(zoomHandler.clickX, zoomHandler.clickY);
                    int sampleCount = sampleCountCombo.getSelectedIndex();
                    pickX = transform.xOf(tracePosition);
                    pickY = transform.yOf(tracePosition);

                    sourceEnsemble.clearTraces(false);
                    RefractionContext.getInstance().ensemble_Bin2D(sourceEnsemble, tracePosition, sampleCount, true);
                }
            }
            
            // Interpolate the value at the pick location from the receiver and shot tables
            ModelState model= RefractionContext.getInstance().getModel();
            double zDepth= RefractionContext.getInstance().units_feet() ? 50.0 : 50.0;
            pickVelocity= estimateVelocity(pickX, pickY);
            
            model.setPick(pickX, pickY, pickVelocity, zDepth);
            if (model.getLayer() != null)
            {
            	model.getLayer().shiftEnabled = velocitySlider.isCheckSelected();
            	model.getLayer().shiftValue = velocitySlider.getDoubleValue();
            } 
            
            refreshTraces(true);

            PlotCanvas canvas = canvasPanel.getCanvas(); 
            canvas.reset();
            canvas.repaint();

        }catch(Exception e){ ExceptionMonitor.add(e);}
    }
    
    /**
     * Inverse distance weighted average over the enabled rows of the
     * receiver and shot tables.
     */
    protected double estimateVelocity(double x, double y)
    {
    	double numerator= 0.0;
        double denominator= 1e-50;
        try
		{

	        for(int tableIndex= 1; tableIndex <= 2; tableIndex++)
	        {
	        	Table_Abstract table= RefractionContext.getInstance().receiverTable();
		        if (tableIndex == 2) { table= RefractionContext.getInstance().shotTable(); }
		        int xIndex= table.column_indexOfColumn(strings[5]);
		        int yIndex= table.column_indexOfColumn(strings[7]);
		        int timeIndex= table.column_indexOfColumn(strings[3]);
		        int boolIndex= table.column_indexOfColumn(strings[8]);
		        for(int i= 0; i < table.row_count(); i++)
	            {
		            if(table.getBool(i, boolIndex)) continue;
		            
		            double largeX = x - table.getDouble(i, xIndex);
	                double largeY = y - table.getDouble(i, yIndex);
	                double largeM = largeX * largeX + largeY * largeY;
	
	                double v = table.getDouble(i, timeIndex);                
	
	                double b = 1.0 / (1.0 + largeM * largeM);
	
	                numerator += b * v;
	                denominator += b;
	            }
	        }

		}catch (Exception e) { ExceptionMonitor.add(e); return 0.; }
        return numerator / denominator;
    }
}
