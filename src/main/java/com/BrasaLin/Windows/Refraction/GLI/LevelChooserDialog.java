/*
 * Lets the user pick a level from 1 to 10 in a modal dialog and applies that level to the shared
 * RefractionContext singleton. The constructor fills the combo box and preselects the context's
 * current level. showDialog clears the accepted flag and waits while the dialog is open.
 * actionPerformed then either writes the chosen level back, resetting the GLI layer first when the
 * level changes, or just closes the dialog. The constructor, showDialog and actionPerformed catch
 * exceptions and pass them to ExceptionMonitor, and all labels come from the static texts table,
 * which is built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * Acts as the action listener of its own OK and Cancel buttons, so one actionPerformed serves both
 * and tells them apart by event source.
 */
public class LevelChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener
    {
        //---------------------------------------------------------------------
        // Construction
        //---------------------------------------------------------------------

        public LevelChooserDialog()
            {
            super();

            //-------------------------
            // Controls
            //-------------------------
            this.okButton = new javax.swing.JButton(texts[0]);
            this.cancelButton = new javax.swing.JButton(texts[5]);

            this.levelBox = new javax.swing.JComboBox();

            try {
                //-------------------------
                // Init
                //-------------------------
                this.accepted = false;

                //-------------------------
                // Layout (first outer, then nested components)
                //-------------------------
                this.getContentPane().setLayout(new BorderLayout());

                // The items are the strings "1" to "10", so index i holds level i + 1, and
                // actionPerformed undoes the same offset when reading the choice back.
                for (int i = 1; i <= 10; i++)
                    this.levelBox.addItem(Integer.toString(i));

                int level = RefractionContext.getInstance().getLevel();
                // Levels 1 to 10 select the matching item, and level 0 gives index -1, which
                // clears the selection. Any other level makes setSelectedIndex throw
                // IllegalArgumentException, which the catch below logs, and the rest of the layout
                // is then never built.
                this.levelBox.setSelectedIndex(level - 1);
                
                //-------------------------
                // Level
                //-------------------------
                LinearLayoutWidget nameRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                // The combo box sits in a captioned vertical group nested in nameRow, which later
                // fills the center of the content pane.
                LinearLayoutWidget group = nameRow.createVertical(3, texts[1], 0);
                group.add(this.levelBox);

                //-------------------------
                // Buttons
                //-------------------------
                LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                buttons.addComponent(this.okButton, 0);
                buttons.addComponent(this.cancelButton, 0);

                this.okButton.addActionListener(this);
                this.cancelButton.addActionListener(this);

                buttons.addStretch(10);

                //-------------------------
                // Dialog
                //-------------------------
                this.getContentPane().add(nameRow, BorderLayout.CENTER);
                this.getContentPane().add(buttons, BorderLayout.SOUTH);

                // With application modality, setVisible(true) in showDialog blocks until the
                // dialog is disposed or hidden.
                this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                // Closing through the window frame only hides the dialog, so accepted keeps the
                // false value set by showDialog, the same outcome as Cancel.
                this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
                this.setSize(350, 150);
                this.setTitle(texts[3]);
                this.setLocationRelativeTo(null);
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }


        //---------------------------------------------------------------------
        // Controls
        //---------------------------------------------------------------------
        protected boolean accepted;

        protected JButton okButton, cancelButton;

        protected JComboBox levelBox;


        //---------------------------------------------------------------------
        // Execution
        //---------------------------------------------------------------------

        public void showDialog()
            {
            try {
                // Reset before every showing, so a dialog reused after an earlier OK does not
                // report acceptance again unless OK is pressed this time.
                this.accepted = false;
                this.setVisible(true);
                // Because the dialog is modal, this line runs only after the dialog has been
                // closed again.
                this.requestFocus();
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }


        //---------------------------------------------------------------------
        // Component events
        //---------------------------------------------------------------------

        @Override public void actionPerformed(ActionEvent e)
            {
            try {
                if (e.getSource() == this.okButton)
                    {
                    //-------------------------
                    // Apply
                    //-------------------------

                    int level = this.levelBox.getSelectedIndex() + 1;

                    // With no selection getSelectedIndex returns -1, which makes the level
                    // computed above 0.
                    int loaded = RefractionContext.getInstance().getLevel();
                    
                    // Only a real change resets the GLI layer, and confirming the current level
                    // keeps what is loaded. Example: the context holds 4 and the user picks item
                    // "7" (index 6), giving level 7, so the layer is reset and then 7 is stored.
                    if (loaded != level)
                        {
                        //-------------------------
                        // Unload
                        //-------------------------
                        
                        RefractionContext.getInstance().gliLayer().reset();
                        }
                    
                    // The reset has already finished when the new level is stored, so the new
                    // level is not set while the old layer content is still in place.
                    RefractionContext.getInstance().setLevel(level);

                    this.accepted = true;

                    // Disposing ends the modal wait inside showDialog.
                    this.dispose();
                    }

                // Cancel leaves accepted false and leaves the context unchanged.
                if (e.getSource() == this.cancelButton)
                    {
                    //-------------------------
                    // close
                    //-------------------------
                    this.dispose();
                    }
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }

        @Override public void itemStateChanged(ItemEvent arg0)
            {

            }

        @Override public void handleGenericObjectListener(Object sender, Object arg)
            {
            try {
                if (sender == this.levelBox)
                    {

                    }
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }

        @Override public void handleParameterWidgetChanged(Object sender)
            {
            }

        private static final String[] texts;
        /**
         * Fills the six-entry texts table once when the class loads. Each pass takes a chunk of
         * key starting at pos and XORs every character with the salt combined with a value that
         * cycles through seven constants by position. It then stores the interned result, and the
         * character right after each chunk supplies the next chunk's length. A loop stops once pos
         * reaches the end of key, and the second loop, with its own starting chunk size and salt,
         * keeps filling the same array where the first stopped.
         */
        static 
            { 
            String[] t = new String[6];
            int i = 0;
            String key = "";
            int chunkSize = 2;
            int pos = -1;
            while (true) 
                { 
                pos++;
                char[] chars = key.substring(pos, Math.min(pos + chunkSize, key.length())).toCharArray(); 
                char[] buffer = chars;
                for (int salt = 123, n = chars.length, k = 0; n > k; k++) 
                    buffer[k] ^= salt ^ ((k%7 == 0 ? 43: k%7 == 1 ? 59: 
                    k%7 == 2 ? 124: k%7 == 3 ? 59: k%7 == 4 ? 81: k%7 == 5 ? 52: 78));
                t[i++] = new String(chars).intern();
                if ((pos += chunkSize) >= key.length())
                break; chunkSize = key.charAt(pos);
                } 
            key = "";
            chunkSize = 5;
            pos = -1; 
            while (true) { 
            pos++;
            char[] chars = key.substring(pos, Math.min(pos + chunkSize, key.length())).toCharArray(); 
            char[] buffer = chars;
            for (int salt = 38, n = chars.length, k = 0; n > k; k++) 
                buffer[k] ^= salt ^ ((k%7 == 0 ? 43: k%7 == 1 ? 59: 
                k%7 == 2 ? 124: k%7 == 3 ? 59: k%7 == 4 ? 81: k%7 == 5 ? 52: 78));
                t[i++] = new String(chars).intern();
                if ((pos += chunkSize) < key.length()) 
                    chunkSize = key.charAt(pos); 
                else break;
                } texts = t; 
                }
    }
