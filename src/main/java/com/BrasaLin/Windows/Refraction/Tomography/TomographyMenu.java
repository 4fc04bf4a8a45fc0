/*
 * Adds one menu to the given menu bar with three items, a separator before the last one, and
 * routes every click through this object as its ActionListener. actionPerformed matches the
 * clicked item and asks the shared component manager to show one of three components, each
 * identified by its class name and two strings from TEXT.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class TomographyMenu implements ActionListener {

    /**
     * Holds the top-level JMenu that is attached to the menu bar; the menu items below are placed
     * inside it.
     */
    protected JMenu addItem;
    protected JMenuItem actionItem;
    protected JMenuItem openItem;
    protected JMenuItem unusedItem;
    protected JMenuItem settingsItem;
    protected JMenuItem viewItem;

    private static final String[] TEXT;

    static {
        // Two encoded blocks; each chunk after the first is prefixed by its length character.
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 21;
        // Starts at -1 so the increment at the top of each pass lands on offset 0 first and then
        // steps past each length prefix.
        int position = -1;
        int seed = 33;
        boolean secondBlock = false;

        while(true) {
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            decoded[count++] = decode(chunk, seed);
            position += chunkLength;

            if(position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            if(secondBlock) {
                break;
            }

            secondBlock = true;
            data = "";
            dataLength = data.length();
            // The second block uses its own starting chunk length and seed.
            chunkLength = 8;
            position = -1;
            seed = 90;
        }

        TEXT = decoded;
    }

    public TomographyMenu(JMenuBar menuBar) {
        // Built before the try, so the field is set even if attaching to the bar or adding items
        // fails; after such a failure, any items not yet created stay null.
        addItem = new JMenu(TEXT[9]);

        try {
            menuBar.add(addItem);
            openItem = createMenuItem(addItem, TEXT[2]);
            viewItem = createMenuItem(addItem, TEXT[7]);
            addItem.addSeparator();
            settingsItem = createMenuItem(addItem, TEXT[3]);
        } catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Registers this object as the listener so that actionPerformed receives the click; on failure
     * it logs the error and returns null, so the matching field stays null.
     */
    protected JMenuItem createMenuItem(JMenu menu, String caption) {
        try {
            JMenuItem item = new JMenuItem(caption);
            menu.add(item);
            item.addActionListener(this);
            return item;
        } catch(Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

            // The source is compared by reference with the stored items; a click from any other
            // source does nothing.
            if(e.getSource() == settingsItem) {
                manager.showComponent(InteractiveTomographyPanel.class.getName(), TEXT[8], TEXT[6], true);
            } else if(e.getSource() == openItem) {
                manager.showComponent(TomographyLabels.class.getName(), TEXT[5], TEXT[1], true);
            } else if(e.getSource() == viewItem) {
                manager.showComponent(DelayTimeTomographyWindow.class.getName(), TEXT[4], TEXT[0], true);
            }
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Uses its own mask table; for example, with seed 33 the character at index 0 uses mask 20,
     * giving a key of 53.
     */
    private static String decode(String chunk, int seed) {
        char[] chars = chunk.toCharArray();

        for(int j = 0; j < chars.length; j++) {
            int mask;
            switch(j % 7) {
                case 0 : mask = 20 ; break;
                case 1 : mask = 45 ; break;
                case 2 : mask = 19 ; break;
                case 3 : mask = 105 ; break;
                case 4 : mask = 7 ; break;
                case 5 : mask = 38 ; break;
                default: mask = 118 ; break;
            }
            chars[j] = (char) (chars[j] ^ (seed ^ mask));
        }

        return new String(chars).intern();
    }

}
