package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class SelectionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton okButton;
    protected JButton cancelButton;
    protected JCheckBox ignoreErrorsCheckBox;
    protected JCheckBox rememberChoiceCheckBox;
    protected ProjectListWidget selectionPanel;
    private static final String[] labels;

    static {
        String[] decoded = new String[16];
        int decodedIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer: while (true) {
            int seed = 99;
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
                                chunkLength = '\u0015';
                                pos = -1;
                                break;
                        }
                        seed = 108;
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
                            key = 72;
                            break;
                        case 1:
                            key = 113;
                            break;
                        case 2:
                            key = 61;
                            break;
                        case 3:
                            key = 115;
                            break;
                        case 4:
                            key = 89;
                            break;
                        case 5:
                            key = 126;
                            break;
                        default:
                            key = 125;
                            break;
                    }
                    chars3[index] = (char) (c1 ^ (count2 ^ key));
                    k++;
                }
            }
        }
    }

    protected boolean warningMode;
    public OptionWidget statusWidget;
    public boolean confirmed;
    public boolean ignoreErrors;
    public String selectedValue;
    public ArrayList<String> selectedItems;

    public SelectionDialog(boolean showStatus, boolean warning) {
        super();
        String[] text = labels;
        okButton = new JButton(text[14]);
        String[] flags = ImportTypeWidget.State.flags();
        cancelButton = new JButton(text[12]);
        ignoreErrorsCheckBox = new JCheckBox(text[5]);
        rememberChoiceCheckBox = new JCheckBox(text[6]);
        warningMode = false;
        confirmed = false;
        ignoreErrors = false;
        selectedValue = "";
        selectedItems = new ArrayList<>();

        try {
            getContentPane().setLayout( new BorderLayout() );

            // Create form
            selectionPanel = new ProjectListWidget();

            // Create buttons
            warningMode = warning;
            LinearLayoutWidget buttonWidget = new LinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null );
            buttonWidget.addComponent( okButton, 0 );
            buttonWidget.addComponent( cancelButton, 0 );
            if( warningMode == false )
                buttonWidget.addComponent( ignoreErrorsCheckBox, 0 );
            buttonWidget.addComponent( rememberChoiceCheckBox, 0 );
            rememberChoiceCheckBox.setSelected( false );
            okButton.addActionListener( this );
            cancelButton.addActionListener( this );
            buttonWidget.addStretch( 10 );
            
            // Status option widget
            statusWidget = new OptionWidget(LinearLayoutWidget.Direction.Horizontal, null, text[2], text[8]);

            // Add everything to the window
            if( showStatus )
                buttonWidget.addComponent( statusWidget, 0);
            statusWidget.setSelectedIndex(0);
            if (warningMode) {
                JLabel warningTextLabel = new JLabel(text[1]);
                warningTextLabel.setForeground(Color.red);
                Font existingFont = warningTextLabel.getFont();
                warningTextLabel.setFont(new Font(text[10], Font.BOLD, existingFont.getSize()+3));
                getContentPane().add(warningTextLabel, BorderLayout.NORTH);
                okButton.setText(text[9]);
            }
            getContentPane().add( selectionPanel, BorderLayout.CENTER );
            getContentPane().add( buttonWidget, BorderLayout.SOUTH );
        
            // Adjust window properties
            setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
            setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
            this.pack();
            setSize( 1200, 500 );
            if (warningMode)
                setTitle(text[11]);
            if (warningMode == false || flags == null)
                setTitle(text[4]);
            setLocationRelativeTo( null );
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } // end try/catch
    } // end constructor

    public void handleGenericObjectListener(Object event_, Object selectedObject) {
    } // end handleGenericObjectListener

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        String[] flags = ImportTypeWidget.State.flags();
        try {
            if (ae.getSource() == okButton) {
                if( selectionPanel.hasSelection() == false ) {
                    JOptionPane.showMessageDialog(null, labels[7], "", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                if (warningMode == true)
                    selectedItems = selectionPanel.getSelectedNames();
                if (warningMode == false || flags == null) {
                    HashMap<String, String> prefs = SharedApplicationData.singleton().properties;
                    String selectedName = selectionPanel.getSelectedName();
                    prefs.put( labels[15], selectedName);
                    selectedValue = selectedName;
                }
                confirmed = true;
                Pecos.rememberChoice = rememberChoiceCheckBox.isSelected();
                ignoreErrors = ignoreErrorsCheckBox.isSelected();
                dispose();
            } // end if
            if( ae.getSource() == cancelButton )
                dispose();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        } // end try/catch
    } // end actionPerformed method
} // end SelectionDialog class
