/*
 * Adds a menu to a given menu bar with three items, and this object handles their clicks itself.
 * One item opens the HybridGliSplitPane component through the shared component manager. One asks
 * for a dataset name and runs a HybridGliCreateAction for it in the RefractionContext, and one
 * shows an information box built from stored texts. The constructor needs a non-null menu bar;
 * otherwise the add fails, the failure is caught, and no items are created. Captions and messages
 * come from the static texts table built at class load, and each method hands exceptions to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliCreateAction;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener
    {
        //---------------------------------------------------------------------
        // Construction
        //---------------------------------------------------------------------

        public HybridGliMenu(JMenuBar parent)
            {
            this.menu = new JMenu(texts[9]);

            try {
                parent.add(menu);

                // Each item registers this object as its listener. addItem returns null if
                // creating an item fails, and a null field never matches an event source in
                // actionPerformed.
                this.showItem = addItem(this.menu, texts[7]);
                this.newItem = addItem(this.menu, "New dataset...");
                this.aboutItem = addItem(this.menu, "About");
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }

        protected JMenuItem addItem(JMenu parent, String text)
            {
            try {
                JMenuItem menuItem = new JMenuItem(text);
                parent.add(menuItem);
                menuItem.addActionListener(this);
                return menuItem;
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            return null;
            }

        //---------------------------------------------------------------------
        // Controls
        //---------------------------------------------------------------------
        protected JMenu menu;
    
            protected JMenuItem showItem;
            
            protected JMenuItem newItem;
            
            protected JMenuItem aboutItem;
            

        //---------------------------------------------------------------------
        // Component events
        //---------------------------------------------------------------------

        @Override public void actionPerformed(ActionEvent e)
            {
            try {
                // The manager is fetched on every click before dispatch, so the lookup happens for
                // the New and About items too.
                IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

                if (e.getSource() == this.showItem)
                    {
                    //-------------------------
                    // Window
                    //-------------------------
                    manager.showComponent(HybridGliSplitPane.class.getName(), texts[3], texts[11], true);
                    }
                else if (e.getSource() == this.newItem)
                    {
                    //-------------------------
                    // New
                    //-------------------------
                    createNewDataset();
                    }
                else if (e.getSource() == this.aboutItem)
                    {
                    //-------------------------
                    // About
                    //-------------------------
                    showAbout();
                    }
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }


        //---------------------------------------------------------------------
        // Functionality
        //---------------------------------------------------------------------

        protected void createNewDataset()
            {
            try {
                //-------------------------
                // Check
                //-------------------------
                String name = JOptionPane.showInputDialog(null, texts[4], texts[0], JOptionPane.PLAIN_MESSAGE);
                
                // A null result means the prompt was cancelled or closed without input.
                if (name == null)
                    return;
                
                if (name.length() < 1)
                    return;
                
                // The length is checked again after removeSpace, so a name that it reduces to
                // length zero also stops here.
                name = Tools_Strings.removeSpace(name);
                
                if (name.length() < 1)
                    return;
                
                RefractionContext context = RefractionContext.getInstance();
                
                // The name is appended directly to projectPath() with no separator added between
                // them.
                String path = context.projectPath() + "" + name;
                
                // An existing path stops creation after an error box, so the action only runs for
                // a path that did not exist at the time of this check.
                if (Tools_FileSystem.exists_path(path))
                    {
                    JOptionPane.showMessageDialog(null, texts[10], texts[2], JOptionPane.ERROR_MESSAGE);
                    return;
                    }
                
                //-------------------------
                // Create
                //-------------------------
                HybridGliCreateAction action = new HybridGliCreateAction();
                
                // Two boolean parameters are set to false and the name is stored under texts[5]
                // before the action runs, so runAction receives a fully configured action.
                action.parameters.bool_put(texts[8], false);
                action.parameters.bool_put(texts[14], false);
                action.parameters.string_put(texts[5], name);
                
                context.runAction(action);
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
             }

        protected void showAbout()
            {
            try {
                // The three texts are joined with nothing between them, in the order 13, 12, 6.
                String message = texts[13];
                message += texts[12];
                message += texts[6];

                JOptionPane pane = new JOptionPane();
                pane.setMessage(message);
                pane.setMessageType(JOptionPane.INFORMATION_MESSAGE);

                // createDialog returns a modal dialog, so setVisible blocks until the user closes
                // the box.
                JDialog d = pane.createDialog(null, texts[1]);
                d.setVisible(true);
                } catch (Exception ex) { ExceptionMonitor.add(ex); }
            }
        
        private static final String[] texts;
        /**
         * Fills the fifteen-entry texts table when the class loads, using the same chunked scheme
         * as the other menu and dialog classes. Each chunk of key is XORed character by character
         * with the salt and a seven-step cycle of constants, interned, and stored. The character
         * after each chunk gives the next chunk's length. The second loop starts with a new chunk
         * size and salt and continues at the next free index.
         */
        static
            {
            String[] t = new String[15];
            int i = 0;
            String key = "";
            int chunkSize = 13;
            int pos = -1;
            while (true)
                {
                pos++;
                char[] chars = key.substring(pos, Math.min(pos + chunkSize, key.length())).toCharArray();
                char[] buffer = chars;
                for (int salt = 126, n = chars.length, k = 0; n > k; k++)
                    buffer[k] ^= salt ^ ((k%7 == 0 ? 79: k%7 == 1 ? 79: 
                    k%7 == 2 ? 43: k%7 == 3 ? 93: k%7 == 4 ? 90: k%7 == 5 ? 117: 92));
                t[i++] = new String(chars).intern();
                if ((pos += chunkSize) >= key.length())
                break; chunkSize = key.charAt(pos);
                }
            key = "";
            chunkSize = 6;
            pos = -1;
            while (true) {
            pos++;
            char[] chars = key.substring(pos, Math.min(pos + chunkSize, key.length())).toCharArray();
            char[] buffer = chars;
            for (int salt = 45, n = chars.length, k = 0; n > k; k++)
                buffer[k] ^= salt ^ ((k%7 == 0 ? 79: k%7 == 1 ? 79: 
                k%7 == 2 ? 43: k%7 == 3 ? 93: k%7 == 4 ? 90: k%7 == 5 ? 117: 92));
                t[i++] = new String(chars).intern();
                if ((pos += chunkSize) < key.length())
                    chunkSize = key.charAt(pos);
                else break;
                }
            texts = t;
        }
    }
