/*
 * Shows the metadata of a JavaSeis dataset chosen through a file chooser, in a Swing tabbed panel
 * that also acts as frame content. When the chooser reports a selection, refreshMetadata opens the
 * dataset read-only and fills a summary table, a per-axis table, a trace-properties table and up
 * to three axis combo boxes. refreshRawHeaders then loads raw trace headers for the position
 * picked in those combos. The suppressEvents flag is shared by the refresh and the combo listener,
 * so repopulating the combos does not start header loads. All display text comes from the static
 * labels array, built once in the static initializer.
 */
package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPanel extends JTabbedPane implements ItemListener, GenericObjectListener.Listener, FrameContent
{
  protected FileChooserWidget fileChooser;
  protected JTable			  tracePropertiesTable = new JTable( );
  protected JTable			  summaryTable		   = new JTable( );
  protected JTable			  axisTable			   = new JTable( );
  protected JTable			  rawHeaderTable	   = new JTable( );

  /**
   * Each label/combo pair stands for one grid axis index: axis4 for index 4 (the fifth dimension),
   * axis3 for index 3 and axis2 for index 2. Once its combo is filled, the label text is replaced
   * by that axis's label string.
   */
  protected JLabel	 axis4Label = new JLabel( labels[ 17 ], JLabel.RIGHT );
  protected JLabel	 axis3Label = new JLabel( labels[ 4 ], JLabel.RIGHT );
  protected JLabel	 axis2Label = new JLabel( labels[ 4 ], JLabel.RIGHT );
  protected JComboBox< String > axis4Combo  = new JComboBox< String >( );
  protected JComboBox< String > axis3Combo  = new JComboBox< String >( );
  protected JComboBox< String > axis2Combo  = new JComboBox< String >( );

  /**
   * A single wrapper is reused for every selection; refreshRawHeaders points it at the current
   * path each time.
   */
  protected JavaSeisWrapper	   seisWrapper	= new JavaSeisWrapper( );
  /**
   * While true, itemStateChanged ignores combo events. refreshMetadata sets it while it rebuilds
   * the combos and clears it when they are done.
   */
  protected boolean			   suppressEvents;

  public JavaSeisInfoPanel( )
  {
	// Starts true so that no header load can run before a dataset has been read; refreshMetadata
	// is the only place that clears it.
	suppressEvents = true;

	try
	{
	  addTab( labels[ 15 ], buildFilePanel( ) );
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}
  }

  /**
   * Puts the chooser and the summary/trace-property tabs on the left and the axis selectors with
   * the raw header table on the right. If any step throws, it reports the exception and returns
   * null.
   */
  protected JComponent buildFilePanel( )
  {
	JSplitPane splitPane = null;

	try
	{
	  splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT );
	  LinearLayoutWidget layout = LinearLayoutWidget.vert( 0, null );
	  JTabbedPane tabPane = null;

	  splitPane.setLeftComponent( layout );

	  // The panel is passed in here; handleGenericObjectListener below reacts only to events whose
	  // source is this chooser.
	  fileChooser = new FileChooserWidget( true, false, 0, labels[ 36 ], this );
	  layout.addComponent( fileChooser, 0 );

	  tabPane = new JTabbedPane( );
	  layout.addComponent( tabPane, 10 );

	  tabPane.addTab( labels[ 34 ], buildSummaryPanel( ) );
	  tabPane.addTab( labels[ 6 ], new JScrollPane( this.tracePropertiesTable ) );

	  splitPane.setRightComponent( buildSelectorPanel( ) );
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	  return null;
	}

	return splitPane;
  }

  protected JComponent buildSelectorPanel( )
  {
	try
	{
	  LinearLayoutWidget main = LinearLayoutWidget.vert( 5, null );
	  LinearLayoutWidget comboLayout = main.createHorizontal( 3, null, 0 );
	  LinearLayoutWidget labelLayout;

	  labelLayout = comboLayout.createHorizontal( 3, labels[ 33 ], 10 );
	  labelLayout.addComponent( this.axis4Label, 0 );
	  labelLayout.addComponent( this.axis4Combo, 4 );

	  labelLayout = comboLayout.createHorizontal( 3, labels[ 32 ], 10 );
	  labelLayout.addComponent( this.axis3Label, 0 );
	  labelLayout.addComponent( this.axis3Combo, 4 );

	  labelLayout = comboLayout.createHorizontal( 3, labels[ 3 ], 10 );
	  labelLayout.addComponent( this.axis2Label, 0 );
	  labelLayout.addComponent( this.axis2Combo, 4 );

	  // All three combos share the single itemStateChanged handler, so a change in any of them
	  // reloads headers using all three selected indices.
	  this.axis4Combo.addItemListener( this );
	  this.axis3Combo.addItemListener( this );
	  this.axis2Combo.addItemListener( this );

	  main.addComponent( new JScrollPane( this.rawHeaderTable ), 10 );

	  return main;
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}

	return null;
  }

  protected JComponent buildSummaryPanel( )
  {
	try
	{
	  LinearLayoutWidget layout = LinearLayoutWidget.vert( 5, null );

	  layout.addComponent( new JScrollPane( this.summaryTable ), 10 );
	  layout.addComponent( new JScrollPane( this.axisTable ), 10 );

	  return layout;
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}

	return null;
  }

  /**
   * Rebuilds the summary, axis and trace-property tables and repopulates the axis combos from the
   * dataset at the chooser's path. Any exception, including those re-thrown inside the loops, ends
   * the refresh at that point and goes to ExceptionMonitor.
   */
  protected void refreshMetadata( )
  {
	RefractionContext[ ] items = JavaSeisInfoPanel.getSharedItems( );
	Seisio			  seisio;
	GridDefinition	  grid;
	DataDefinition	  data;
	TraceProperties	  traceProps;
	PropertyDescription[ ] props;

	try
	{
	  // The summary is cleared before the format check, so choosing a non-JavaSeis path leaves the
	  // summary empty.
	  clearSummaryTable( );

	  if( !Seisio.isJavaSeis( this.fileChooser.getPath( ) ) ) return;

	  seisio = new Seisio( this.fileChooser.getPath( ) );
	  // Opened in read mode; the handle is closed once the trace properties have been copied.
	  seisio.open( "r" );

	  grid = seisio.getGridDefinition( );
	  data = seisio.getDataDefinition( );

	  long				numDims = grid.getNumDimensions( );

	  Table_Abstract	  table = new Table_Memory( );

	  int				  row;
	  int				  col1;
	  int				  col2;

	  col1 = table.column_append( labels[ 16 ], DataType.Text );
	  col2 = table.column_append( labels[ 27 ], DataType.Text );

	  // The volumes-per-hypercube row appears only for four or more dimensions. For example, a 3-D
	  // dataset gives seven summary rows and a 4-D one gives eight.
	  if( numDims >= 4 )
	  {
		row = table.row_increment( );
		table.putString( row, col1, labels[ 10 ] );
		table.putString( row, col2, Long.toString( grid.getNumVolumesPerHypercube( ) ) );
	  }

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 28 ] );
	  table.putString( row, col2, Long.toString( grid.getNumFramesPerVolume( ) ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 12 ] );
	  table.putString( row, col2, Long.toString( grid.getNumTracesPerFrame( ) ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 1 ] );
	  table.putString( row, col2, Long.toString( grid.getNumSamplesPerTrace( ) ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 7 ] );
	  table.putString( row, col2, Long.toString( grid.getNumDimensions( ) ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 26 ] );
	  table.putString( row, col2, data.getByteOrderString( ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 31 ] );
	  table.putString( row, col2, data.getDataTypeString( ) );

	  row = table.row_increment( );
	  table.putString( row, col1, labels[ 8 ] );
	  table.putString( row, col2, data.getTraceFormatString( ) );

	  this.summaryTable.setModel( new TableModelAdapter( table ) );

	  table = new Table_Memory( );
	  // cols maps each dimension index to its table column; the table has one name column plus one
	  // column per dimension.
	  int[ ] cols = new int[( int ) numDims ];

	  col1 = table.column_append( labels[ 38 ], DataType.Text );

	  // Each labelled block fills the row that the block before it created, then appends the next
	  // row and writes that row's name in col1, so the block order fixes the row order. For
	  // numDims 3 the table ends with 4 columns and 8 rows (domain, label, units, length, logical
	  // delta, logical origin, physical delta, physical origin).
	  columnLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			cols[ i ] = table.column_append( labels[ 23 ] + Integer.toString( i ), DataType.Text );
			if( items != null ) break columnLoop;
		  }
		  catch( Exception e )
		  {
			// passException hands back the same exception, so this rethrow sends it to the outer
			// catch and stops the refresh.
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 20 ] );
	  }

	  domainLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], grid.getAxisDomainString( i ) );
			if( items != null ) break domainLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 25 ] );
	  }

	  labelLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], grid.getAxisLabelString( i ) );
			if( items != null ) break labelLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 37 ] );
	  }

	  unitsLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], grid.getAxisUnitsString( i ) );
			if( items != null ) break unitsLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 24 ] );
	  }

	  lengthLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], Long.toString( grid.getAxisLength( i ) ) );
			if( items != null ) break lengthLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 22 ] );
	  }

	  logicalDeltaLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], Long.toString( grid.getAxisLogicalDelta( i ) ) );
			if( items != null ) break logicalDeltaLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 40 ] );
	  }

	  logicalOriginLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], Long.toString( grid.getAxisLogicalOrigin( i ) ) );
			if( items != null ) break logicalOriginLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 35 ] );
	  }

	  physicalDeltaLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], Double.toString( grid.getAxisPhysicalDelta( i ) ) );
			if( items != null ) break physicalDeltaLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		row = table.row_increment( );
		table.putString( row, col1, labels[ 0 ] );
	  }

	  physicalOriginLoop:
	  {
		for( int i = 0; i < numDims; i++ )
		{
		  try
		  {
			table.putString( row, cols[ i ], Double.toString( grid.getAxisPhysicalOrigin( i ) ) );
			if( items != null ) break physicalOriginLoop;
		  }
		  catch( Exception e )
		  {
			throw passException( e );
		  }
		}

		this.axisTable.setModel( new TableModelAdapter( table ) );

		// Set before clearing, because removing, adding and selecting combo items all fire item
		// events that would otherwise call refreshRawHeaders with half-built combos.
		this.suppressEvents = true;

		this.axis4Combo.removeAllItems( );
		this.axis3Combo.removeAllItems( );
		this.axis2Combo.removeAllItems( );
	  }

	  AxisDefinition  axis;
	  int			  logicalVal;
	  float			  physicalVal;

	  axis4:
	  {
		try
		{
		  // Axis index 4 exists only with five dimensions. Otherwise the label is set, the combo
		  // is disabled, and the break skips both the filling and the re-enabling after the block.
		  if( numDims < 5 )
		  {
			this.axis4Label.setText( labels[ 21 ] );
			this.axis4Combo.setEnabled( false );
			if( items == null ) break axis4;
		  }
		}
		catch( Exception e )
		{
		  throw passException( e );
		}

		axis = grid.getAxis( 4 );

		axis4Fill:
		{
		  for( long i = 0; i < axis.getLength( ); i++ )
		  {
			try
			{
			  // Entry i shows origin + i * delta on both scales. For example, a logical origin of
			  // 1 with delta 2 gives 7 at i = 3, and a physical origin of 0.0 with delta 12.5
			  // gives 37.5.
			  logicalVal = ( int ) ( axis.getLogicalOrigin( ) + i * axis.getLogicalDelta( ) );
			  physicalVal = ( float ) ( axis.getPhysicalOrigin( ) + i * axis.getPhysicalDelta( ) );
			  this.axis4Combo.addItem( String.format( labels[ 30 ], logicalVal, physicalVal ) );
			  if( items != null ) break axis4Fill;
			}
			catch( Exception e )
			{
			  throw passException( e );
			}
		  }
		  // Selecting the first entry gives refreshRawHeaders index 0 rather than -1 for a freshly
		  // filled combo.
		  this.axis4Combo.setSelectedIndex( 0 );
		  this.axis4Label.setText( grid.getAxisLabelString( 4 ) );
		}
		this.axis4Combo.setEnabled( true );
	  }

	  axis3:
	  {
		try
		{
		  // Axis index 3 needs at least four dimensions; the handling matches axis4.
		  if( numDims < 4 )
		  {
			this.axis3Label.setText( labels[ 29 ] );
			this.axis3Combo.setEnabled( false );
			if( items == null ) break axis3;
		  }
		}
		catch( Exception e )
		{
		  throw passException( e );
		}

		axis = grid.getAxis( 3 );

		axis3Fill:
		{
		  for( long i = 0; i < axis.getLength( ); i++ )
		  {
			try
			{
			  logicalVal = ( int ) ( axis.getLogicalOrigin( ) + i * axis.getLogicalDelta( ) );
			  physicalVal = ( float ) ( axis.getPhysicalOrigin( ) + i * axis.getPhysicalDelta( ) );
			  this.axis3Combo.addItem( String.format( labels[ 14 ], logicalVal, physicalVal ) );
			  if( items != null ) break axis3Fill;
			}
			catch( Exception e )
			{
			  throw passException( e );
			}
		  }
		  this.axis3Combo.setSelectedIndex( 0 );
		  this.axis3Label.setText( grid.getAxisLabelString( 3 ) );
		}
		this.axis3Combo.setEnabled( true );
	  }

	  axis2:
	  {
		try
		{
		  // Axis index 2 needs at least three dimensions; the handling matches axis4.
		  if( numDims < 3 )
		  {
			this.axis2Label.setText( labels[ 29 ] );
			this.axis2Combo.setEnabled( false );
			if( items == null ) break axis2;
		  }
		}
		catch( Exception e )
		{
		  throw passException( e );
		}

		axis = grid.getAxis( 2 );

		axis2Fill:
		{
		  for( long i = 0; i < axis.getLength( ); i++ )
		  {
			try
			{
			  logicalVal = ( int ) ( axis.getLogicalOrigin( ) + i * axis.getLogicalDelta( ) );
			  physicalVal = ( float ) ( axis.getPhysicalOrigin( ) + i * axis.getPhysicalDelta( ) );
			  this.axis2Combo.addItem( String.format( labels[ 14 ], logicalVal, physicalVal ) );
			  if( items != null ) break axis2Fill;
			}
			catch( Exception e )
			{
			  throw passException( e );
			}
		  }
		  this.axis2Combo.setSelectedIndex( 0 );
		  this.axis2Label.setText( grid.getAxisLabelString( 2 ) );
		}
		this.axis2Combo.setEnabled( true );
	  }

	  // Events are re-enabled only after all three combos are rebuilt, so from here on any user
	  // selection triggers refreshRawHeaders.
	  this.suppressEvents = false;

	  traceProps = seisio.getTraceProperties( );
	  props = traceProps.getTraceProperties( );

	  table = new Table_Memory( );

	  int col3, col4, col5;
	  col1 = table.column_append( labels[ 11 ], DataType.Text );
	  col2 = table.column_append( labels[ 2 ], DataType.Text );
	  col3 = table.column_append( labels[ 13 ], DataType.Text );
	  col4 = table.column_append( labels[ 9 ], DataType.Text );
	  col5 = table.column_append( labels[ 18 ], DataType.Text );

	  // One row per trace property, with its count and byte offset stored as ints and the other
	  // fields as text.
	  for( int i = 0; i < props.length; i++ )
	  {
		try
		{
		  row = table.row_increment( );

		  table.putInt( row, col1, props[ i ].getCount( ) );
		  table.putString( row, col2, props[ i ].getDescription( ) );
		  table.putString( row, col3, props[ i ].getFormatString( ) );
		  table.putString( row, col4, props[ i ].getLabel( ) );
		  table.putInt( row, col5, props[ i ].getOffset( ) );
		  if( items != null ) return;
		}
		catch( Exception e )
		{
		  throw passException( e );
		}
	  }
	  this.tracePropertiesTable.setModel( new TableModelAdapter( table ) );

	  seisio.close( );
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}
  }

  /**
   * Reloads the raw header table for the position chosen in the three combos.
   */
  protected void refreshRawHeaders( )
  {
	try
	{
	  // The table is emptied first, so an invalid path, a dataset without five dimensions, or a
	  // failure leaves it empty rather than showing the previous dataset.
	  this.rawHeaderTable.setModel( new DefaultTableModel( ) );
	  this.seisWrapper.setJavaSeisPath( this.fileChooser.getPath( ) );

	  if( !this.seisWrapper.valid( ) ) return;

	  // The three selected combo indices are passed in axis4, axis3, axis2 order, so this runs
	  // only for five-dimensional data, where all three combos are filled.
	  if( this.seisWrapper.numDimensions( ) == 5 )
	  {
		int axis4Index = this.axis4Combo.getSelectedIndex( );
		int axis3Index = this.axis3Combo.getSelectedIndex( );
		int axis2Index = this.axis2Combo.getSelectedIndex( );

		this.seisWrapper.load_Cube_Volume_Frame( axis4Index, axis3Index, axis2Index );
		this.rawHeaderTable.setModel( new TableModelAdapter( seisWrapper.rawHeaderTable( ) ) );
	  }
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}
  }

  @Override
  public void itemStateChanged( ItemEvent e )
  {
	try
	{
	  // Ignores the events fired while refreshMetadata rebuilds the combos.
	  if( this.suppressEvents ) return;
	  refreshRawHeaders( );
	}
	catch( Exception ex )
	{
	  ExceptionMonitor.add( ex );
	}
  }

  protected void clearSummaryTable( )
  {
	try
	{
	  this.summaryTable.setModel( new DefaultTableModel( ) );
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}
  }

  public void handleGenericObjectListener( Object source, Object value )
  {
	try
	{
	  // Metadata is refreshed first because refreshRawHeaders reads the combo selections that
	  // refreshMetadata has just rebuilt.
	  if( source != this.fileChooser ) return;
	  refreshMetadata( );
	  refreshRawHeaders( );
	}
	catch( Exception e )
	{
	  ExceptionMonitor.add( e );
	}
  }

  @Override
  public String getFrameTitle( )
  {
	return labels[ 39 ];
  }

  @Override
  public String getFrameToolTip( )
  {
	return labels[ 19 ];
  }

  @Override
  public String getFrameDescription( )
  {
	return labels[ 5 ];
  }

  @Override
  public boolean isFrameEnabled( )
  {
	return true;
  }

  /**
   * Static, so one value is shared by every panel instance; refreshMetadata reads it at the start
   * of each refresh.
   */
  private static RefractionContext[ ] sharedItems = null;

  public static void setSharedItems( RefractionContext[ ] s )
  {
	JavaSeisInfoPanel.sharedItems = s;
  }

  public static RefractionContext[ ] getSharedItems( )
  {
	return JavaSeisInfoPanel.sharedItems;
  }

  private static final String[ ] labels;

  /**
   * Runs once when the class is initialised, before any instance field initializer reads labels.
   */
  static
  {
	setSharedItems( null );

	String[ ] decoded = new String[ 41 ];
	// The first block fills entries from index 0, and the second continues at the count the first
	// returns; together they fill 41 slots.
	int count = decodeBlock( "", 14, 19, decoded, 0 );
	decodeBlock( "", 35, 74, decoded, count );
	labels = decoded;
  }

  // A block holds consecutive entries; the first entry's length is passed in,
  // every later entry is preceded by one char giving its length.
  private static int decodeBlock( String block, int firstLength, int key, String[ ] out, int count )
  {
	int pos = 0;
	int length = firstLength;

	while( true )
	{
	  // The end is clipped to the block length, so the last entry can be shorter than its stated
	  // length without throwing.
	  char[ ] chars = block.substring(pos, Math.min(pos + length, block.length())).toCharArray( );

	  for( int i = 0; i < chars.length; i++ )
	  {
		int mask;

		// The mask cycles with period 7 over the character's position within the current entry,
		// restarting at 0 for each entry. Each character is XORed with key ^ mask, so the same
		// character maps to different values at different positions.
		switch( i % 7 )
		{
		case 0:
		  mask = 0x67;
		  break;
		case 1:
		  mask = 0x6c;
		  break;
		case 2:
		  mask = 0x56;
		  break;
		case 3:
		  mask = 0x61;
		  break;
		case 4:
		  mask = 0x71;
		  break;
		case 5:
		  mask = 0x74;
		  break;
		default:
		  mask = 0x38;
		}

		chars[ i ] ^= ( key ^ mask );
	  }

	  // Returns an interned string, so equal entries share one instance.
	  out[ count++ ] = new String( chars ).intern( );

	  pos += length;
	  // The return value is one past the last slot written, ready to use as the next block's start
	  // index.
	  if( pos >= block.length( ) ) return count;

	  // The length prefix is the numeric value of this single char; the char itself is skipped
	  // before the next entry is read.
	  length = block.charAt( pos );
	  pos++;
	}
  }

  /**
   * Returns its argument unchanged so that callers can write throw passException(e) inside an
   * inner catch.
   */
  private static Exception passException( Exception e ) { return e; }
}
