/*
 * Shows the session's shot and receiver points on a map panel, with a colour grid layer in 3D
 * mode, and reassigns every trace to a bin and a fold cell. The constructor takes working copies
 * of the context's binning grid and velocity model. Pointer clicks and the model button edit those
 * copies and redraw the plot. rebin copies the edits back into the context, walks every trace to
 * write bin numbers and count fold, caches the offset range, writes a fold report file and
 * notifies the callback. When autoRebin is set, a timer runs one rebin on its second tick, and all
 * labels and column names come from the strings table filled by the static initializer.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Math.LinearTransform;
import com.BrasaLin.Math.LinearVelocityModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Panel that shows shots and receivers over the binning grid and rebins the traces.
 */
public class RefractionPanel extends JPanel implements ActionListener, GenericObjectListener.Listener {

	/**
	 * The panel holds implementers only through a weak reference, so it does not keep them alive.
	 */
	public interface Callback {
		// Called when the accept button is pressed.
		void onAccept(RefractionPanel panel);

		// Called after rebinning finished.
		void onFinish(RefractionPanel panel);
	}

	// Page controls.

	protected MapPanel plot = new MapPanel(false);
	/**
	 * Receives the canvas pointer events, and the panel registers itself as their listener in the
	 * constructor.
	 */
	protected PointerState pointerState = new PointerState();
	/**
	 * Backed by the session's shot table, and hidden until shown from the plot.
	 */
	protected PointPaintable shotLayer = new PointPaintable();
	/**
	 * Backed by the session's receiver table, and hidden until shown from the plot.
	 */
	protected PointPaintable receiverLayer = new PointPaintable();

	/**
	 * modelButton and estimateButton exist only in 3D mode and acceptButton only when allowAccept
	 * is set; otherwise they stay null, so actionPerformed's identity checks never match them.
	 */
	protected JButton rebinButton, acceptButton, modelButton, estimateButton;

	protected JProgressBar progressBar = new JProgressBar();

	/**
	 * Also decides whether a rebin from the button broadcasts Rebinned, and whether the callback
	 * is kept after the first rebin.
	 */
	protected boolean allowAccept;
	/**
	 * Read once at construction; it decides whether refreshPlot paints the grid layer.
	 */
	protected boolean hasRefraction;

	/**
	 * Working copy of the grid; edits here leave the session grid untouched until rebin copies its
	 * fields across.
	 */
	protected Grid3D_Conversion binGrid;
	/**
	 * Working copy of the velocity model; rebin installs it in the session only for a linear
	 * model.
	 */
	protected LinearTransform velocityModel;

	protected WeakReference<Callback> listenerRef;

	/**
	 * Fires every 300 ms into actionPerformed; it is started only when autoRebin is set.
	 */
	protected Timer timer = new Timer(300, this);
	/**
	 * Counts timer ticks; the second tick stops the timer and runs the automatic rebin.
	 */
	protected int tickCount = 0;

	/**
	 * Constructor.
	 *
	 * @param callback the listener, or null
	 */
	public RefractionPanel(boolean allowAccept, Callback callback, boolean autoRebin) {
		try {

			if(callback != null)
				this.listenerRef = new WeakReference<>(callback);

			hasRefraction = RefractionContext.getInstance().is3D();
			this.allowAccept = allowAccept;

			plot.setPannable(false, false);

			// Use current binning grid, whatever it is.
			Grid3D_Conversion grid = RefractionContext.getInstance().grid3D();
			// Cloned so that dialog edits stay local until rebin. The same RefractionHelper.apply
			// call follows every change to binGrid.
			binGrid = grid.clone();
			RefractionHelper.apply(binGrid);

			this.velocityModel = RefractionContext.getInstance().getVelocityModel().clone();

			// Buttons.

			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			try {
				if(allowAccept)
					acceptButton = buttonPanel.createButton(strings[10], this, 0);
			} catch (Exception ex) {
				throw ex;
			}

			try {
				// The model and estimate buttons are offered only in 3D mode.
				if(RefractionContext.getInstance().is3D()) {
					modelButton = buttonPanel.createButton(strings[42], this, 0);
					estimateButton = buttonPanel.createButton(strings[21], this, 0);
				}
			} catch (Exception ex) {
				throw ex;
			}

			rebinButton = buttonPanel.createButton(strings[13], this, 0);

			// Progress bar.
			buttonPanel.addComponent(progressBar, 10);

			// Layout.

			JLabel titleLabel = new JLabel(strings[8], SwingConstants.CENTER);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			setLayout(new BorderLayout());
			add(titleLabel, BorderLayout.NORTH);
			add(plot, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);

			// Layer appearance.

			RefractionContext session = RefractionContext.getInstance();

			try {
				shotLayer.setTable(session.shotTable());
				// Both layers start hidden, so only the grid layer shows at first.
				shotLayer.visible = false;
				shotLayer.size = 3;
				shotLayer.color = Color.RED;
				shotLayer.symbol = Java2D_PointSymbol.X;
				shotLayer.setLabel(strings[37]);
				shotLayer.setName(strings[31]);

				receiverLayer.setTable(session.receiverTable());
				receiverLayer.visible = false;
				receiverLayer.size = 3;
				receiverLayer.color = Color.BLUE;
				receiverLayer.symbol = Java2D_PointSymbol.Plus;
				receiverLayer.setLabel(strings[15]);
				receiverLayer.setName(strings[23]);

				// Resets the canvas before attaching the pointer handler, so the panel's listener
				// receives the click events handled in handleGenericObjectListener.
				plot.getCanvas().reset();
				plot.getCanvas().addEventHandler(pointerState);
				pointerState.addListener(this);

				refreshPlot();

				// The automatic rebin runs about 600 ms after construction, on the second 300 ms
				// tick.
				if(autoRebin)
					timer.start();
			} catch (Exception ex) {
				throw ex;
			}

		} catch (Exception ex) {
			// A failure anywhere above is only recorded, so the panel can come out partly built.
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Refreshes the plot image.
	 */
	protected void refreshPlot() {
		try {

			PlotCanvas canvas = plot.getCanvas();

			// Clears the canvas and adds every layer again on each call, so the grid layer is
			// rebuilt from the current binGrid after each edit.
			canvas.clear();

			// The grid layer is painted only in 3D mode.
			if(hasRefraction) {
				FloatGrid layer = new FloatGrid(binGrid);
				layer.usesNullValues = false;
				layer.showColorBar = true;
				canvas.addPaintable(layer, -9999);
			}

			canvas.addPaintable(receiverLayer, -9999);
			canvas.addPaintable(shotLayer, -9999);
			canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);

			canvas.redraw();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Callback for the pointer state.
	 *
	 * @param sender the sender object
	 * @param args the argument object
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
		try {

			// Events from any other sender are ignored.
			if(sender != pointerState)
				return;

			int button = pointerState.index;
			// Converts the pointer angle from radians to degrees; for example π/2 becomes 90.
			double angle = pointerState.angle * 180.0 / Math.PI;

			// A cancelled gesture returns before the repaint.
			if(pointerState.cancelled)
				return;

			plot.getCanvas().repaint();

			// Only a click that is not a drag opens a dialog; a drag just repaints.
			if(!pointerState.dragging) {

				// Checks is3D again on each click rather than using hasRefraction. In 3D mode the
				// grid dialog edits binGrid in place, at the clicked angle and start point.
				if(RefractionContext.getInstance().is3D()) {
					new GridSettingsDialog(binGrid, angle, pointerState.startX, pointerState.startY);
					RefractionHelper.apply(binGrid);
				} else if(velocityModel instanceof LinearVelocityModel) {
					new RefractionDialog(binGrid, (LinearVelocityModel)velocityModel, angle,
							pointerState.startX, pointerState.startY);
				}

				refreshPlot();
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Runs the model-fitting procedure.
	 */
	public void runModel() {

		try {

			// Build and set the new model.
			new ModelBuilder(binGrid, true);
			RefractionHelper.apply(binGrid);

			refreshPlot();

		} catch (Exception ex) {
			// On failure the error is recorded and also shown to the user in a dialog.
			ExceptionMonitor.add(ex);
			try {
				JOptionPane.showMessageDialog(null, strings[24], strings[20], JOptionPane.ERROR_MESSAGE);
			} catch (Exception ex2) {
				ExceptionMonitor.add(ex2);
			}
		}
	}

	/**
	 * Rebins the data using the new refraction model.
	 *
	 * @param showWarnings true to show warnings, if any
	 */
	public void rebin(boolean showWarnings) {
		try {

			RefractionContext session = RefractionContext.getInstance();
			// Refreshes the session before reading its model and grid.
			session.refresh();

			boolean isLinearModel = session.isLinearModel();

			LinearTransform newModel = session.getVelocityModel();
			Grid3D_Conversion currentGrid = session.grid3D();

			// For a linear model, installs the panel's edited model and then reads it back, so
			// newModel is the instance the session holds.
			if(isLinearModel) {
				session.setVelocityModel(velocityModel);
				newModel = session.getVelocityModel();
			}

			// Copies bin size, origin, angle and origin line numbers onto the session's own grid
			// object, so the edits become live.
			currentGrid.setBinSize(binGrid.inlineBinSize(), binGrid.crosslineBinSize());
			currentGrid.setOrigin(binGrid.originX(), binGrid.originY());
			currentGrid.setInlineAngle(binGrid.inlineAngle());
			currentGrid.setCrosslineAtOrigin(binGrid.crosslineAtOrigin());
			currentGrid.setInlineAtOrigin(binGrid.inlineAtOrigin());
			RefractionHelper.apply(currentGrid);

			// Fold grid.

			session.prepareFold();
			FloatGrid foldGrid = session.getFoldGrid();
			// Zeroed so that repeated rebins do not add to the previous fold.
			foldGrid.fill(0.0F);
			float[][] foldArray = foldGrid.getValues();

			int nullCount = 0;

			// Trace table.

			ITraceTable traces = session.getDataset().traceTable();
			// The progress bar counts thousands of rows; for example, 2,500,000 traces give a
			// maximum of 2500.
			progressBar.setMaximum((int)(traces.rowCount()/1000));

			int xColumn = traces.column_indexOfColumn(strings[38]);
			int yColumn = traces.column_indexOfColumn(strings[40]);
			int shotColumn = traces.column_indexOfColumn(strings[1]);
			int receiverColumn = traces.column_indexOfColumn(strings[34]);
			// -9999 marks that no index column exists; the column is appended only for a linear
			// model.
			int indexColumn = -9999;

			if(isLinearModel)
				indexColumn = traces.column_append(strings[27], DataType.Int);

			// Shot table.

			Table_Abstract shotTable = session.shotTable();
			HashMap_Integer shots = session.shotIndexMap();
			// Shot and receiver X and Y are looked up under the same two column names in both
			// tables.
			int shotXColumn = shotTable.column_indexOfColumn(strings[15]);
			int shotYColumn = shotTable.column_indexOfColumn(strings[23]);
			int shotNullColumn = shotTable.column_indexOfColumn(strings[14]);

			// Receiver table.

			Table_Abstract receiverTable = session.receiverTable();
			HashMap_Integer receivers = session.receiverIndexMap();
			int receiverXColumn = receiverTable.column_indexOfColumn(strings[15]);
			int receiverYColumn = receiverTable.column_indexOfColumn(strings[23]);
			int receiverNullColumn = receiverTable.column_indexOfColumn(strings[35]);

			// Range.
			int maxRange = 0;
			int minRange = Integer.MAX_VALUE;

			for(long i=0; i<traces.rowCount(); ++i) {

				int shot = traces.getInt(i,  shotColumn);
				int receiver = traces.getInt(i, receiverColumn);

				// Traces whose shot or receiver is missing from the index maps are skipped, so
				// their bin columns keep their old values.
				if(!shots.containsKey(shot) || !receivers.containsKey(receiver))
					continue;

				int shotRow = shots.get(shot);
				int receiverRow = receivers.get(receiver);

				double sx, sy, rx, ry;
				boolean sn, rn;

				sx = shotTable.getDouble(shotRow, shotXColumn);
				sy = shotTable.getDouble(shotRow, shotYColumn);
				sn = shotTable.getBool(shotRow, shotNullColumn);

				rx = receiverTable.getDouble(receiverRow, receiverXColumn);
				ry = receiverTable.getDouble(receiverRow, receiverYColumn);
				rn = receiverTable.getBool(receiverRow, receiverNullColumn);

				// Bins each trace by the midpoint between its shot and its receiver.
				double x = 0.5 * (sx + rx);
				double y = 0.5 * (sy + ry);

				double dx = rx - sx;
				double dy = ry - sy;
				// The small 1e-3 keeps the root above zero. For example, shot (0,0) and receiver
				// (30,40) give sqrt(2500.001) ≈ 50.00001, which truncates to 50.
				double range = Math.sqrt(1e-3 + dx * dx + dy * dy);

				int truncatedRange = (int)range;
				maxRange = Math.max(maxRange, truncatedRange);
				minRange = Math.min(minRange, truncatedRange);

				try {
					// setWorldLocation fills the grid's inline and crossline fields, which are
					// read on the next two lines.
					currentGrid.setWorldLocation(x, y);

					traces.putInt(i, xColumn, currentGrid.inline);
					traces.putInt(i, yColumn, currentGrid.crossline);

					// A null flag on either end leaves the trace out of the fold, but its bin
					// numbers are still written.
					boolean isNull = sn || rn;

					// Fold.

					if(!isNull) {
						// Fold cells that cannot be located are counted, and only the first nine
						// are printed.
						try {
							foldGrid.setWorldLocation(x, y);
							int r = foldGrid.row;
							int c = foldGrid.column;
							foldArray[r][c] = foldArray[r][c] + 1.0F;
						} catch (Exception ex) {
							++nullCount;
							if(nullCount < 10)
								ex.printStackTrace();
						}
					}

					// Linear velocity model index.
					if(isLinearModel) {
						int index = newModel.indexOf(x, y);
						traces.putInt(i, indexColumn, index);
					}

					// Updates every 100,000 rows, for example to 300 at row 300,000.
					// paintImmediately is used because this loop holds the calling thread, so a
					// normal repaint would wait until the end.
					if((i % 100000) == 0) {
						progressBar.setValue((int)(i / 1000));
						progressBar.paintImmediately(0, 0, 1200, 25);
					}

				} catch (Exception ex) {
					throw ex;
				}

			}

			progressBar.setValue(0);
			// Saves the trace section after the loop has finished.
			traces.saveCurrentSection();

			// Cache maximum and minimum ranges.
			session.getParameters().string_put(strings[28], Integer.toString(maxRange));
			session.getParameters().string_put(strings[22], Integer.toString(minRange));
			session.save();

			// Fold report.

			double distanceUnits = currentGrid.inlineBinSize() / 1000.0 * (currentGrid.crosslineBinSize() / 1000.0);

			if(session.units_feet())
				distanceUnits = currentGrid.inlineBinSize() / 5280.0 * (currentGrid.crosslineBinSize() / 5280.0);

			String outPath = session.projectPath() + strings[2];

			String format;
			boolean showMessageDialog = false;

			BufferedWriter out = null;

			try {

				// The report begins with the shot count, the receiver count and a heading line.
				out = new BufferedWriter(new FileWriter(outPath));

				// Header lines.
				out.write(strings[33]);
				out.write(Integer.toString(shotTable.row_count()));
				out.newLine();

				out.write(strings[0]);
				out.write(Integer.toString(receiverTable.row_count()));
				out.newLine();

				out.write(strings[7]);
				out.newLine();

				boolean continueStats = true;
				int threshold = 1;

				// Count bins per threshold.

				while(continueStats) {
					int count = 0;
					float currentLevel = threshold - 0.5F;

					for(int r=0; r<foldArray.length; ++r)
						for(int c=0; c<foldArray[r].length; ++c) {
							float z = foldArray[r][c];
							int isLarger = (z > currentLevel) ? 1 : (z == currentLevel) ? 0 : -1;
							if(isLarger > 0)
								++count;
						}

					double area = count * distanceUnits;

					format = String.format(strings[25], threshold, count, (float)area);
					out.write(format);
					out.newLine();

					// Cache the area of the first threshold.
					if(threshold == 1) {
						int t = (int)(1000 * area);
						area = t / 1000.0;
						session.getParameters().string_put(strings[41], Double.toString(area));
						session.save();
					}

					boolean binsAboveLevel;
					++threshold;

					try {
						binsAboveLevel = count >= 1;
					} catch (Exception ex) {
						throw ex;
					}

					continueStats = binsAboveLevel;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// The close is outside the write block, so it runs even after a write error.
			try {
				if(out != null) {
					out.flush();
					out.close();
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}

			try {
				showMessageDialog = showWarnings;
			} catch (Exception ex) {
				throw ex;
			}

			try {
				// The timer path passes false, so the automatic rebin shows no dialog.
				if(showMessageDialog) {
					format = strings[9];
					JOptionPane.showMessageDialog(null, format, " ", JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {
				throw ex;
			}

			try {
				// Notifies the callback after the report and parameters are saved.
				if(listenerRef != null)
					listenerRef.get().onFinish(this);
			} catch (Exception ex) {
				throw ex;
			}

			// Without accept, the callback is dropped after the first rebin, so later rebins do
			// not notify it.
			if(!allowAccept)
				this.listenerRef = null;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Estimates the average position step between nearby rows of the same trace.
	 */
	protected void estimateVelocity() {
		try {

			DatabaseConnection database = RefractionContext.getInstance().getDatabase();
			// The query is capped at the session row limit.
			Table_Abstract table = database.queryTable(strings[30], strings[6], Pecos.QUERY_ROW_LIMIT);

			System.out.println(strings[32] + table.row_count());

			int traceColumn = table.column_indexOfColumn(strings[11]);
			int indexColumn = table.column_indexOfColumn(strings[3]);
			int xColumn = table.column_indexOfColumn(strings[15]);
			int yColumn = table.column_indexOfColumn(strings[23]);

			double sumdx = 0.0, sumdy = 0.0;
			// Starting at 1e-20 instead of 0 makes an empty pass average to 0 rather than NaN.
			double count = 1e-20;

			// First pass dx and dy estimate.

			for(int i=0; i<table.row_count(); ++i) {

				double x = table.getDouble(i, xColumn);
				double y = table.getDouble(i, yColumn);

				double trace = table.getInt(i, traceColumn);
				int index = table.getInt(i,  indexColumn);

				// Each row is compared only with the next ten rows, so pairs are found only when
				// rows of one trace sit close together in the result.
				int end = Math.min(i + 10, table.row_count() - 1);

				for(int j=i+1; j<=end; ++j) {

					double jtrace = table.getInt(j, traceColumn);

					// Only rows from the same trace are paired.
					int isEqual = (trace == jtrace) ? 0 : (trace > jtrace) ? 1 : -1;
					if(isEqual != 0)
						continue;

					int jindex = table.getInt(j, indexColumn);
					int indexDiff = jindex - index;
					// Keeps index steps from 1 to 9; the offset is divided by the step. For
					// example, indexes 4 and 6 with x 100 and 130 give dx = 15.
					if(indexDiff < 1 || indexDiff >= 10)
						continue;

					double jx = table.getDouble(j, xColumn);
					double jy = table.getDouble(j, yColumn);

					double dx = (jx - x) / (jindex - index);
					double dy = (jy - y) / (jindex - index);

					sumdx += dx;
					sumdy += dy;
					++count;

				}

			}

			// First pass estimate.

			double dx = sumdx / count;
			double dy = sumdy / count;

			System.out.println(strings[39] + dx);
			System.out.println(strings[36] + dy);

			double dxy = Math.sqrt(dx * dx + dy * dy);

			System.out.println(strings[16] + dxy);

			// Trim.

			double triml = 0.2;

			// The second pass keeps a pair only when both steps lie within 20% of the first-pass
			// mean. For example, dx = 10 keeps |jdx − 10| < 2. A first-pass mean of 0 admits
			// nothing, because the comparison is strict.
			double xlow = triml * Math.abs(dx);
			double ylow = triml * Math.abs(dy);

			sumdx = 0.0;
			sumdy = 0.0;
			count = 1e-20;

			// Second pass estimate.

			for(int i=0; i<table.row_count(); ++i) {

				double x = table.getDouble(i, xColumn);
				double y = table.getDouble(i, yColumn);

				double trace = table.getInt(i, traceColumn);
				int index = table.getInt(i,  indexColumn);

				int end = Math.min(i + 10, table.row_count() - 1);

				for(int j=i+1; j<=end; ++j) {

					double jtrace = table.getInt(j, traceColumn);

					int isEqual = (trace == jtrace) ? 0 : (trace > jtrace) ? 1 : -1;
					if(isEqual != 0)
						continue;

					int jindex = table.getInt(j, indexColumn);
					int indexDiff = jindex - index;
					if(indexDiff < 1 || indexDiff >= 10)
						continue;

					double jx = table.getDouble(j, xColumn);
					double jy = table.getDouble(j, yColumn);

					double jdx = (jx - x) / (jindex - index);
					double jdy = (jy - y) / (jindex - index);

					double ldx = Math.abs(jdx - dx);
					double ldy = Math.abs(jdy - dy);

					try {
						if(ldx < xlow && ldy < ylow) {
							sumdx += jdx;
							sumdy += jdy;
							++count;
						}
					} catch (Exception ex) {
						throw ex;
					}

				}

			}

			dx = sumdx / count;
			dy = sumdy / count;

			System.out.println(strings[29] + dx);
			System.out.println(strings[12] + dy);

			dxy = Math.sqrt(dx * dx + dy * dy);

			System.out.println(strings[19] + dxy);

			// Phase.

			double phase = Math.atan2(dy, dx);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Handles button clicks.
	 *
	 * @param event the action event
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		try {

			// Timer.

			try {
				// Every timer tick returns here. On the second tick the timer stops and rebin runs
				// without dialogs.
				if(event.getSource() == timer) {
					System.out.println(strings[5]);
					++tickCount;
					if(tickCount == 2) {
						timer.stop();
						System.out.println(strings[18]);
						rebin(false);
					}
					return;
				}
			} catch (Exception ex) {
				throw ex;
			}

			// Estimate.

			if(event.getSource() == estimateButton) {
				estimateVelocity();
				return;
			}

			// Model.

			if(event.getSource() == modelButton) {
				runModel();
				return;
			}

			// Re-bin.

			if(event.getSource() == rebinButton) {
				rebin(true);
				if(allowAccept)
					Messenger.broadcast(Messenger.Message.Rebinned, null, null);
			}

			// Accept.

			try {
				// Hands the panel to the callback's onAccept.
				if(event.getSource() == acceptButton) {
					if(listenerRef != null)
						listenerRef.get().onAccept(this);
				}
			} catch (Exception ex) {
				throw ex;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

	}

	/**
	 * Labels, column names, report formats and messages, used by index throughout the class and
	 * filled once by the static initializer below.
	 */
	private static final String[] strings;

	static {
		// Holds 43 entries, filled in order by count.
		String[] decoded = new String[43];
		int count = 0;

		// Two blocks of length-prefixed entries, each decoded with its own key.
		String block = "";
		int length = block.length();
		int key = 53;
		boolean lastBlock = false;
		char entryLength = '\u0011';
		int position = -1;

		while(true) {
			++position;
			// The last entry of a block is cut at the block's end by Math.min.
			char[] chars = block.substring(position, Math.min(position + entryLength, block.length())).toCharArray();

			for(int i=0; i<chars.length; ++i) {
				int mask;
				// The mask cycles with the character's position within the entry, with a period of
				// 7.
				switch(i % 7) {
					case 0:
						mask = 98;
						break;
					case 1:
						mask = 5;
						break;
					case 2:
						mask = 27;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 105;
						break;
					default:
						mask = 31;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();

			position += entryLength;
			// The character right after an entry gives the length of the next entry.
			if(position < length) {
				entryLength = block.charAt(position);
				continue;
			}

			// The loop stops after the second block.
			if(lastBlock)
				break;

			block = "";
			length = block.length();
			entryLength = '\n';
			position = -1;
			// The second block uses its own key and first length.
			key = 56;
			lastBlock = true;
		}

		strings = decoded;
	}
}
