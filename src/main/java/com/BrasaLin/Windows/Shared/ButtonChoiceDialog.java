/*
 * Modal dialog that shows one button per supplied label and records which one the user pressed.
 * The constructor lays the buttons out in a LinearLayoutWidget and registers the dialog itself as
 * every button's listener. showDialog resets selectedIndex to -1 and then blocks in setVisible,
 * because the dialog is modal. actionPerformed stores the pressed button's position in the label
 * list and disposes the dialog, which releases that blocked call, so callers read selectedIndex
 * once showDialog returns.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Choice between options dialog with buttons
 */
public class ButtonChoiceDialog extends JDialog
        implements ActionListener {

    private static final String panelConstraint;
    protected LinearLayoutWidget layoutWidget;
    /**
     * Kept in the same order as the labels, so a button's position in this list is exactly the
     * value later stored in selectedIndex.
     */
    protected ArrayList<JButton> buttons;
    public int selectedIndex; // -1 when the dialog is closed without a button

    //Decode the layout constraint string
    static {
        // Each character is XORed with 101 combined with a key that repeats every seven positions,
        // so index 7 uses the same key as index 0; interning makes equal strings share one
        // instance.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 7) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 102;
                    break;
                case 4:
                    key = 115;
                    break;
                case 5:
                    key = 59;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (101 ^ key));
        }
        panelConstraint = new String(chars).intern();
    }

    /**
     * Construct the dialog
     *
     * @param direction The linear layout direction
     * @param parent    The parent
     * @param title     The dialog title
     * @param labels    The button labels
     */
    public ButtonChoiceDialog(LinearLayoutWidget.Direction direction,
                              Frame parent,
                              String title,
                              String... labels) {
        super(parent, title, true);
        buttons = new ArrayList<>();
        // Starts at 0 here; showDialog overwrites it with -1 before each showing, so a value read
        // after showDialog returns always comes from that showing.
        selectedIndex = 0;
        try {
            getContentPane().setLayout(new BorderLayout());
            layoutWidget = new LinearLayoutWidget(direction, 3, null);
            for (String label : labels) {
                JButton button = new JButton(label);
                // The dialog itself handles every button, which is why actionPerformed has to find
                // the source by searching the list.
                button.addActionListener(this);
                buttons.add(button);
                layoutWidget.addComponent(button, 0);
            }
            getContentPane().add(layoutWidget, BorderLayout.CENTER);
            // Closing the window from its frame disposes it without touching selectedIndex, so it
            // keeps the -1 that showDialog set.
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            // pack runs first so that setLocationRelativeTo(null) centres the dialog on screen
            // using its final size.
            pack();
            setLocationRelativeTo(null);
        }
        catch (Exception e) {
            // Construction failures are only reported here; the constructor still returns,
            // possibly with some buttons missing.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shows the dialog
     */
    public void showDialog() {
        try {
            selectedIndex = -1;
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Handle action events
     *
     * @param e The event
     */
    public void actionPerformed(ActionEvent e) {
        try {
            // Matches the event source by identity against each stored button; pressing the button
            // for the second label stores 1. An event from any other source leaves selectedIndex
            // unchanged and the dialog open.
            for (int i = 0; i < buttons.size(); i++) {
                if (e.getSource() == buttons.get(i)) {
                    selectedIndex = i;
                    dispose();
                    break;
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
