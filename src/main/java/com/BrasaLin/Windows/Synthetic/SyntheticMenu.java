package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener {

    protected JMenu menu;
    protected JMenuItem openItem;
    protected JMenu extrasMenu;
    private static final String[] menuLabels = decodeLabels();

    public SyntheticMenu(JMenuBar menuBar) {
        final String[] menuLabels;
        menuLabels = SyntheticMenu.menuLabels;
        menu = new JMenu(menuLabels[3]);
        extrasMenu = new JMenu(menuLabels[2]);
        try {
            menuBar.add(menu);
            openItem = createItem(menu, menuLabels[0]);
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // synthetic menu

    protected void throwError()
            throws Exception {
        try {
            throw new Exception(menuLabels[1]);
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // throw error

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == openItem) {
                new SyntheticExportDialog();
            } // if
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
        } // catch
    } // action performed

    protected JMenuItem createItem(JMenu menu, String label) {
        JMenuItem item;
        try {
            item = new JMenuItem(label);
            menu.add(item);
            item.addActionListener(this);
        } // try
        catch (Exception exception) {
            ExceptionMonitor.add(exception);
            item = null;
        } // catch
        return (item);
    } // create item

    // labels are stored as length-prefixed, XOR-masked chunks in two encoded parts
    private static String[] decodeLabels() {
        final String[] array;
        int count;
        array = new String[4];
        count = decodePart(array, 0, "", '\u0015', 16);
        decodePart(array, count, "", '\u0004', 71);
        return (array);
    }

    private static int decodePart(String[] array, int count, String encoded, char chunkLength, int seed) {
        char[] encodedChars;
        int position, len, i, mask;
        position = 0;
        while (true) {
            encodedChars = encoded.substring(position, Math.min(position + chunkLength, encoded.length()))
                    .toCharArray();
            len = encodedChars.length;
            for (i = 0; i < len; i++) {
                switch (i % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 21;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 6;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                encodedChars[i] = (char) (encodedChars[i] ^ (seed ^ mask));
            }
            array[count++] = new String(encodedChars).intern();
            position += chunkLength;
            if (position >= encoded.length())
                return (count);
            chunkLength = encoded.charAt(position++);
        }
    }

} // Synthetic Menu
