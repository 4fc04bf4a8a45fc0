/*
 * Builds a menu on a given menu bar and sends every item's clicks back to this object's
 * actionPerformed. That handler matches the clicked item by identity and either shows a tool
 * window through the shared component manager, exports shots to an XtGeo file, or calls the
 * overridable onClose hook. All menu text, window titles and message formats come from the static
 * labels table, which the static initializer fills when the class loads. So the table is complete
 * before any constructor or handler runs.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.XtGeo.XtGeoWriter;
import com.BrasaLin.Windows.Refraction.Picking.EnsembleImageExporter;
import com.BrasaLin.Windows.LWRS.SemblancePanel;
import com.BrasaLin.Windows.Synthetic.SynthesisPanel;
import com.BrasaLin.Windows.Volume.VolumeWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Makes a main menu item that contains event handling methods for tool windows. Intended scope: Class or instance. Intended usage: Constructing.
 */
public class StackMenu implements ActionListener
{
    /**
     * Top-level menu; it is created before the try block in the constructor, so it is set even
     * when adding items fails.
     */
    protected JMenu menu;
    protected JMenuItem jWindowItem;
    protected JMenuItem kWindowItem;
    protected JMenuItem volumeWindowItem;
    protected JMenuItem syntheticWindowItem;
    protected JMenuItem lwrsWindowItem;
    protected JMenuItem ensembleWindowItem;
    protected JMenuItem exportItem;
    protected JMenuItem xtGeoExportItem;
    /**
     * Item fields are compared by reference with the event source in actionPerformed; an item left
     * null because its creation failed never matches.
     */
    protected JMenuItem closeItem;
    
    /**
     * Calls to adding components to menu. Intended scope: Instance. Intended usage: Constructing.
     * 
     * @param menuBar Bar to populate
     */
    public StackMenu(JMenuBar menuBar)
    {
        menu = new JMenu(labels[9]);
        
        try
        {
            // If the bar is null or adding fails, the exception is recorded and no items are
            // created, leaving every item field null.
            menuBar.add(menu);
            
            // The call order here fixes the on-screen order; the separator splits the first two
            // items from the rest.
            jWindowItem = createMenuItem(menu, labels[6]);
            kWindowItem = createMenuItem(menu, labels[15]);
            menu.addSeparator();
            
            exportItem = createMenuItem(menu, labels[8]);
            ensembleWindowItem = createMenuItem(menu, labels[13]);
            lwrsWindowItem = createMenuItem(menu, labels[2]);
            syntheticWindowItem = createMenuItem(menu, labels[19]);
            xtGeoExportItem = createMenuItem(menu, labels[18]);
            closeItem = createMenuItem(menu, labels[3]);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Creates and adds a menu item to a menu. Intended scope: Instance. Intended usage: Internal.
     * 
     * @param parent Menu to which to add the item
     * @param label Text to display in the menu
     * @return Newly created menu item
     */
    protected JMenuItem createMenuItem(JMenu parent, String label)
    {
        try
        {
            // Registering this object as listener is what routes the item's clicks into
            // actionPerformed.
            JMenuItem i = new JMenuItem(label);
            parent.add(i);
            i.addActionListener(this);
            return i;
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
            // Returning null after recording the error leaves the caller's item field null rather
            // than aborting the whole constructor.
            return null;
        }
    }
    
    /**
     * Reports a test exception to the exception monitor. Intended scope: Instance. Intended usage: Internal.
     * 
     * @throws Exception Test exception
     */
    protected void throwTestError() throws Exception
    {
        try
        {
            // The exception is caught immediately below, so it only reaches the monitor and the
            // method returns normally despite its throws clause.
            throw new Exception(labels[10]);
        }
        catch (Exception t)
        {
            ExceptionMonitor.add(t);
        }
    }
    
    /**
     * Copies shotpoints from the shot table to an XtGeo file. Intended scope: Instance. Intended usage: Internal.
     */
    protected void exportShotsToXtGeo()
    {
        // Read outside the try block, so a failure here escapes the method instead of being
        // recorded.
        final String[] selected = StackPanel.getSelectedItems(); 
        try
        {
            final String fileName = Tools_Chooser.getFileName();
            final Table_Abstract table = RefractionContext.getInstance().shotTable();
            final int shotCol = table.column_indexOfColumn(labels[1]);
            // The first row's shot is loaded only to measure samples per trace, which sizes the
            // writer for every later shot.
            int shotPoint = table.getInt(0, shotCol);
            final Ensemble ensemble = new Ensemble();
            RefractionContext.getInstance().ensemble_Shot(ensemble, shotPoint, true);
            final int sampleCount = ensemble.trace(0).data().length();
            // Caps the export at 100 rows; a 250-row table writes 100 shots and a 40-row table
            // writes 40, and the header receives that same count.
            final int shotCount = Math.min(100, table.row_count());
            XtGeoWriter writer = new XtGeoWriter(fileName, sampleCount);
            writer.writeHeader(labels[18], labels[3], shotCount);
            // One Ensemble instance is reused; each ensemble_Shot call refills it for the current
            // shot point before it is written.
            for (int index = 0; index < shotCount; index++)
            {
                shotPoint = table.getInt(index, shotCol);
                try
                {
                    RefractionContext.getInstance().ensemble_Shot(ensemble, shotPoint, true);
                    // Both trailing arguments are the fixed value -9999 for every shot.
                    writer.writeEnsemble(ensemble, shotPoint, -9999, -9999);
                    // Prints the zero-based index against the full row count, not the capped
                    // count, so the last line for a 250-row table reads index 99 of 250.
                    System.out.println(String.format(labels[16], index, table.row_count()));
                }
                catch (Exception error)
                {
                    // unwrapException returns its argument unchanged, so the original exception
                    // ends the loop and is recorded by the outer catch.
                    throw unwrapException(error);
                }
                if (selected != null) return;
            }
            // Reached only after the loop finishes all shots.
            writer.close();
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Indicates the close menu item was clicked. Override to act on the event. Intended scope: Instance. Intended usage: External.
     */
    protected void onClose()
    {
    }
    
    /**
     * Listens for menu button clicks. Contractual obligations: As required by the ActionListener interface. Intended scope: Instance. Intended usage: External.
     * 
     * @param event Event arguments
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // Fetched before any dispatch, so a failure here blocks every item, including close.
            final IComponentManager cm = SharedApplicationData.singleton().getComponentManager();
            // Checks run in a fixed order and each match returns, so only one action runs per
            // click.
            if (closeItem == event.getSource())
            {
                onClose();
                return;
            }
            if (xtGeoExportItem == event.getSource())
            {
                exportShotsToXtGeo();
                return;
            }
            if (event.getSource() == ensembleWindowItem)
            {
                // Each window is shown by class name with a title label, a description label and
                // the flag true.
                cm.showComponent(VolumeWindow.class.getName(), labels[13], labels[17], true);
                return;
            }
            if (event.getSource() == lwrsWindowItem)
            {
                cm.showComponent(SemblancePanel.class.getName(), labels[2], labels[12], true);
                return;
            }
            if (event.getSource() == exportItem)
            {
                cm.showComponent(EnsembleImageExporter.class.getName(), labels[4], labels[7], true);
                return;
            }
            if (event.getSource() == kWindowItem)
            {
                cm.showComponent(SegyImport.class.getName(), labels[0], labels[5], true);
                return;
            }
            if (event.getSource() == jWindowItem)
            {
                cm.showComponent(StackPanel2.class.getName(), labels[14], labels[20], true);
                return;
            }
            // Last dispatch case; any other source, including an unknown or null item, falls
            // through with no action.
            if (event.getSource() != syntheticWindowItem) return;
            cm.showComponent(SynthesisPanel.class.getName(), labels[19], labels[11], true);
        }
        catch (Exception error)
        {
            ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Assigned exactly once, at the end of the static initializer; indexes used elsewhere depend
     * on the order in which entries are stored.
     */
    private static final String[] labels;
    
    private static Exception unwrapException(Exception unwrapped)
    {
        return unwrapped;
    }
    
    /**
     * Fills labels at class load by walking packed strings. Each chunk's length comes from the
     * char just before it. Each char in a chunk is XORed with the current key combined with a
     * constant picked by its position, then interned and stored in order.
     */
    static
    {
        String[] labels2 = new String[21];
        int i = 0;
        String string = "";
        int length = string.length();
        int stringLength = 14;
        int j = -1;
        outer:
        for (;;)
        {
            // Key 118 applies to the first pass; once the second pass begins, key 47 is set below
            // and this line is not reached again.
            int key = 118;
            j += 1;
            // Math.min clips the end index so a last chunk shorter than its stated length does not
            // throw.
            String string1 = string.substring(j, Math.min(j + stringLength, string.length()));
            int stringIndex = -1;
            for (;;)
            {
                // Mode -1 marks the first packed string and 0 the second; it chooses whether
                // finishing a string starts the second pass or publishes the table.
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
                                // Moves j past the chunk just decoded, so the char at j holds the
                                // next chunk's length.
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
                                // Switches to the second packed string with a new starting length
                                // and index, then falls through to set key 47.
                                string = "";
                                length = string.length();
                                stringLength = 13;
                                j = -1;
                                break;
                        }
                        key = 47;
                        j++;
                        string1 = string.substring(j, Math.min(j + stringLength, string.length()));
                        stringIndex = 0;
                        break;
                    }
                    char decodedChar = chars[k];
                    int charSet;
                    // The positional constant repeats every 7 chars; for k = 0 under key 118 the
                    // mask is 118 ^ 6 = 112, and k = 9 uses the case 2 constant.
                    switch (k % 7)
                    {
                        case 0:
                            charSet = 6;
                            break;
                        case 1:
                            charSet = 47; // /
                            break;
                        case 2:
                            charSet = 56; // 8
                            break;
                        case 3:
                            charSet = 94; // ^
                            break;
                        case 4:
                            charSet = 11; // \013
                            break;
                        case 5:
                            charSet = 91; // [
                            break;
                        default:
                            charSet = 67; // C
                            break;
                    }
                    chars[k] = (char)(decodedChar ^ (charKey ^ charSet));
                    k += 1;
                }
            }
        }
    }
}
