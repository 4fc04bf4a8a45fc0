package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Data.TraceTable.TraceTableDelayCalculator;
import com.BrasaLin.Math.FloatGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class DelayTimeDialog2
extends JDialog
implements
  ActionListener,
  GenericObjectListener.Listener,
  ITraceTableScannerMonitor
{
  protected RefractionContext refractionApp;

  protected ComboStringListWrapper columnCombo  = new ComboStringListWrapper();
  protected JProgressBar progressBar       = new JProgressBar();
  protected JTextField offsetField        = new JTextField( STRINGS[13] );
  protected JTextField velocityField      = new JTextField( STRINGS[6] );
  protected JTextField outputNameField    = new JTextField( STRINGS[4] );
  protected JTextField maxVelocityField   = new JTextField( STRINGS[14] );
  protected JTextField smoothingField     = new JTextField( STRINGS[0] );
  protected JButton okButton           = new JButton( STRINGS[5] );
  protected JButton cancelButton       = new JButton( STRINGS[2] );

  public  boolean accepted        = false;

  private static final String[] STRINGS;

  // Decodes the packed UI strings.
  static
  {
    String[] decoded = new String[16];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u0003';
    int position = -1;
    int key = 55;
    boolean secondBlock = false;
    while( true )
    {
      position++;
      char[] chars = packed.substring(position, Math.min(position + partLength, packed.length())).toCharArray();
      for( int index = 0; index < chars.length; index++ )
      {
        int mask;
        switch( index % 7 )
        {
          case 0:
            mask = 68;
            break;
          case 1:
            mask = 48;
            break;
          case 2:
            mask = 84;
            break;
          case 3:
            mask = 76;
            break;
          case 4:
            mask = 69;
            break;
          case 5:
            mask = 62;
            break;
          default:
            mask = 85;
            break;
        }
        chars[ index ] = (char) (chars[ index ] ^ (key ^ mask));
      }
      decoded[ count++ ] = new String( chars ).intern();
      position += partLength;
      if( position < packedLength )
      {
        partLength = packed.charAt( position );
        continue;
      }
      if( secondBlock )
        break;
      packed = "";
      packedLength = "".length();
      partLength = '\u0004';
      position = -1;
      key = 110;
      secondBlock = true;
    }
    STRINGS = decoded;
  }


  public DelayTimeDialog2()
  {
    try
    {
      refractionApp = RefractionContext.getInstance();


      getContentPane().setLayout(new BorderLayout());


      GridLayoutWidget layout = new GridLayoutWidget( 3, null );
      int column = 0;
      layout.addSimple( column++, new JLabel( STRINGS[7] ),  columnCombo );
      layout.addSimple( column++, new JLabel( STRINGS[9] ),  offsetField );
      layout.addSimple( column++, new JLabel( STRINGS[15] ), velocityField );
      layout.addSimple( column++, new JLabel( STRINGS[8] ),  outputNameField );
      layout.addSimple( column++, new JLabel( STRINGS[11] ), maxVelocityField );
      layout.addSimple( column++, new JLabel( STRINGS[3] ),  smoothingField );

      
      this.columnCombo.setStringArray( this.refractionApp.getTraceData().traceTable().columns() );
      


      LinearLayoutWidget buttonLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
      buttonLayout.addComponent( this.okButton, 0 );
      buttonLayout.addComponent( this.cancelButton, 0 );
      buttonLayout.addComponent( this.progressBar, 10 );

      okButton.addActionListener(this);
      cancelButton.addActionListener(this);

      getContentPane().add( layout, BorderLayout.CENTER );
      getContentPane().add( buttonLayout, BorderLayout.SOUTH );

      setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      this.pack();

      setTitle( STRINGS[10] );

      this.setLocationRelativeTo(null);
      this.setVisible(true);   // Block until the dialog is closed.

      this.requestFocus();
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }  // end try-catch
  }  // end constructor



  // Implements ITraceTableScannerMonitor.
  public void setMessage( String value )
  {
  }


  // Implements ITraceTableScannerMonitor.
  @Override
  public void setPercentDone( double value )
  {
    try
    {
      // Scale to 0-1000.
      value = Math.max( value, 0 );
      value = Math.min( value, 99.99 );
      this.progressBar.setValue( (int) (10 * value) );

      // This call does not return until the paint is done.
      this.progressBar.paintImmediately( 0, 0, 500, 30 );

    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }  // end try-catch
  }

  public void handleGenericObjectListener( Object sender, Object o )
  {
  }



  protected void computeDelayTimes() throws Exception
  {
    RefractionContext[] contexts = DelayTimeContexts.current();

    try
    {
      double velocity1    = Tools_Widget.extractDouble( this.velocityField,    500,  100,  2000  );
      double offset       = Tools_Widget.extractDouble( this.offsetField,      140,  1,    5000  );
      double velocity0    = Tools_Widget.extractDouble( this.maxVelocityField, 3000, 300,  19000 );
      double velPlus      = Tools_Widget.extractDouble( this.smoothingField,   100,  1,    2000 );

      String outputColumn = this.outputNameField.getText();
      String indexColumn  = this.columnCombo.getSelectedString();

      TraceTableDelayCalculator delayCalc = new TraceTableDelayCalculator( this.refractionApp.getDataset().traceTable(), indexColumn,  outputColumn, offset, velocity1, this.refractionApp.computeVelocity( velocity1, velocity1, velocity1 ) );
      delayCalc.scan( this.refractionApp.getDataset().traceTable(), this, true );
      
      // Rescale the delay grid around velocity0 and clamp it.
      FloatGrid delayTime = delayCalc.getDelayGrid();
      double velocityD0   = velocity0  - (    2.0 * velPlus );   // lower clamp
      double velocityD1   = velocity0  + (    2.0 * velPlus );   // upper clamp


      final float  dVdX   = delayTime.referenceValue();
      final float  dVdY   = delayTime.ay;
      final float[][] grid = delayTime.getValues();

      for( int m = 0; m < delayTime.numInline();    ++m )
      {
        if( contexts == null )
          return;

        for( int n = 0; n < delayTime.numCrossline(); ++n )
        {
          float xval   = grid[ m ][ n ];
          float yval   = xval - dVdX;
      
          double next = velocity0  + (  velPlus ) * (yval) / dVdY;

          next = Math.min( next, velocityD1 );
          next = Math.max( next, velocityD0 );

          try{ grid[ m ][ n ] = (float) next; } catch( Exception ex ){ throw wrapException( ex ); }

        } // end for n
      } // end for m

      delayCalc.apply();
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      throw ex;
    }  // end try-catch
  }


  @Override
  public void actionPerformed( ActionEvent event )
  {
    try
    {
      if( event.getSource() == this.okButton )
      {
        this.computeDelayTimes();
        this.accepted = true;
        this.dispose();
      }  // end if
      if( event.getSource() == this.cancelButton )
      {
        this.dispose();
      }  // end if
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }  // end try-catch
  }  // end actionPerformed


  // Returns the exception unchanged.
  private static Exception wrapException( Exception ex )
  {
    return ex;
  }

} // end class DelayTimeDialog2
