/*
 * Shows shots, receivers, bins or sparse CMP gathers on a pannable map and turns mouse work on
 * that map into selection callbacks. The constructor and setPickPlane both run
 * reloadStringOptions, then redraw, then updateHandlers. redraw rebuilds the canvas layers from
 * database queries made in createPaintable, and it keeps the shot and receiver layers that the
 * event handlers later read. updateHandlers installs mouse handlers chosen by the mode combo index
 * and the pick plane. Those handlers report back through handleGenericObjectListener, which passes
 * results to weakly held PickingListeners or broadcasts them through Messenger.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.PaintableEntry;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.OverlayPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PolygonPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.SparseCmpPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BinSelectHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointEditHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonEditHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TraceSelectHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class PickingWidget3 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener {
	
	/**
	 * Filled once by the static initializer below. Elements are used by index throughout the class
	 * as check box and button texts, mode combo entries, table and column names, and String.format
	 * patterns.
	 */
	private final static String[] labels;

	//Decode the string table.
	static {
		// Room for 44 entries; the class reads indexes up to 43.
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		// Length of the first chunk. Each later chunk length is read from the character that
		// follows the previous chunk.
		char chunkLength = '\u0011';
		int pos = -1;
		outer: while (true) {
			int key = 39;
			pos++;
			String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					// Each character is XORed with the pass key combined with a mask that cycles
					// every seven positions, so characters 0 and 7 of a chunk get the same mask.
					switch (i % 7) {
						case 0:
							mask = 78;
							break;
						case 1:
							mask = 12;
							break;
						case 2:
							mask = 18;
							break;
						case 3:
							mask = 24;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 66;
							break;
						default:
							mask = 101;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				// stage is -1 while the first source is read and 0 while the second is read;
				// finishing the second source leaves the loop.
				if (stage == 0) {
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
					}
					else {
						break outer;
					}
				}
				else {
					decoded[count++] = value;
					if ((pos += chunkLength) < encodedLength) {
						chunkLength = encoded.charAt(pos);
						continue outer;
					}
					// The first source is used up, so the loop switches to a second source with
					// chunk length 8 and, below, key 127.
					encoded = "";
					encodedLength = "".length();
					chunkLength = '\b';
					pos = -1;
				}
				key = 127;
				pos++;
				chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
				stage = 0;
			}
		}
		labels = decoded;
	}

	public static interface PickingListener {
		public void onEnsembleChanged(Ensemble ens);
		public void onBinSelected(int id);
		public void onBinSelected(int bx,int by);
		public void onShotSelected(int id);
		public void onShotTraceSelected(int id,int trace);
		public void onPointAdded(double worldX,double worldY);
		public void onPointRemoved(double worldX, double worldY);
		public void onReceiverSelected(int id);
		public void onPolygonPointAdded(double worldX,double worldY);
		public void onPolygonPointRemoved(double worldX,double worldY);
	}

	//MEMBERS===================================================================================================
	protected JButton refreshButton=null;
	protected JButton reloadButton=null;
	protected JButton applyButton=null;
	
	protected MapPanel view=null;
	protected JCheckBox rangeCheck=new JCheckBox(labels[32]);
	protected JComboBox<String> modeCombo = new JComboBox<String>();


	/**
	 * References are weak, so this widget does not keep listeners alive. Cleared references are
	 * skipped at dispatch but stay in the list.
	 */
	protected ArrayList<WeakReference<PickingListener>> listeners=new ArrayList<WeakReference<PickingListener>>();

	protected ComboStringListWrapper stringCombo=new ComboStringListWrapper(labels[7]);
	protected ArrayList<String> stringOptions=null;
	/**
	 * Until setPickPlane is called, the mode combo still holds the two entries added by the
	 * constructor.
	 */
	protected PickPlaneEnum pickPlane=PickPlaneEnum.Shot;
	protected JCheckBox overlayCheck = new JCheckBox(labels[23]);
	protected JCheckBox extraCheck = new JCheckBox(labels[16]);
	protected JCheckBox offsetCheck=new JCheckBox(labels[5]);
	protected JCheckBox autoCheck=new JCheckBox(labels[10]);
	/**
	 * One instance is reused: a sparse selection fills it in place, passes it to onEnsembleChanged
	 * and also returns it from getEnsemble.
	 */
	protected Ensemble selectedEnsemble = new Ensemble();
	/**
	 * Starts true and only setPickPlane sets it false, so mode-combo events install no handlers
	 * before the first setPickPlane call.
	 */
	protected boolean updating=true;
	
	/**
	 * Reassigned on every redraw. It stays null when the current plane draws no such layer, and
	 * selection handling calls idAt on it.
	 */
	protected PointPaintable shotPaintable=null;
	protected PointPaintable receiverPaintable=null;
	/**
	 * Gates the basemap polygon, the grey companion layer and every bin and sparse selection
	 * below.
	 */
	protected boolean hasBasemap=false;
	protected BinSelectHandler binEventHandler=null;
	protected TraceSelectHandler traceEventHandler=null;
	protected PolygonEditHandler polygonEventHandler = null;
	protected PointEditHandler pointEventHandler=null;
	protected PickEventHandler pickEventHandler=null;
	protected OverlayPaintable overlayPaintable=new OverlayPaintable();
	/**
	 * Added to the canvas at the start of each redraw with their own ids, and kept until
	 * clearPendingPoints is called.
	 */
	protected java.util.ArrayList<PaintableEntry> pendingPoints=new java.util.ArrayList<PaintableEntry>();
	
	
	//METHODS===================================================================================================
	public PickingWidget3(PickingListener listener) {
		super(Direction.Vertical,0,null);
		try {
			this.listeners.add(new WeakReference<PickingWidget3.PickingListener>(listener));
			
			LinearLayoutWidget layout = LinearLayoutWidget.horz(0,null);
			
			layout.addComponent(overlayCheck,0);
			layout.addComponent(extraCheck,0);
			layout.addComponent(autoCheck,0);
			layout.addComponent(offsetCheck,10);
			autoCheck.setSelected(true);
			autoCheck.addActionListener(this);
			overlayCheck.setSelected(true);
			overlayCheck.addActionListener(this);
			extraCheck.setSelected(true);
			extraCheck.addActionListener(this);
			offsetCheck.setSelected(true);
			offsetCheck.addActionListener(this);
			
			// Row 0 holds refresh plus the check boxes, row 1 reload plus the column combo, and
			// row 2 apply plus the mode combo.
			GridLayoutWidget grid = this.createGridLayoutWidget(0, 0);
			int row=0;
			
			refreshButton=grid.createButton(labels[29],this,row,0);
			grid.addComponent(layout,row,1,0,0);
			row++;
			
			reloadButton=grid.createButton(labels[17],this,row,0);
			grid.addComponent(this.stringCombo,row,1,0,10,1,2);
			row++;
			this.stringCombo.listener().addListener(this);
			
			applyButton=grid.createButton(labels[35],this,row,0);
			grid.addComponent(this.modeCombo,row,1,0,10,1,2);
			row++;
			// updateHandlers reads index 0 as picking and index 1 as polygon editing.
			modeCombo.addItem(labels[30]);
			modeCombo.addItem(labels[3]);
			modeCombo.setSelectedIndex(0);
			modeCombo.addItemListener(this);
			
			view = new MapPanel(true);
			view.setAxesVisible(false,false);
			view.setPannable(true,true);
			
			rangeCheck.setSelected(false);
			rangeCheck.addActionListener(this);
			this.addComponent(rangeCheck,0);
			Tools_FontChanger.changeSizeOfFont(this, -2, null,true);
			
			this.addComponent(view,10);
			
			// Options are loaded first because redraw reads stringOptions to choose the colouring
			// column.
			reloadStringOptions();
			
			redraw(true);

			updateHandlers();

			Messenger.singleton().addListener(this);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void clearPendingPoints() {
		this.pendingPoints.clear();
	}
	
	/**
	 * A null paintable is ignored. The entry is only drawn from the next redraw onward.
	 */
	public void addPendingPoint(Paintable p,int id) {
		try {
			if(p==null)return;
			PaintableEntry pp=new PaintableEntry();
			pp.paintable=p;
			pp.id=id;

			this.pendingPoints.add(pp);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Valid once the constructor's updateHandlers call has created binEventHandler. The value is
	 * the index from the last bin event.
	 */
	public int getBinIndexX() {
		return this.binEventHandler.indexX;
	}
	
	public int getBinIndexY() {
		return this.binEventHandler.indexY;
	}
	
	public double getWorldX() {
		return this.binEventHandler.worldX;
	}
	
	public double getWorldY() {
		return this.binEventHandler.worldY;
	}
	
	/**
	 * Replaces the mode list, then runs the same reload, redraw and handler sequence as the
	 * constructor.
	 */
	public void setPickPlane(PickPlaneEnum plane) {
		try {
			this.pickPlane=plane;
			
			//Populate the mouse modes.
			this.updating=true;
			int index=this.modeCombo.getSelectedIndex();
			this.modeCombo.removeAllItems();
			// Shot gets three entries and Receiver three. Bin and Sparse get two, and Offset gets
			// only labels[40]. Index 2 means point editing in updateHandlers, so it can only be
			// reached on Shot and Receiver.
			if(this.pickPlane==PickPlaneEnum.Shot)this.modeCombo.addItem(labels[31]);
			if(this.pickPlane==PickPlaneEnum.Receiver)this.modeCombo.addItem(labels[34]);
			if(this.pickPlane==PickPlaneEnum.Bin)this.modeCombo.addItem(labels[43]);
			if(this.pickPlane==PickPlaneEnum.Sparse)this.modeCombo.addItem(labels[20]);
			if(this.pickPlane==PickPlaneEnum.Shot)this.extraCheck.setText(labels[18]);
			if(this.pickPlane==PickPlaneEnum.Receiver)this.extraCheck.setText(labels[4]);
			// The extra layer toggle matters only for Shot and Receiver, yet it stays visible for
			// Sparse and Offset.
			this.extraCheck.setVisible(this.pickPlane!=PickPlaneEnum.Bin);
			this.modeCombo.addItem(labels[40]);
			if (this.pickPlane == PickPlaneEnum.Shot)this.modeCombo.addItem(labels[1]);
			if (this.pickPlane == PickPlaneEnum.Receiver)this.modeCombo.addItem(labels[0]);
			// Keeps the old index when it still exists. For example, index 2 on Shot becomes index
			// 1 after switching to Bin, which has two entries.
			this.modeCombo.setSelectedIndex(Math.min(index, this.modeCombo.getItemCount() - 1));
			this.updating=false;
			
			//Get the correct string options
			reloadStringOptions();
			
			//Redraw the widget.
			this.redraw(true);
			
			//Update the handlers
			this.updateHandlers();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setHighlighted(boolean h) {
		try {
			overlayPaintable.highlighted=h;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public MapPanel getView() {
		return view;
	}
	
	public void setPickHandler(PickEventHandler h) {
		try {
			this.pickEventHandler=h;
			this.updateHandlers();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setEnsemble(Ensemble ens) {
		try {
			// While a valid point edit has added a point, new ensembles are ignored. The overlay
			// therefore keeps the ensemble the point editor was loaded from.
			if(this.pointEventHandler!=null && this.pointEventHandler.valid && this.pointEventHandler.added)return;
			
			this.overlayPaintable.ensemble=ens;
			this.view.repaint();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleMessenger(Messenger.Message m, Object src, Object data) {
		try {
			// Only the six geometry and project messages trigger a rebuild, because the layers
			// come from those tables; every other message is ignored.
			boolean redraw=true;
			if(m==Messenger.Message.ProjectPolygonModified)redraw=true;
			else if(m==Messenger.Message.ProjectVersionChanged)redraw=true;
			else if(m==Messenger.Message.ReceiverGeometryChanged)redraw=true;
			else if(m==Messenger.Message.ShotGeometryChanged)redraw=true;
			else if(m==Messenger.Message.ShotKilled)redraw=true;
			else if(m==Messenger.Message.ReceiverKilled)redraw=true;
			else redraw=false;
			
			if(redraw)this.redraw(false);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	

	/**
	 * Failures here are dropped without reaching ExceptionMonitor.
	 */
	public void clearView() {
		try {
			getView().getCanvas().clear();
		}
		catch(Exception ex) {
		}
	}
	public void repaintView() {
		try {
			getView().getCanvas().redraw();
		}
		catch(Exception ex) {
		}
	}
	
	public void addPickingListener(PickingListener listener) {
		try {
			if(listener!=null)this.listeners.add(new WeakReference<PickingWidget3.PickingListener>(listener));
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Returns null on failure, and callers then fail inside their own try blocks.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionContext.getInstance().getDatabase();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	/**
	 * Builds one point layer by querying the table named planeName, with the row count capped by
	 * Pecos.QUERY_ROW_LIMIT. With a split column, points are squares coloured by that column's
	 * value. Without one, they are light grey plus signs. Any failure returns null.
	 */
	protected PointPaintable createPaintable(String planeName,String xColumn,String yColumn,String splitValue) {
		try {
			PointPaintable p=new PointPaintable();
			
			String selectString=planeName+labels[12];
			p.reset();
			p.autoFilter=false;
			
			RefractionContext con = RefractionContext.getInstance();
			boolean supportsSplits=false;
			// Only the two plane names checked here can support splits. For any other name
			// supportsSplits stays false, and autoFilter is then off.
			if(planeName.equalsIgnoreCase(labels[22]))supportsSplits=con.shotTable().column_exists(labels[37]);
			if(planeName.equalsIgnoreCase(labels[42]))supportsSplits=con.receiverTable().column_exists(labels[37]);
			if(splitValue!=null) {
				// Auto-filtering needs both the labels[37] column in the table and the auto check
				// box ticked.
				p.autoFilter=(supportsSplits)&&this.autoCheck.isSelected();
				String select="";
				if(p.autoFilter) {
					// Arguments fill the pattern's placeholders in order, so reordering them
					// changes the query.
					select=String.format(labels[28],labels[19],labels[14],labels[37],labels[27],xColumn,yColumn,splitValue,selectString,planeName);
				}
				else select=String.format(labels[21],labels[24],labels[38],xColumn,yColumn,splitValue,selectString,planeName);
				Table_Abstract t=this.getDatabase().queryTable(planeName,select, Pecos.QUERY_ROW_LIMIT);
				p.setTable(t);
				p.setValueColumn(splitValue);
				p.useColorScale=true;
				p.symbol=Java2D_PointSymbol.FilledSquare;
				p.colorByOffset=this.offsetCheck.isSelected();
				p.setXColumn(xColumn);
				p.setYColumn(yColumn);
			}
			else {
				String select=String.format(labels[15],xColumn,yColumn,selectString,planeName);
				Table_Abstract t=this.getDatabase().queryTable(planeName,select, Pecos.QUERY_ROW_LIMIT);
				p.setTable(t);
				p.useColorScale=false;
				p.color=Color.LIGHT_GRAY;
				p.symbol=Java2D_PointSymbol.Plus;
				p.colorByOffset=false;
				p.setXColumn(xColumn);
				p.setYColumn(yColumn);
			}
			return p;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	public void setMarkerPosition(int id,int vid) {
		try {
			this.overlayPaintable.markerVid=vid;
			this.overlayPaintable.markerId=id;
			this.view.repaint();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void onStringSelected() {
		try {
			//Required components
			if(this.stringOptions==null)return;
			//Interpret the change
			boolean needsRedraw=false;
			{
				// Only the matching selections, two exact names and two prefixes, cause a rebuild;
				// any other selection leaves the map unchanged.
				String item=this.stringCombo.getSelectedString();
				if(item.equalsIgnoreCase(labels[8]))needsRedraw=true;
				else if(item.equalsIgnoreCase(labels[26]))needsRedraw=true;
				else if(item.startsWith(labels[33]))needsRedraw=true;
				else if(item.startsWith(labels[6]))needsRedraw=true;
			}
			
			//Push the changes.
			if(needsRedraw)this.redraw(false);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void setPickPlaneVisible(boolean vis){
		try{
			overlayPaintable.pickPlaneVisible=vis;
		}
		catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	public void redraw(boolean showAll) {
		try {
			//Clear the marker.
			this.overlayPaintable.markerVid=-9999;
			this.overlayPaintable.markerId=-9999;
			
			//Clear the view.
			if(!showAll)this.getView().getCanvas().clear();
			
			//Reset the canvas and the paintables
			PlotCanvas canvas=this.view.getCanvas();
			// Layers are added in this order: pending points, basemap polygon, point layers for
			// the plane, and the overlay last.
			canvas.clear();
			
			//Add pending paintables.
			for(PaintableEntry e:this.pendingPoints) {
				canvas.addPaintable(e.paintable, e.id);
			}
			
			//Choose the X, Y and Z fields.
			String xColumn=labels[13];
			String yColumn=labels[2];
			String splitValue=labels[11];
			if(this.stringOptions!=null)splitValue=this.stringCombo.getSelectedString();
	
			//Populate the overlay paintable
			this.overlayPaintable.xField=xColumn;
			this.overlayPaintable.yField=yColumn;
			// Both columns are the fixed values above, so this result is the same on every call.
			this.hasBasemap=this.overlayPaintable.xField.equalsIgnoreCase(labels[9]) && this.overlayPaintable.yField.equalsIgnoreCase(labels[39]);
			
			//Add the basemap polygon
			if(this.hasBasemap) {
				PolygonPaintable p=RefractionContext.getInstance().basemapPaintable();
				// Each layer added here uses the id -9999, while pending points keep their own
				// ids.
				if(p.isEnabled())canvas.addPaintable(p, -9999);
			}

			//Handle sparse-cmp.
			shotPaintable=null;
			receiverPaintable=null;
			// Sparse draws uncoloured shots and receivers, plus CMP gathers when the manager holds
			// any.
			if(this.pickPlane==PickPlaneEnum.Sparse) {
				shotPaintable = this.createPaintable(labels[22],xColumn,yColumn,null);
				canvas.addPaintable(shotPaintable, -9999);
				
				receiverPaintable = this.createPaintable(labels[42],xColumn,yColumn,null);
				canvas.addPaintable(receiverPaintable, -9999);
				
				SparseCmpGatherManager sm=RefractionContext.getInstance().getGatherManager();
				if(sm.size()>0) {
					SparseCmpPaintable sparsePaintable=new SparseCmpPaintable(sm);
					canvas.addPaintable(sparsePaintable,-9999);
				}
			}
			
			//Handle bin grid
			if(this.pickPlane==PickPlaneEnum.Bin) {
				// Bin and Offset colour both shots and receivers by the split column.
				shotPaintable = this.createPaintable(labels[22],xColumn,yColumn,splitValue);
				canvas.addPaintable(shotPaintable, -9999);
				receiverPaintable = this.createPaintable(labels[42],xColumn,yColumn,splitValue);
				canvas.addPaintable(receiverPaintable, -9999);
			}
			
			//Handle shots
			if(this.pickPlane==PickPlaneEnum.Shot) {
				// On a basemap with the extra box ticked, the other point type is added in grey
				// before the coloured main layer.
				if(this.hasBasemap && this.extraCheck.isSelected()) {
					receiverPaintable = this.createPaintable(labels[42],xColumn,yColumn,null);
					canvas.addPaintable(receiverPaintable, -9999);
				}
				shotPaintable = this.createPaintable(labels[22],xColumn,yColumn,splitValue);
				canvas.addPaintable(shotPaintable, -9999);
			}
			
			//Handle receivers
			if(this.pickPlane==PickPlaneEnum.Receiver) {
				if(this.hasBasemap && this.extraCheck.isSelected()) {
					shotPaintable = this.createPaintable(labels[22],xColumn,yColumn,null);
					canvas.addPaintable(shotPaintable, -9999);
				}
				receiverPaintable = this.createPaintable(labels[42],xColumn,yColumn,splitValue);
				canvas.addPaintable(receiverPaintable, -9999);
			}
			
			//Handle offsets
			if(this.pickPlane==PickPlaneEnum.Offset) {
				shotPaintable = this.createPaintable(labels[22],xColumn,yColumn,splitValue);
				canvas.addPaintable(shotPaintable, -9999);
				receiverPaintable=this.createPaintable(labels[42],xColumn,yColumn,splitValue);
				canvas.addPaintable(receiverPaintable, -9999);
			}
			
			//Add/reset the overlay
			this.overlayPaintable.pickPlane=this.pickPlane;
			canvas.addPaintable(this.overlayPaintable,-9999);
			
			//Set the style
			if(this.hasBasemap) {
				canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
			}
			else {
				canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Normal);
			}
			
			//Set the canvas properties
			this.view.setXColumn(xColumn);
			this.view.setYColumn(yColumn);
			this.view.setValueColumn(splitValue);
			
			//Draw
			canvas.redraw();
			
			//Update handlers
			this.updateHandlers();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
		// Kept in a separate try so the display is still refreshed when the rebuild above fails
		// partway.
		try {
			//Update the display
			getView().getCanvas().redraw();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}
	
	protected void updateHandlers() {
		try {
			PlotCanvas canvas=view.getCanvas();
			
			//Clear any lingering event handling
			canvas.clearEventHandlers();
			canvas.reset();

			//Add the pick signaler
			if(pickEventHandler!=null)canvas.addEventHandler(pickEventHandler);
			
			//Point Handler
			if(this.pointEventHandler==null) {
				// Handler objects are created once and reused, so each registers this widget as a
				// listener only once.
				this.pointEventHandler=new PointEditHandler();
				this.pointEventHandler.addListener(this);
			}
			
			//Create a trace selector
			if(this.traceEventHandler==null) {
				this.traceEventHandler=new TraceSelectHandler(canvas);
				this.traceEventHandler.addListener(this);
			}
			
			// Range mode is read again on every call, which is why the range check box only calls
			// updateHandlers.
			this.traceEventHandler.rangeMode=this.rangeCheck.isSelected();
			
			//Add the bin-grid selector
			if(this.binEventHandler==null) {
				this.binEventHandler=new BinSelectHandler(1);
				this.binEventHandler.addListener(this);
			}
			
			//Point editing mode
			if(this.modeCombo.getSelectedIndex()==2) {
				// valid is cleared first, so only a successful load for Shot or Receiver installs
				// the handler. Other planes print labels[36] to standard error instead.
				this.pointEventHandler.valid=false;
				
				if(pickPlane==PickPlaneEnum.Shot)pointEventHandler.load(overlayPaintable.ensemble,labels[41]);
				if(pickPlane==PickPlaneEnum.Receiver)pointEventHandler.load(overlayPaintable.ensemble,labels[25]);
				if(this.pointEventHandler.valid) {
					canvas.addEventHandler(pointEventHandler);
				}
				else {
					System.err.println(labels[36]);
				}
			}
			
			//Picking mode
			else if(this.modeCombo.getSelectedIndex()==0) {
				// Offset installs no picking handler. Shot and Receiver point the trace handler at
				// the layer that redraw built.
				if(pickPlane==PickPlaneEnum.Bin || pickPlane==PickPlaneEnum.Sparse) {
					canvas.addEventHandler(binEventHandler);
				}
				else if(this.pickPlane==PickPlaneEnum.Receiver) {
					canvas.addEventHandler(traceEventHandler);
					traceEventHandler.paintable=this.receiverPaintable;
				}
				else if(this.pickPlane==PickPlaneEnum.Shot) {
					canvas.addEventHandler(traceEventHandler);
					traceEventHandler.paintable=this.shotPaintable;
				}
			}
			//Add the polygon painttool.
			else if (this.modeCombo.getSelectedIndex() == 1) {
				// Created on first use and marked active once; later calls only add it to the
				// canvas again.
				if (this.polygonEventHandler == null) {
					this.polygonEventHandler = new PolygonEditHandler();
					this.polygonEventHandler.addListener(this);
					this.polygonEventHandler.active = true;
				}
				canvas.addEventHandler(this.polygonEventHandler);
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void reloadStringOptions() {
		try {
			// Cleared first, so a failed query leaves it null and redraw falls back to labels[11]
			// for colouring.
			this.stringOptions=null;
			if(pickPlane==PickPlaneEnum.Shot) {
				stringOptions = this.getDatabase().getColumnNames(labels[22]);
			}
			if(pickPlane==PickPlaneEnum.Receiver) {
				stringOptions=this.getDatabase().getColumnNames(labels[42]);
			}
			if(pickPlane==PickPlaneEnum.Bin) {
				// Bin, Sparse and Offset offer only the columns shared by both tables.
				this.stringOptions=this.getDatabase().intersectColumns(labels[42],labels[22]);
			}
			if(pickPlane==PickPlaneEnum.Sparse) {
				this.stringOptions=this.getDatabase().intersectColumns(labels[42],labels[22]);
			}
			if(pickPlane==PickPlaneEnum.Offset) {
				this.stringOptions=this.getDatabase().intersectColumns(labels[42],labels[22]);
			}
			this.stringCombo.removeAllItems();
			// The combo is disabled when no options were loaded, for example after a failed query.
			this.stringCombo.setEnabled(stringOptions!=null);
			if(this.stringOptions!=null)this.stringCombo.setStringArray(this.stringOptions);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public Ensemble getEnsemble() {return this.selectedEnsemble;}

	
	//EVENT METHODS
	//=========================================================================================
	protected JComponent createBodyPanel() {
		try {
			LinearLayoutWidget panel=new LinearLayoutWidget(Direction.Vertical,0,null);
			
			return panel;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if(e.getSource()!=this.modeCombo)return;
			// Ignored while setPickPlane is rebuilding the combo, and before the first
			// setPickPlane call.
			if(!this.updating)this.updateHandlers();
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			boolean redraw=false;
			RefractionContext con = RefractionContext.getInstance();
			// The extra, offset and auto boxes change createPaintable's inputs, so they need a
			// full rebuild. The overlay box only changes a flag and repaints.
			if(e.getSource()==this.extraCheck)redraw=true;
			else if(e.getSource()==this.offsetCheck)redraw=true;
			else if(e.getSource()==this.autoCheck)redraw=true;
			else if(e.getSource()==this.rangeCheck) {
				this.updateHandlers();
				return;
			}
			else if(e.getSource()==this.overlayCheck) {
				this.overlayPaintable.overlayVisible=this.overlayCheck.isSelected();
				this.view.repaint();
				return;
			}
			else if(e.getSource()==this.reloadButton) {this.reloadStringOptions();return;}
			else if(e.getSource()==this.refreshButton) {this.redraw(false);return;}
			else if(this.applyButton==e.getSource()) {con.basemapPaintable().apply();con.save();Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);return;}
			else redraw=false;
			
			if(redraw)this.redraw(false);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void handleGenericObjectListener(Object src, Object data) {
		try {
			// A column selection redraws directly, without the name filter in onStringSelected.
			if(src==this.stringCombo) {
				this.redraw(false);
				return;
			}
			
			RefractionContext con = RefractionContext.getInstance();
			if(src==this.pointEventHandler) {
				// An added point goes to onPointAdded on the Shot plane and to onPolygonPointAdded
				// on the Receiver plane. Other planes get no callback.
				if(this.pointEventHandler.added) {
					for(WeakReference<PickingListener> l:this.listeners) {
						PickingListener ll=l.get();
						if(ll==null)continue;
						if(this.pickPlane==PickPlaneEnum.Shot)ll.onPointAdded(this.pointEventHandler.worldX,this.pointEventHandler.worldY);
						if(this.pickPlane==PickPlaneEnum.Receiver)ll.onPolygonPointAdded(this.pointEventHandler.worldX, this.pointEventHandler.worldY);
					}
					return;
				}
				if(this.pointEventHandler.removed) {
					// Setting index 0 first can fire itemStateChanged, which switches back to the
					// picking handler before listeners hear of the removal.
					this.modeCombo.setSelectedIndex(0);
					for(WeakReference<PickingListener> l:this.listeners) {
						PickingListener ll=l.get();
						if(ll==null)continue;
						if(this.pickPlane==PickPlaneEnum.Receiver)ll.onPolygonPointRemoved(this.pointEventHandler.worldX, this.pointEventHandler.worldY);
						if(this.pickPlane==PickPlaneEnum.Shot)ll.onPointRemoved(this.pointEventHandler.worldX, this.pointEventHandler.worldY);
					}
				}
				return;
			}
			else if (src == this.polygonEventHandler) {
				// Only a finished, non-dragging edit with at least three vertices replaces the
				// basemap polygon. For example, four clicked points give x and y arrays of length
				// 4.
				if(this.polygonEventHandler.dragging) {
					return;
				}
				if(!this.polygonEventHandler.finished)return;
				int num=this.polygonEventHandler.pointCount();
				if (this.polygonEventHandler.pointCount() < 3) return;
				PolygonPaintable curve = RefractionContext.getInstance().basemapPaintable();
				curve.x=new double[num];
				curve.y=new double[num];
				
				for(int i=0;i<num;i++) {
					curve.x[i]=this.polygonEventHandler.pointX(i);
					curve.y[i]=this.polygonEventHandler.pointY(i);
				}
				
				RefractionContext.getInstance().save();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified,src,null);
				return;
			}
			else if(src==this.traceEventHandler) {
				// On the Receiver plane, only whole-receiver picks (traceIndex below 0) are passed
				// on, and trace-level picks are dropped. A negative id means nothing was hit.
				if(this.pickPlane==PickPlaneEnum.Receiver) {
					int id=traceEventHandler.selectedId;
					if(id<0)return;
					for(WeakReference<PickingListener> l:this.listeners) {
						PickingListener ll=l.get();
						if(ll!=null && traceEventHandler.traceIndex<0)ll.onReceiverSelected(id);
					}
					return;
				}
				if(this.pickPlane==PickPlaneEnum.Shot) {
					int id=traceEventHandler.selectedId;
					if(id<0)return;
					for(WeakReference<PickingListener> l:this.listeners) {
						PickingListener ll=l.get();
						if(ll!=null) {
							// On the Shot plane, a trace index of 0 or more reports the single
							// trace, and otherwise the whole shot.
							if(traceEventHandler.traceIndex>=0)ll.onShotTraceSelected(id, traceEventHandler.traceIndex);
							else ll.onShotSelected(id);
						}
					}
					return;
				}
				
			}
			else if(src==this.binEventHandler) {
				// 2D line geometry maps the clicked world point to a bin index through the
				// transform. The broadcast flag chooses a global Messenger broadcast or the local
				// listeners only.
				if(this.pickPlane==PickPlaneEnum.Bin && this.hasBasemap && con.isLineGeometry()) {
					int id=con.getTransform().indexOf(this.binEventHandler.worldX,this.binEventHandler.worldY);
					if(this.binEventHandler.broadcast) {
						Messenger.broadcastBin2DSelected(this, id);
					}
					else {
						for(WeakReference<PickingListener> l:this.listeners) {
							PickingListener ll=l.get();
							if(ll!=null)ll.onBinSelected(id);
						}
					}
				}
				
				// Picks the CMP nearest the click, then fills headers, loads and refreshes the
				// shared ensemble in that order before listeners are told.
				if(this.pickPlane==PickPlaneEnum.Sparse && this.hasBasemap && con.is3D()) {
					RefractionContext ctx=RefractionContext.getInstance();
					SparseCmpGatherManager sm=RefractionContext.getInstance().getGatherManager();
					sm.selectNearestCMP(binEventHandler.worldX,binEventHandler.worldY,this.selectedEnsemble);
					
					ctx.getDataset().traceTable().fillEnsembleHeaders(this.selectedEnsemble);
					ctx.loadEnsemble(selectedEnsemble, true, true);
					ctx.refreshEnsemble(selectedEnsemble);
					
					for(WeakReference<PickingListener> l:this.listeners) {
						PickingListener ll=l.get();
						if(ll!=null)ll.onEnsembleChanged(selectedEnsemble);
					}
				}
				if(this.pickPlane==PickPlaneEnum.Bin && this.hasBasemap && con.is3D()) {
					// The world location is set first, and the inline and crossline read next come
					// from it.
					con.grid3D().setWorldLocation(this.binEventHandler.worldX, this.binEventHandler.worldY);
					int x=con.grid3D().inline;
					int y=con.grid3D().crossline;
					if(this.binEventHandler.broadcast) {
						Messenger.broadcastBin3DSelected(this, x, y);
					}
					else {
						for(WeakReference<PickingListener> l:listeners) {
							PickingListener ll=l.get();
							if(ll!=null)ll.onBinSelected(x,y);
						}
					}
				}
				if(this.pickPlane==PickPlaneEnum.Shot) {
					// Shot and Receiver look up the point under the bin indexes, and a negative id
					// means no point there.
					int id=this.shotPaintable.idAt(this.binEventHandler.indexX, this.binEventHandler.indexY);
					if(id<0)return;
					if(this.binEventHandler.broadcast) {
						Messenger.broadcastShotSelected(this, id);
					}
					else {
						for(WeakReference<PickingListener> l:this.listeners) {
							PickingListener ll=l.get();
							if(ll!=null)ll.onShotSelected(id);
						}
					}
				}
				if(this.pickPlane==PickPlaneEnum.Receiver) {
					int id=this.receiverPaintable.idAt(this.binEventHandler.indexX, this.binEventHandler.indexY);
					if(id<0)return;
					if(this.binEventHandler.broadcast) {
						Messenger.broadcastReceiverSelected(this, id);
					}
					else {
						for(WeakReference<PickingListener> l:this.listeners) {
							PickingListener ll=l.get();
							if(ll!=null)ll.onReceiverSelected(id);
						}
					}
				}
				return;
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
}
