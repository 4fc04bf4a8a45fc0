package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

// modal dialog for selecting a file path
public class ValueSelectDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    // GUI widgets
    protected JButton okButton = new JButton(labels[2]);
    protected JButton cancelButton = new JButton(labels[4]);
    protected FileChooserWidget selectorWidget;

    // values for caller to access
    public String selectedValue; // value selected by user if any
    public boolean confirmed = false; // true if user pressed OK and a selection was made

    public ValueSelectDialog()
    {
        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget column = LinearLayoutWidget.vert(3, null);
            selectorWidget = new FileChooserWidget(false, 3, labels[1], this);
            selectorWidget.required = true;
            column.addComponent(selectorWidget, 0);

            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonRow.addComponent(okButton, 0);
            buttonRow.addComponent(cancelButton, 0);
            buttonRow.addStretch(10);

            getContentPane().add(column, BorderLayout.CENTER);
            getContentPane().add(buttonRow, BorderLayout.SOUTH);

            // register for button presses
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            // center dialog in app window
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(300, 200));
            setTitle(labels[0]);
            setLocationRelativeTo(null);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // show the dialog
    public void showDialog()
    {
        try
        {
            // default to not confirmed
            confirmed = false;

            // show dialog
            setVisible(true);
            requestFocus();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // called when the user presses a button
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        try
        {
            // check which button was pressed
            if(e.getSource() == okButton)
            {
                // if no valid input selected, ignore
                if(selectorWidget.getPath() == null)
                {
                    // use did not confirm
                    confirmed = false;
                    return;
                }

                // retrieve the selected file
                selectedValue = selectorWidget.getPath();

                // user confirmed
                confirmed = true;

                // close window
                dispose();
                return;
            }

            // if user pressed cancel then exit without doing anything
            if(e.getSource() == cancelButton)
            {
                // close window
                dispose();
                return;
            }
        }
        catch (Exception except)
        {
            ExceptionMonitor.add(except);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
    }



    private static final String[] labels;

    // decode the label strings
    static
    {
        String[] decoded = new String[6];
        int count = 0;
        String text = "";
        int length = text.length();
        char chunkLength = '\u0019';
        int pos = -1;
        outer:
        while (true)
        {
            int seed = 41;
            pos++;
            String chunk = text.substring(pos, Math.min(pos + chunkLength, text.length()));
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++)
                {
                    int mask;
                    switch (j % 7)
                    {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 42;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 125;
                            break;
                        default:
                            mask = 47;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if (stage == 0)
                {
                    if ((pos += chunkLength) >= length)
                        break outer;
                    chunkLength = text.charAt(pos);
                }
                else
                {
                    if ((pos += chunkLength) < length)
                    {
                        chunkLength = text.charAt(pos);
                        continue outer;
                    }

                    // switch to the second encoded block
                    text = "";
                    length = text.length();
                    chunkLength = '\u0006';
                    pos = -1;
                }
                seed = 112;
                pos++;
                chunk = text.substring(pos, Math.min(pos + chunkLength, text.length()));
                stage = 0;
            }
        }
        labels = decoded;
    }
}
