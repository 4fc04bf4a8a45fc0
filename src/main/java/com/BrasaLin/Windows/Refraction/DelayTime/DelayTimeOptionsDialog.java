/*
 * Collects delay-time options in a modal dialog and stores the chosen uphole mode back into the
 * shared RefractionContext. The constructor builds the layout but does not show it. open() clears
 * the accepted flag, preselects the context's current mode and blocks while the dialog is visible.
 * OK maps the selected radio index through DelayMode.fromIndex, stores it, sets accepted and
 * disposes; Cancel only disposes. Callers then read the numeric fields, checkboxes and option
 * groups through the public getters.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayTimeOptionsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
  protected RefractionContext refractionApp;
  protected DelayTimeCalculator calculator;
  protected DelayTimeData delayTimeData;

  protected JTextField maxDelayField  = new JTextField( STRINGS[11] );
  protected JTextField percentField   = new JTextField( STRINGS[5] );
  protected JCheckBox upholeCheckBox  = new JCheckBox( STRINGS[4] );
  protected JTextField factorField    = new JTextField( STRINGS[19] );
  protected JCheckBox applyCheckBox   = new JCheckBox( STRINGS[2] );

  protected OptionWidget upholeModeGroup;

  protected OptionWidget optionGroup;

  protected JButton okButton          = new JButton( STRINGS[10] );
  protected JButton cancelButton      = new JButton( STRINGS[15] );

  public boolean accepted             = false;

  private static final String[] STRINGS;

  // Decodes the packed UI strings.
  static
  {
    String[] decoded = new String[20];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u001a';
    int position = -1;
    int key = 65;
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
            mask = 2;
            break;
          case 1:
            mask = 119;
            break;
          case 2:
            mask = 11;
            break;
          case 3:
            mask = 107;
            break;
          case 4:
            mask = 38;
            break;
          case 5:
            mask = 96;
            break;
          default:
            mask = 76;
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
      partLength = '#';
      position = -1;
      key = 28;
      secondBlock = true;
    }
    STRINGS = decoded;
  }

  /**
   * Reads the checkbox live, so the result reflects its state at call time; the constructor turns
   * it on by default.
   */
  public boolean isApplyChecked()
  {
    return this.applyCheckBox.isSelected();
  }

  public double getFactor()
  {
    // Each call re-parses the field text through Tools_Widget.extractDouble, so a value read after
    // the dialog closes reflects the last edit.
    return Tools_Widget.extractDouble(factorField,  2,1,100);
  }


  public double getMaxDelay()
  {
    return Tools_Widget.extractDouble(maxDelayField,  1000, 1, 20000);
  }


  public double getPercent()
  {
    return Tools_Widget.extractDouble(percentField,  30,1,100);
  }


  public DelayMode.DelayModeOption getSelectedUpholeOption()
  {
    // Hard-coded mapping: index 1 gives JustUseUpholeTime, 2 gives None, and any other index,
    // including 0 or -1, gives SoftwareDeterminesBest. It is separate from DelayMode.fromIndex
    // used on OK, so both must stay in step with the option order built in the constructor.
    if( this.upholeModeGroup.getSelectedIndex() == 1 )
    {
      return DelayMode.DelayModeOption.JustUseUpholeTime;
    }
    if( this.upholeModeGroup.getSelectedIndex() == 2 )
    {
      return DelayMode.DelayModeOption.None;
    }
    return DelayMode.DelayModeOption.SoftwareDeterminesBest;
  }


  public boolean isSecondOptionSelected()
  {
    try
    {
      // Returns false rather than throwing, for example when optionGroup was never created because
      // the constructor failed earlier.
      return this.optionGroup.getSelectedIndex() == 1;
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
      return false;
    }
  }



  // Constructor.
  public DelayTimeOptionsDialog()
  {
    // A failure anywhere below is only recorded, leaving a partly built dialog whose later fields,
    // such as upholeModeGroup, may still be null.
    try
    {
      this.refractionApp = RefractionContext.getInstance();
      this.calculator = this.refractionApp.getDelayTimeCalculator();
      this.delayTimeData = this.calculator.getDelayTimeData();



      getContentPane().setLayout(new BorderLayout());

      final Direction VERT = Direction.Vertical;
      final Direction HORZ = Direction.Horizontal;

      LinearLayoutWidget layout = new LinearLayoutWidget( VERT, 0, null );



      JLabel warningLabel = new JLabel( STRINGS[14] );
      layout.addComponent( warningLabel, 0 );
      warningLabel.setForeground( Color.red );
      layout.addComponent( new JLabel( STRINGS[6] ), 0 );


      GridLayoutWidget gridLayout = layout.createGridLayoutWidget( 0, STRINGS[12], 0 );
      int row = 0;
      gridLayout.addSimple( row++, new JLabel( STRINGS[18] ), maxDelayField );
      gridLayout.addSimple( row++, new JLabel( STRINGS[3] ),  percentField );

      // The empty label keeps the checkbox in the value column, aligned under the text fields.
      gridLayout.addSimple( row++, new JLabel( "" ), applyCheckBox );
      gridLayout.addSimple( row++, new JLabel( STRINGS[0] ), factorField );
      applyCheckBox.setSelected( true );


      DelayMode.DelayModeOption values[] = DelayMode.DelayModeOption.values();
      // Requires at least three enum values; labels follow declaration order, so radio index i
      // stands for values()[i], which open() and OK rely on through DelayMode.indexOf and
      // fromIndex.
      String[] optionNames = { values[0].Description, values[1].Description, values[2].Description };
      this.upholeModeGroup = new OptionWidget( VERT, STRINGS[9], optionNames );
      layout.addComponent( this.upholeModeGroup, 0 );


      optionGroup = new OptionWidget( VERT, STRINGS[8], STRINGS[1], STRINGS[16] );
      layout.addComponent( optionGroup, 0 );


      LinearLayoutWidget buttonLayout = new LinearLayoutWidget( HORZ, 3, null );
      buttonLayout.addComponent( this.okButton, 0 );
      buttonLayout.addComponent( this.cancelButton, 0 );
      buttonLayout.addStretch( 10 );

      
      // The buttons.
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);


      getContentPane().add( layout, BorderLayout.CENTER );

      getContentPane().add( buttonLayout, BorderLayout.SOUTH );


      setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
      // Closing from the window frame only hides the dialog and leaves accepted false, while the
      // buttons dispose it.
      setDefaultCloseOperation(HIDE_ON_CLOSE);


      pack();
      setTitle( STRINGS[13] );


      // A null parent centres the dialog on the screen; it stays hidden until open() is called.
      setLocationRelativeTo(null);
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }


  public void open()
  {
    try
    {
      // Reset so a reused dialog does not report an earlier acceptance.
      this.accepted = false;


      DelayMode.DelayModeOption option = this.refractionApp.getDelayMode();
      int index = DelayMode.indexOf( option );
      // Preselects the context's current mode so OK without changes stores the same option back.
      this.upholeModeGroup.setSelectedIndex( index );

      // The dialog is application-modal, so this call blocks until a button disposes it or the
      // frame hides it; requestFocus runs only afterwards.
      this.setVisible( true );
      this.requestFocus();
    }
    catch( Exception ex )
    {
      ExceptionMonitor.add( ex );
    }
  }


  public void handleGenericObjectListener( Object sender, Object o )
  {
  }



  // Method to handle button clicks.
  @Override
  public void actionPerformed( ActionEvent event )
  {
    try
    {
      if( event.getSource() == this.okButton )
      {
        // If fromIndex or setDelayMode throws, accepted stays false, the dialog stays open and the
        // exception is only recorded.
        int index = this.upholeModeGroup.getSelectedIndex();
        DelayMode.DelayModeOption option = DelayMode.fromIndex( index );
        this.refractionApp.setDelayMode( option );

        // Set only after the mode has been stored, so accepted true means the context already
        // holds the new option.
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

} // end class DelayTimeOptionsDialog
