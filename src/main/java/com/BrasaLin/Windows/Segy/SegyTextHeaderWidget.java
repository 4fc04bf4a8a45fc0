package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

// linear layout widget with a combobox and list display of segy text header content
public class SegyTextHeaderWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener
{
    protected Segy segy;
    protected JComboBox<String> encodingCombo = new JComboBox<>();
    protected JList<String> textList = new JList<>();

    // create the widget for the given segy file
    public SegyTextHeaderWidget(Segy segyFile)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        try
        {
            // save the segy file
            segy = segyFile;
            segy.getListenerController().addListener(this);

            // the first horizontal layout component widget displays the dropdown for basic options
            LinearLayoutWidget row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

            // create the combobox with encoding options
            row.addComponent(new JLabel(labels[7]), 0);
            row.addComponent(encodingCombo, 10);
            encodingCombo.addItem(labels[2]);
            encodingCombo.addItem(labels[3]);
            encodingCombo.addItem(labels[8]);
            encodingCombo.addItem(labels[5]);
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);

            // add the display list
            textList.setFont(new Font(labels[4], Font.PLAIN, 12));
            addComponent(new JScrollPane(textList), 10);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // update the contents of the list using the currently selected encoding option
    protected void updateList()
    {
        try
        {
            // create model for list to hold strings for individual text header lines and clear display
            DefaultListModel<String> model = new DefaultListModel<>();

            // if segy data is not valid, then just clear list content
            if(!segy.isFileOK())
            {
                // no content, just clear the list
                textList.setModel(model);
                return;
            }

            // pull ebcdic bytes
            byte[] bytes = segy.ebcdicBytes();

            // split text into lines based on 80 character lines and add to list
            // the first option uses the default charset
            if(encodingCombo.getSelectedIndex() == 0)
            {
                for(int i = 0; i < 40; i++)
                    model.addElement(new String(bytes, i * 80, 80));
            }
            else
            {
                // decide the encoding type to use
                String encoding = "";
                if(encodingCombo.getSelectedIndex() == 1) encoding = labels[6];
                if(encodingCombo.getSelectedIndex() == 2) encoding = labels[0];
                if(encodingCombo.getSelectedIndex() == 3) encoding = labels[1];
                for(int i = 0; i < 40; i++)
                    model.addElement(new String(bytes, i * 80, 80, encoding));
            }

            // update the list with new encoded text
            textList.setModel(model);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            // if this was just for our segy, update text list
            if(source == segy)
                updateList();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {
        try
        {
            // update the list for the selected encoding
            updateList();
        }
        catch (Exception except)
        {
            ExceptionMonitor.add(except);
        }
    }



    private static final String[] labels;

    // decode the label strings
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String text = "";
        int length = text.length();
        char chunkLength = '\u0005';
        int pos = -1;
        outer:
        while (true)
        {
            int seed = 38;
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
                            mask = 88;
                            break;
                        case 1:
                            mask = 119;
                            break;
                        case 2:
                            mask = 51;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 124;
                            break;
                        case 5:
                            mask = 19;
                            break;
                        default:
                            mask = 18;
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
                    chunkLength = '\u000f';
                    pos = -1;
                }
                seed = 111;
                pos++;
                chunk = text.substring(pos, Math.min(pos + chunkLength, text.length()));
                stage = 0;
            }
        }
        labels = decoded;
    }
}
