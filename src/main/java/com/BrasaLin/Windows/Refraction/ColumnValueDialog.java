package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnValueDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener {
    protected JButton okButton;
    protected JButton cancelButton;
    protected ComboStringListWrapper columnComboBox;
    protected JTextField valueField;
    protected JLabel statusLabel;
    protected JProgressBar progressBar;
    public boolean completed;
    private static final String[] labels;

    static {
        String[] decoded = new String[18];
        int decodedIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer: while (true) {
            int seed = 9;
            pos++;
            String chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
            int mode = -1;
            while (true) {
                int modeCopy = mode;
                int modeCopy2 = mode;
                char[] chars = chunk.toCharArray();
                int charsLength = chars.length;
                char[] chars1 = chars;
                int seed1 = seed;
                int k = 0;
                while (true) {
                    int count = charsLength;
                    char[] chars2 = chars1;
                    int seed2 = seed1;
                    charsLength = count;
                    if (count <= k) {
                        String text = new String(chars1).intern();
                        int count1 = charsLength;
                        switch (modeCopy) {
                            case 0:
                                decoded[decodedIndex++] = text;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[decodedIndex++] = text;
                                if ((pos += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(pos);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '!';
                                pos = -1;
                                break;
                        }
                        seed = 38;
                        pos++;
                        chunk = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length()));
                        mode = 0;
                        break;
                    }
                    char[] chars3 = chars1;
                    int count2 = seed1;
                    int index = k;
                    char c1 = chars3[index];
                    int key;
                    switch (k % 7) {
                        case 0:
                            key = 23;
                            break;
                        case 1:
                            key = 90;
                            break;
                        case 2:
                            key = 19;
                            break;
                        case 3:
                            key = 70;
                            break;
                        case 4:
                            key = 87;
                            break;
                        case 5:
                            key = 44;
                            break;
                        default:
                            key = 117;
                            break;
                    }
                    chars3[index] = (char) (c1 ^ (count2 ^ key));
                    k++;
                }
            }
        }
    }


    public ColumnValueDialog() {
        super();
        String[] text = labels;
        okButton = new JButton(text[8]);
        cancelButton = new JButton(text[10]);
        columnComboBox = new ComboStringListWrapper();
        valueField = new JTextField("");
        statusLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        completed = false;

        try {
            // Create form
            getContentPane().setLayout( new BorderLayout() );
            LinearLayoutWidget formPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 3, null );
            GridLayoutWidget valueGroup = formPanel.createGridLayoutWidget( 3, null, 0 );
            valueGroup.addSimple(0, new JLabel(text[1]), columnComboBox);
            valueGroup.addSimple(1, new JLabel(text[12]), valueField);
            columnComboBox.setPreferredSelected(text[6]);
            columnComboBox.listener().addListener(this);

            // Progress
            formPanel.addComponent(statusLabel, 0);
            progressBar.setMaximum(1000);
            formPanel.addComponent(progressBar, 0);
            formPanel.addStretch(10);

            // Buttons
            LinearLayoutWidget buttonPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
            buttonPanel.addComponent( okButton, 0 );
            buttonPanel.addComponent( cancelButton, 0 );
            okButton.addActionListener( this );
            cancelButton.addActionListener( this );
            buttonPanel.addStretch( 10 );

            // Prepare content panel
            getContentPane().add( formPanel, BorderLayout.CENTER );
            getContentPane().add( buttonPanel, BorderLayout.SOUTH );

            // Adjust window properties
            setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
            setDefaultCloseOperation( JDialog.HIDE_ON_CLOSE );
            pack();
            setSize( getSize().width + 50, getSize().height );
            setTitle( text[2] );
            setLocationRelativeTo( null );
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }// end try/catch
    } // end constructor

    @Override
    public void setPercentDone(double percent)
    {
        try
        {
            percent = Math.max( percent, 0.0 );
            percent = Math.min( percent, 99.99 );
            progressBar.setValue( (int) (10.0 * percent) );
            progressBar.paintImmediately( 0, 0, 500, 30 );
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        } // end try/catch
    } // end setPercentDone method
    
    public void setMessage(String message) {
    } // end setMessage method

    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionContext.getInstance().getDatabase();
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
            return null;
        } // end try/catch
    } // end getDatabase method

    @Override
    public void itemStateChanged(ItemEvent e) {
    } // end itemStateChanged(e) method

    protected void loadColumns() {
        try {
            ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
            ArrayList<String> columns = null;
            columns = traceTable.columns();
            columnComboBox.setStringArray(columns);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } // end try/catch
    } // end loadColumns method

    public void showDialog() {
        try {
            completed = false;
            loadColumns();
            progressBar.setValue(0);
            isValidSelection();
            setVisible(true);
            requestFocus();
        }
        catch( Exception ex )
        {
            ExceptionMonitor.add( ex );
        } // end try/catch
    } // end showDialog() method

    protected boolean isValidSelection() {
        try {
            String valueName = columnComboBox.getSelectedString();

            boolean invalid = valueName.equalsIgnoreCase(labels[13])
                    || valueName.equalsIgnoreCase(labels[15])
                    || valueName.equalsIgnoreCase(labels[4])
                    || valueName.equalsIgnoreCase(labels[14])
                    || valueName.equalsIgnoreCase(labels[0])
                    || valueName.equalsIgnoreCase(labels[17]);
            if (invalid) {
                okButton.setEnabled(false);
                statusLabel.setText(labels[16]);
                statusLabel.setForeground(Color.red);
                return false;
            } else {
                statusLabel.setText(labels[5]);
                okButton.setEnabled(true);
                return true;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add( ex );
            return false;
        } // end try/catch
    } // end isValidSelection method

    public void handleGenericObjectListener(Object event_, Object selectedObject) {
        try {
            isValidSelection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } // end try/catch
    } // end handleGenericObjectListener method


    protected void applyValue() {
        String[] flags = ImportTypeWidget.State.flags();
        try {
            if (isValidSelection() == false)
                return;
            String columnName = columnComboBox.getSelectedString();

            String[] text = labels;
            int confirmResult = JOptionPane.showConfirmDialog(this,
                    text[11] + columnName + "",
                    text[7],
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null);
            if (confirmResult != JOptionPane.OK_OPTION)
                return;
            setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
            ITraceTable traceTable = RefractionContext.getInstance().getDataset().traceTable();
            int column = traceTable.column_indexOfColumn(columnName);
            DataType type = traceTable.column_type(column);

            int intValue;
            float floatValue;

            // Apply the value
            if (type == DataType.Int || type == DataType.Short) {
                intValue = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
                for (long row = 0; row < traceTable.rowCount(); row++) {
                    try {
                        traceTable.putInt(row, column, intValue);
                        if (flags == null)
                            return;
                        if (row % 10000 == 0)
                            setPercentDone(100.0*row / (double)traceTable.rowCount());
                    } catch (Exception e) {
                        throw e;
                    }
                } // end for loop (rows)
            } else {
                // Floating point
                floatValue = (float) Tools_Widget.extractDouble(valueField, 0.0, -100000000.0, 100000000.0);
                for (long row = 0; row < traceTable.rowCount(); row++) {
                    try {
                        traceTable.putFloat(row, column, floatValue);
                        if (flags == null)
                            return;
                        if (row % 10000 == 0)
                            setPercentDone(100.0*row / (double)traceTable.rowCount() );
                    } catch (Exception e) {
                        throw e;
                    }
                } // end for loop (rows)
            } //end if else
        
		// Save
            traceTable.saveCurrentSection();
            setCursor(Cursor.getDefaultCursor());
            progressBar.setValue(0);
            completed = true;
            dispose();

        }  catch( Exception ex ) {
            ExceptionMonitor.add( ex );
        } // end try/catch
    }  // end applyValue() method

    @Override
    public void actionPerformed( ActionEvent e ) {
        try {
            if (e.getSource() == okButton)
                applyValue();
            if (e.getSource() == cancelButton)
                dispose();
        } catch (Exception ex) {
            setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }// end try/catch
    } // end actionPerformed(ActionEvent) method
} // end ColumnValueDialog class
