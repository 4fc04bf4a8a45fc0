package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

/**
 * Contains a horizontal split pane with a file select widget and button on the left and an empty panel on the right.
 */
public class SpreadsheetSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, FrameContent
{
    protected FileChooserWidget widget;
    protected JButton actionButton;
    private static final String[] labels;
    private static int[] cachedIntArray;
    
    /**
     * Creates the split pane with its left and right panels. Intended scope: Instance.
     */
    public SpreadsheetSplitPane()
    {
        super(HORIZONTAL_SPLIT);
        try
        {
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Creates the file select widget and button. Intended scope: Instance. Intended usage: Internal.
     * 
     * @return Left panel
     */
    protected JComponent createLeftPanel()
    {
        try
        {
            LinearLayoutWidget p = LinearLayoutWidget.vert(0, null);
            widget = new FileChooserWidget(false, false, 0, labels[6], this);
            p.addComponent(widget, 0);
            actionButton = p.createButton(labels[4], this, 0);
            p.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(p, -2, null, true);
            return p;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }
    
    /**
     * Creates the empty right panel. Intended scope: Instance. Intended usage: Internal.
     * 
     * @return Right panel
     */
    protected JComponent createRightPanel()
    {
        try
        {
            LinearLayoutWidget p = LinearLayoutWidget.vert(0, null);
            Tools_FontChanger.changeSizeOfFont(p, -2, null, true);
            return p;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
            return null;
        }
    }
    
    /**
     * Whether the primary panel is able to handle the selected file type. Intended
     * scope: Instance. Intended usage: External.
     * 
     * @return By default true
     */
    public boolean acceptsPrimary()
    {
        return true;
    }
    
    /**
     * Whether the secondary panel is able to handle the selected file type. Intended
     * scope: Instance. Intended usage: External.
     * 
     * @return By default true
     */
    public boolean acceptsSecondary()
    {
        return true;
    }
    
    /**
     * Checks whether the selected file type is accepted by the primary or secondary panel.
     * Intended scope: Instance. Intended usage: External.
     */
    public void refreshSelection()
    {
        try
        {
            final String nm = widget.getSelectedName();
            boolean accepted = false;
            if (nm.endsWith(labels[3]))
            {
                accepted = acceptsPrimary();
            }
            if (nm.endsWith(labels[1]))
            {
                accepted = acceptsSecondary();
            }
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Listens for changes of the file select widget. Contractual obligations: Required by Listener interface. Intended
     * scope: Instance. Intended usage: External.
     * 
     * @param sender Object in which the event occurred
     * @param arg Changed value
     */
    public void handleGenericObjectListener(Object sender, Object data)
    {
        try
        {
            if (sender != widget) return;
            refreshSelection();
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Listens for the action button click. Intended scope: Instance. Intended usage: External.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() != actionButton) return;
            refreshSelection();
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Returns the title. Intended scope: Instance. Intended usage: External.
     * 
     * @return Title
     */
    @Override
    public String getFrameTitle()
    {
        return labels[0];
    }
    
    /**
     * Returns the help text. Intended scope: Instance. Intended usage: External.
     * 
     * @return Help text
     */
    @Override
    public String getFrameToolTip()
    {
        return labels[2];
    }
    
    /**
     * Returns the button label. Intended scope: Instance.
     * 
     * @return The button label
     */
    @Override
    public String getFrameDescription()
    {
        return labels[5];
    }
    
    /**
     * Intended scope: Instance.
     * 
     * @return Always false
     */
    @Override
    public boolean isFrameEnabled()
    {
        return false;
    }
    
    /**
     * Caches an int array in which it is stored and retrieved. Intended scope: Class. Intended usage:
     * Internal.
     * 
     * @param data Data to store
     */
    public static void setCachedIntArray(int[] data)
    {
        cachedIntArray = data;
    }
    
    /**
     * Retrieves the cached array of int values. Intended scope: Class. Intended usage: Internal.
     * 
     * @return Cached data
     */
    public static int[] getCachedIntArray()
    {
        return cachedIntArray;
    }
    
    static
    {
        String[] labels2 = new String[7];
        int[] cache = new int[1];
        int i = 0;
        String string = "";
        int length = string.length();
        setCachedIntArray(cache);
        int stringLength = '&';
        int j = -1;
        outer:
        for (;;)
        {
            int key = 2;
            j += 1;
            String string1 = string.substring(j, Math.min(j + stringLength, string.length()));
            int stringIndex = -1;
            for (;;)
            {
                int mode = stringIndex;
                char[] chars = string1.toCharArray();
                int charCount = chars.length;
                int charKey = key;
                int k = 0;
                for (;;)
                {
                    if (charCount <= k)
                    {
                        String result = new String(chars).intern();
                        switch (mode)
                        {
                            case 0:
                                labels2[i++] = result;
                                if ((j += stringLength) < length)
                                {
                                    stringLength = string.charAt(j);
                                    break;
                                }
                                labels = labels2;
                                break outer;
                            default:
                                labels2[i++] = result;
                                if ((j += stringLength) < length)
                                {
                                    stringLength = string.charAt(j);
                                    continue outer;
                                }
                                string = "";
                                length = string.length();
                                stringLength = 11;
                                j = -1;
                                break;
                        }
                        key = 44;
                        j++;
                        string1 = string.substring(j, Math.min(j + stringLength, string.length()));
                        stringIndex = 0;
                        break;
                    }
                    char decodedChar = chars[k];
                    int charSet;
                    switch (k % 7)
                    {
                        case 0:
                            charSet = 124; // |
                            break;
                        case 1:
                            charSet = 63; // ?
                            break;
                        case 2:
                            charSet = 50; // 2
                            break;
                        case 3:
                            charSet = 95; // _
                            break;
                        case 4:
                            charSet = 1; // \u0001
                            break;
                        case 5:
                            charSet = 99; // c
                            break;
                        default:
                            charSet = 30; // \u001e
                            break;
                    }
                    chars[k] = (char)(decodedChar ^ (charKey ^ charSet));
                    k += 1;
                }
            }
        }
    }
}
