package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.SmoothingFilter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.UpholeLayer;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartStyle.MapStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ClearPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.ContourPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SelectionRectPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState;
import com.BrasaLin.Windows.Shared.PickerWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main panel for Uphole-based refraction processing.
 *
 * <p>This panel manages the uphole model and provides UI elements for loading,
 * computing, saving, and visualizing near-surface layers in plan view and
 * cross-section views.</p>
 *
 * <p>It includes:
 * <ul>
 *   <li>Map view (plan view)</li>
 *   <li>Cross-section views (right and left)</li>
 *   <li>Layer controls (thickness, smoothing, visibility)</li>
 *   <li>Interactive editing (click, drag, selection)</li>
 *   <li>Input/Output operations (load, import, save)</li>
 * </ul>
 * </p>
 */
public class UpholePanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, PickerWidget.Listener, FrameContent, ChangeListener
{
	// Control elements
    protected JButton loadButton;
    protected JButton exportButton;
    protected JButton saveButton;
    protected JCheckBox firstLayerCheckBox;
    protected JCheckBox secondLayerCheckBox;
    protected JButton computeButton;
    protected JComboBox methodComboBox;
    protected UpholeModel model;
    protected MapPanel mapView;
    protected ClickEventHandler pointHandler;
    protected PointerState rangeHandler;
    protected PointerState areaHandler;
    protected JTextField thicknessField;
    protected MapPanel sectionView;
    protected JTextField maxDepthField;
    protected JTextField spacingField;
    protected JComboBox modeComboBox;
    protected JButton applyButton;
    protected MapPanel rightSectionView;
    protected MapPanel leftSectionView;
    protected ChartPanel profilePanel;
    public SelectionRectPaintable selectionRect;

    /**
     * Initializes panel UI and binds event listeners.
     */
    public UpholePanel()
    {		
        super(JSplitPane.HORIZONTAL_SPLIT);
        loadButton = new JButton(labels[26]);
        exportButton = new JButton(labels[32]);
        saveButton = new JButton(labels[27]);
        firstLayerCheckBox = new JCheckBox(labels[7]);
        secondLayerCheckBox = new JCheckBox(labels[20]);
        computeButton = new JButton(labels[39]);
        methodComboBox = new JComboBox();		
        thicknessField = new JTextField(labels[24]);	
        maxDepthField = new JTextField(labels[33]);	
        spacingField = new JTextField(labels[43]);
        modeComboBox = new JComboBox();
        applyButton = new JButton(labels[14]);
        selectionRect = new SelectionRectPaintable();
        
		try
		{
			model = RefractionContext.getInstance().getUphole();
			pointHandler = new ClickEventHandler(1);
			pointHandler.addListener(this);
			rangeHandler = new PointerState();
			rangeHandler.addListener(this);
			areaHandler = new PointerState();
			areaHandler.addListener(this);
			setLeftComponent(createLeftPane());
			setRightComponent(createTabs());
			
			// Set the thickness from parameters.
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree p = context.getParameters();
			ParameterTree surfaceTree = p.ParameterTree_get(labels[19]);
			double thickness = surfaceTree.double_get(labels[4], 20d);
			String s = Double.toString(thickness);
			thicknessField.setText(s);
			s = thicknessField.getText();
			applyParameters(); // Will take only the thickness.
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

    @Override
    public String getFrameTitle()
    {
        return labels[34];
    }

    @Override
    public String getFrameToolTip()
    {
        return labels[1];
    }

    @Override
    public String getFrameDescription()
    {
        return labels[29];
    }

    @Override
    public boolean isFrameEnabled()
    {
        return true;
    }
	
	/**
	 * Builds and returns the upper part of the left side.
	 *<p> 	
	 * The panel provides the buttons for loading, importing and saving Uphole observations, </p>
	 * <p> the thickness field, the map overlay check boxes, the compute button and the interaction method selector</p>.
	 *
	 * @return a {@link JComponent} representing the control panel.
	 */
	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget 
					mainLayout,
				row;
			
			mainLayout = LinearLayoutWidget.vert(0, null);
			
			mainLayout.addComponent(loadButton,0);
			
			mainLayout.addComponent(exportButton,0);
			
			mainLayout.addComponent(saveButton,0);
			
			saveButton.addActionListener(this);
			
			loadButton.addActionListener(this);
	
			exportButton.addActionListener(this);
			
			mainLayout.addHorzPair(new JLabel(labels[12]), 1, thicknessField, 8);
			
			thicknessField.addActionListener(this);			
			
			mainLayout.addStretch(10);
			
			row = LinearLayoutWidget.horz(0, null);
        	row.addComponent(firstLayerCheckBox, 0);
        	row.addComponent(secondLayerCheckBox, 0);
        	row.addComponent(computeButton, 0);
        	row.addStretch(10);
        	mainLayout.addComponent(row, 0);
        	
        	firstLayerCheckBox.addActionListener(this);
        	secondLayerCheckBox.addActionListener(this);
        	computeButton.addActionListener(this);
        	
        	// Method combo.
        	row = LinearLayoutWidget.horz(0, null);
        	row.addComponent(new JLabel(labels[36]), 0);
        	row.addComponent(methodComboBox, 0);
        	methodComboBox.addItem(labels[8]);
        	methodComboBox.addItem(labels[41]);
        	methodComboBox.addActionListener(this);
        	
        	row.addStretch(10);
        	
        	mainLayout.addComponent(row, 0);
        
			return mainLayout;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected JComponent createMapPanel()
	{
		try
		{
			mapView = new MapPanel(true);
			mapView.setPannable(true, true);
			mapView.setPannable(true, true);
			PlotCanvas canvas = mapView.getCanvas();
			canvas.redraw();
			
			return mapView;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Clears the map and section canvases and attaches the event handlers
	 * that belong to the selected interaction method.
	 */
	protected void refreshModel()
	{
		int runMode = RunMode.getMode();
		
    	try
        {
            PlotCanvas canvas = mapView.getCanvas();
            canvas.clear();
            PlotCanvas sectionCanvas = sectionView.getCanvas();
            sectionCanvas.clear();
            if (model.layers.size() < 1) return;
            switch (methodComboBox.getSelectedIndex())
            {
            	case 0:
        	    	canvas.addEventHandler(pointHandler);
        	    	canvas.addEventHandler(rangeHandler);
        	    	
        	    	sectionCanvas.addEventHandler(pointHandler);
        	    	sectionCanvas.addEventHandler(rangeHandler);
        	    	
        	    	if (runMode == 0) return;
            	default:
        	    	canvas.addEventHandler(areaHandler);
        	    	sectionCanvas.addEventHandler(areaHandler);
					break;
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Renders the plan-view map using the current Uphole model
	 * and optional data overlays such as receiver and shot locations.
	 */
	protected void drawMap()
    {
        try
        {
            PlotCanvas canvas = mapView.getCanvas();
            canvas.reset();
            canvas.clear();
            
            if (firstLayerCheckBox.isSelected())
            {
            	PointPaintable layer = createLayer(labels[13]);
            	canvas.addPaintable(layer, 0);
            }
            
            if (secondLayerCheckBox.isSelected())
            {
            	PointPaintable layer = createLayer(labels[0]);
            	canvas.addPaintable(layer, 0);
            }
            
            canvas.addPaintable(model, 0);
            canvas.addPaintable(selectionRect, 1000);
            
            canvas.getStyle().setMapStyle(MapStyle.Basemap);
            canvas.redraw();
            
            refreshModel();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Creates a {@link PointPaintable} used to display point-based data such as receivers or shots.
	 * This method builds a named overlay layer that can be added to any plot or map canvas via
	 * {@code addPaintable()}. Depending on the given type, the layer shows the receiver or the shot table.
	 */
	protected PointPaintable createLayer(String type)
	{
		try
		{
			PointPaintable layer = new PointPaintable();
			String name = type + labels[5];
			layer.reset();
			layer.legendVisible = false;
			
			RefractionContext context = RefractionContext.getInstance();
			
			if (type.equals(labels[2]))
			{
				layer.setTable(context.receiverTable());
				layer.symbol = Java2D_PointSymbol.Plus;
			}
			
			if (type.equals(labels[9]))
			{
				layer.setTable(context.shotTable());
				layer.symbol = Java2D_PointSymbol.HollowSquare;
			}
			
			layer.showLines = false;
			layer.color = Color.LIGHT_GRAY;
			layer.showLabels = false;
			layer.setLabel(labels[11]);
			layer.setGroup(labels[3]);
			
			return layer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	/**
	 * Creates and arranges the left-side panel of the application.
	 * <p>
	 * The method constructs a vertical {@link JSplitPane} with the control panel on top
	 * and the map view below.
	 */
	protected JComponent createLeftPane()
	{
		try
		{
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
			split.setTopComponent(createControlPanel());
			split.setBottomComponent(createMapPanel());
			
			return split;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected void computeRefraction()
	{
		try
		{
			PlotCanvas canvas = sectionView.getCanvas();
			canvas.reset();
			canvas.clear();
			
			if (model.layers.size() >= 1)
			{
				// Max. depth.
				double maxL = 0; 
				maxL = Tools_Widget.extractDouble(maxDepthField, maxL, 0, 2000);
				double spacing = 100;
				spacing = Tools_Widget.extractDouble(spacingField, spacing, 5, 1000);
				// Mode.
				boolean linear = (modeComboBox.getSelectedIndex() == 0);
				
				SmoothingFilter filter = new SmoothingFilter(model, spacing, linear, maxL);
				canvas.addPaintable(filter, 0);
				canvas.addPaintable(selectionRect, 1000);
			}
			
			canvas.addPaintable(model, 2000);
            canvas.getStyle().setMapStyle(MapStyle.Basemap);
            canvas.redraw();
            
            refreshModel();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the left and right section views, setting up surface and Uphole layers,
	 * styling, titles, and refreshing the map canvases.
	 */
	protected void drawSections()
    {
        try
        {
            PlotCanvas canvas = rightSectionView.getCanvas();
            canvas.reset();
            canvas.clear();
            PlotCanvas canvasLeft = leftSectionView.getCanvas();
            canvasLeft.reset();
            canvasLeft.clear();
            
            if (model.surface == null) return;
            
            canvasLeft.addPaintable(model, 4001);
            canvas.addPaintable(model, 4000);
            canvasLeft.addPaintable(model.surface, 1000);
            canvas.addPaintable(model.surface, 2000);
            
            ClearPaintable cleaner = new ClearPaintable();
            cleaner.horizontal = true;
            cleaner.vertical = true;
            
            canvasLeft.addPaintable(cleaner, 1000);
            canvasLeft.addPaintable(model.surface, 1000);
            cleaner = new ClearPaintable();
            cleaner.horizontal = true;
            cleaner.vertical = true;
            canvas.addPaintable(cleaner, 1000);
            canvas.addPaintable(model.surface, 2000);
            
            canvasLeft.getStyle().setMapStyle(MapStyle.Inverted);
            canvas.getStyle().setMapStyle(MapStyle.Inverted);
            leftSectionView.setTitle(labels[6]);
            leftSectionView.setSubtitle(labels[17]);
            rightSectionView.setTitle(labels[18]);
            rightSectionView.setSubtitle(labels[23]);
            canvasLeft.redraw();
            canvas.redraw();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Builds and returns the component containing the profile plots.
	 *<p>
	 * The panel includes a {@link ChartPanel} with two plots that are filled
	 * from the current selection rectangle.
	 * 
	 * @return the {@link JComponent} containing the profile display.
	 */
	protected JComponent createProfilePane()
	{
		try
		{
			LinearLayoutWidget 
					mainLayout = LinearLayoutWidget.vert(0, null),
					row = LinearLayoutWidget.horz(0, null);
			
			profilePanel = new ChartPanel(2);
			row.addStretch(10);
			mainLayout.addComponent(row, 0);
			mainLayout.addComponent(profilePanel, 10);
			
			return mainLayout;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected JComponent createSectionControls()
	{
		try
		{
			LinearLayoutWidget
					mainLayout = LinearLayoutWidget.vert(0, null),
					row;
			
			sectionView = new MapPanel(false);
			sectionView.setPannable(true, true);
			sectionView.setPannable(true, true);
			PlotCanvas canvas = sectionView.getCanvas();
			canvas.redraw();
			
			row = LinearLayoutWidget.horz(0, null);
			
			modeComboBox.addItem(labels[22]);
			modeComboBox.addItem(labels[28]);
			row.addComponent(modeComboBox, 1);
			row.addComponent(new JLabel(labels[42]), 0);
			row.addComponent(maxDepthField, 1);
			
			modeComboBox.addActionListener(this);
			maxDepthField.addActionListener(this);
			
			row.addComponent(new JLabel(labels[38]), 0);
			row.addComponent(spacingField, 1);
			spacingField.addActionListener(this);
			
			
			row.addComponent(applyButton, 1);
			applyButton.addActionListener(this);
			
			row.addStretch(10);
			
			mainLayout.addComponent(row, 0);
			
			mainLayout.addComponent(sectionView, 10);
			
			return mainLayout;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	protected JComponent createTabs()
	{
		try
		{
			JTabbedPane tabs = new JTabbedPane();
			
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			rightSectionView = new MapPanel(false);
			rightSectionView.setPannable(true, true);
			rightSectionView.setAxesVisible(false, false);
			rightSectionView.setPannable(true, true);
			PlotCanvas canvas = rightSectionView.getCanvas();
			canvas.redraw();
			
			leftSectionView = new MapPanel(false);
			leftSectionView.setPannable(true, true);
			leftSectionView.setAxesVisible(false, false);
			leftSectionView.setPannable(true, true);
			canvas = leftSectionView.getCanvas();
			canvas.redraw();
			
			rightSectionView.setMinimumSize(new Dimension(300, 300));
			leftSectionView.setMinimumSize(new Dimension(300, 300));
			
			split.setLeftComponent(leftSectionView);
			split.setRightComponent(rightSectionView);
			
			tabs.add(labels[31], split);
			tabs.add(labels[30], createSectionControls());
			tabs.add(labels[37], createProfilePane());
			
			return tabs;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
    public void stateChanged(ChangeEvent e) { }
	
	@Override
	public void onPickerAction(PickerWidget sender, String layerID)
	{
	}
	
	@Override
	public void handleMessenger(Messenger.Message cmd, Object source, Object object)
	{
	}
	
	@Override
    public void itemStateChanged(ItemEvent ev)
	{	
	}
	
	protected void updateSelectionLayer()
	{
		try
		{
			profilePanel.clear();
			if (selectionRect.minX < -9999) return;
			selectionRect.dashed = false;
			selectionRect.visible = true;
			selectionRect.lineWidth = 0;
			selectionRect.color = Color.BLACK;
			RefractionContext context = RefractionContext.getInstance();
			if (model.layers.size() < 1) return;			
			
			ContourPaintable contour = new ContourPaintable(labels[21], selectionRect.minX, selectionRect.minY, selectionRect.maxX, selectionRect.maxY, 200);
			contour.setModel(model);
			
			profilePanel.getCanvas(0).addPaintable(contour, 2000);
			profilePanel.getCanvas(1).addPaintable(contour, 2001);
			
			ClearPaintable cleaner = new ClearPaintable();
			cleaner.horizontal = true;
			cleaner.vertical = false;
			
			profilePanel.getCanvas(0).addPaintable(cleaner, 1000);
			profilePanel.getCanvas(1).addPaintable(cleaner, 1000);
			
			profilePanel.setMapStyle(MapStyle.Normal);
			profilePanel.redraw();
			
			PlotCanvas canvas = mapView.getCanvas();
			canvas.redraw();
			
			canvas = sectionView.getCanvas();
			canvas.redraw();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
		
	@Override
	public void handleGenericObjectListener(Object source, Object parameters)
	{
		try
		{	
			if (source == areaHandler)
			{
				if (areaHandler.dragging) return;
				if (model.layers.size() < 1) return;
				
				selectionRect.minX = areaHandler.startX;
				selectionRect.minY = areaHandler.startY;
				selectionRect.maxX = areaHandler.endX;
				selectionRect.maxY = areaHandler.endY;
				updateSelectionLayer();
				return;
			}
						
			if (source == rangeHandler)
			{
				if (model.layers.size() < 1) return;
				
				model.setRange(rangeHandler.startX, rangeHandler.endX);
				rightSectionView.getCanvas().redraw();
				leftSectionView.getCanvas().redraw();
				return;
			}
			
			if (source == pointHandler)
			{
				model.addPoint(pointHandler.worldX, pointHandler.worldY);
				sectionView.getCanvas().redraw();
				mapView.getCanvas().redraw();
				drawSections();
				return;
			}			
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == applyButton || e.getSource() == spacingField || e.getSource() == maxDepthField || e.getSource() == modeComboBox) computeRefraction();
			
			if (e.getSource() == methodComboBox)
			{
	            refreshModel();
			}
			
			if (e.getSource() == thicknessField)
			{
				applyParameters();
				updateSelectionLayer();
			}
			
			if (e.getSource() == computeButton || e.getSource() == secondLayerCheckBox || e.getSource() == firstLayerCheckBox)
			{
				drawMap();
			}
			
			if (e.getSource() == saveButton)
			{
				saveFile();
			}
			
			if (e.getSource() == loadButton)
			{
				openFile();
			}
			
			if (e.getSource() == exportButton)
			{
				importFile();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Opens a file dialog and loads uphole data.
	 * Prompts the user to select a source file, recomputes the layer speeds
	 * and refreshes the map and section views.
	 */
	protected void openFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionContext context = RefractionContext.getInstance();
			context.getUphole().load(fileName);
			computeWeightedSpeeds();
			context.refresh();
			
			applyParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Imports near-surface data from a user-selected file.
	 *<p>
	 * The method opens a file chooser dialog and hands the selected file
	 * to the uphole model of the refraction context. After import, parameters and views are refreshed.
	 */
	protected void importFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionContext context = RefractionContext.getInstance();
			context.getUphole().importFrom(fileName);
			context.refresh();

			applyParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Saves the current near-surface layered model to a file.
	 *<p>
	 * This method prompts the user for a filename, hands it to the uphole model
	 * of the RefractionContext instance, and refreshes all views.
	 */
	protected void saveFile()
	{
		try
		{
			String fileName = Tools_Chooser.getFileName();
			RefractionContext context = RefractionContext.getInstance();
			context.getUphole().save(fileName);
			computeWeightedSpeeds();
			context.refresh();
			
			applyParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Computes a distance-weighted value for each layer point.
	 *<p>
	 * This method reads a value column of the shot and receiver tables,
	 * skips flagged rows, weights each row by its distance to the layer point
	 * and stores the weighted average as the layer's speed.
	 */
	public void computeWeightedSpeeds()
	{
		int		runMode 		= RunMode.getMode();
		
		try
		{
			RefractionContext 	context 	= RefractionContext.getInstance();
			double				wSum, vSum;
			double				weight;
			UpholeModel			uphole 		= context.getUphole();
			
			for (UpholeLayer layer : uphole.layers)
			{
				vSum = 0;
				wSum = 1e-20;
				
				if (runMode != 0) return;

				// First shots, then receivers.
				for (int p = 0; p <= 1; p ++)
				{
					Table_Abstract 	table 		= context.shotTable();
					if (p == 1) table = context.receiverTable();
					
					int				xField		= table.column_indexOfColumn(labels[15]);
					int				yField		= table.column_indexOfColumn(labels[10]);
					int				vField		= table.column_indexOfColumn(labels[25]);
					int				deletedField		= table.column_indexOfColumn(labels[40]);
					
					boolean			deleted;
					double			velocity;
					double			x, y, straight;
					
					for (int r = 0; r < table.row_count(); r ++)
					{
						deleted = table.getBool(r, deletedField);
						
						if (deleted) continue;
						
						x = table.getDouble(r, xField);
						y = table.getDouble(r, yField);
						velocity = table.getDouble(r, vField);
						x -= layer.x;
						y -= layer.y;
						straight = x * x + y * y;
						weight = 1e6 / (1e6 + straight * straight);
						vSum += velocity * weight;
						wSum += weight;
					}
				}
				
				layer.speed = vSum / wSum;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Applies current panel parameters to the underlying UpholeModel.
	 *<p>
	 * This method reads the thickness, regenerates the surface
	 * model, refreshes the map and section visualizations, and stores
	 * the thickness in the parameter tree.
	 */
	protected void applyParameters()
	{
		try
		{
			String text = "";
			text = thicknessField.getText();
			double thickness = 10;
			thickness = Tools_Widget.extractDouble(thicknessField, thickness, 3, 100);
			model.clear();
			model.computeSurface(150, thickness);
			drawMap();
			drawSections();
			// Save.
			RefractionContext context = RefractionContext.getInstance();
			ParameterTree p = context.getParameters();
			p = p.ParameterTree_get(labels[35]);
			p.double_put(labels[16], thickness);
			context.saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	private static String[] labels;
	// Decodes the panel's text labels.
	static
	{
		String[] x = new String[44];
		int i = 0;
		String v = "";
		int vlen = v.length();
		char c = 8;
		int blockend = -1;
		char[] chars;
		int pos, seed;
		loop:
		while (true)
		{
			seed = 'B';
			blockend++;
			String block = v.substring(blockend, Math.min(blockend + c, v.length()));
			int mode = -1;
			while (true)
			{
				chars = block.toCharArray();
				pos = 0;
				while (pos < chars.length)
				{
					switch (pos % 7)
					{
					case 0: chars[pos] = (char)(chars[pos] ^ '/' ^ seed); break;
					case 1: chars[pos] = (char)(chars[pos] ^ '-' ^ seed); break;
					case 2: chars[pos] = (char)(chars[pos] ^ '|' ^ seed); break;
					case 3: chars[pos] = (char)(chars[pos] ^ 's' ^ seed); break;
					case 4: chars[pos] = (char)(chars[pos] ^ 'q' ^ seed); break;
					case 5: chars[pos] = (char)(chars[pos] ^ '\n' ^ seed); break;
					default: chars[pos] = (char)(chars[pos] ^ 0x16 ^ seed); break;
					}
					pos++;
				}
				String s = new String(chars).intern();
				switch (mode)
				{
				case 0:
					x[i++] = s;
					blockend += c;
					if (blockend < vlen) 
					{
						c = v.charAt(blockend);
						break;
					}
					labels = x;
					break loop;
				default:
					x[i++] = s;
					blockend += c;
					if (blockend < vlen) 
					{
						c = v.charAt(blockend);
						continue loop;
					}
					v = "";
					vlen = v.length();
					c = 10;
					blockend = -1;
					break;
				}
				seed = 'x';
				blockend++;
				block = v.substring(blockend, Math.min(blockend + c, v.length()));
				mode = 0;
			}
		}
	}
}
