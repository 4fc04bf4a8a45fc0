package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class DelayTimeMenu implements ActionListener
{
    protected JMenu menu;
    protected JMenuItem delayModeItem;
    protected JMenuItem delayValueItem;

    protected JMenuItem tracesItem;
    protected JMenuItem picksItem;

    protected JMenu submenu;
    protected JMenuItem sampleItem;

    protected JMenuItem otherProjectItem;
    protected JMenuItem staticsItem;
    protected JMenuItem settingsItem;
    protected JCheckBoxMenuItem enableCheckBox;

    protected JMenuItem featureFlagsItem;
    protected JMenuItem reportItem;
    protected JMenuItem helpItem;
    protected JMenuItem modelBuilderItem;


    protected MenuPanel panel;

    protected DelayTimeDialog3 dialog;

    private static final String[] STRINGS;

    // Decodes the encoded menu text table.
    static
    {
        String[] decoded = new String[29];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001f';
        int position = -1;
        outer:
        while(true)
        {
            int key = 28;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while(true)
            {
                int currentStage = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while(true)
                {
                    if(charCount <= index)
                    {
                        String value = new String(chars).intern();
                        switch(currentStage)
                        {
                            case 0:
                                decoded[count++] = value;
                                if((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if((position += chunkLength) < encodedLength)
                                {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0004';
                                position = -1;
                                break;
                        }
                        key = 19;
                        position++;
                        chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch(index % 7)
                    {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 93;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 12;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public DelayTimeMenu(JMenuBar bar)
    {
        menu = new JMenu(STRINGS[22]);
        submenu = new JMenu(STRINGS[11]);
        dialog = null;

        try
        {
            bar.add(menu);

            picksItem = addMenuItem(menu, STRINGS[19]);
            tracesItem = addMenuItem(menu, STRINGS[16]);

            menu.addSeparator();

            otherProjectItem = addMenuItem(menu, STRINGS[3]);

            menu.addSeparator();

            delayModeItem = addMenuItem(menu, STRINGS[0]);
            delayValueItem = addMenuItem(menu, STRINGS[20]);

            menu.addSeparator();

            menu.add(submenu);
            sampleItem = addMenuItem(submenu, STRINGS[24]);

            menu.addSeparator();

            staticsItem = addMenuItem(menu, STRINGS[5]);
            settingsItem = addMenuItem(menu, STRINGS[23]);

            menu.addSeparator();

            enableCheckBox = addCheckBoxItem(menu, STRINGS[8]);

            panel = new MenuPanel(menu);

            menu.addSeparator();

            featureFlagsItem = addMenuItem(menu, STRINGS[28]);
            modelBuilderItem = addMenuItem(menu, STRINGS[14]);
            reportItem = addMenuItem(menu, STRINGS[26]);
            helpItem = addMenuItem(menu, STRINGS[7]);
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }

    protected JCheckBoxMenuItem addCheckBoxItem(JMenu menu, String title)
    {
        try
        {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(title);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    protected JMenuItem addMenuItem(JMenu menu, String title)
    {
        try
        {
            JMenuItem item = new JMenuItem(title);
            menu.add(item);
            item.addActionListener(this);
            return item;
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
            return null;
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        RefractionContext[] contexts = ContextRegistry.currentContexts();

        try
        {
            IComponentManager manager = SharedApplicationData.singleton().getComponentManager();

            if(event.getSource() == otherProjectItem)
            {
                if(dialog == null)
                    dialog = new DelayTimeDialog3(false);

                dialog.showDialog();
            }
            else if(event.getSource() == modelBuilderItem)
            {
                manager.showComponent(DelayTimePanel2.class.getName(), STRINGS[4], STRINGS[27], true);
            }
            else if(event.getSource() == delayValueItem)
            {
                DelayValueDialog dialog = new DelayValueDialog();
                dialog.loadValues();
            }
            else if(event.getSource() == delayModeItem)
            {
                DelayModeDialog diag = new DelayModeDialog();
                diag.loadMode();
            }
            else if(event.getSource() == enableCheckBox)
            {
                SharedApplicationData.delayTimeEnabled = !SharedApplicationData.delayTimeEnabled;

                enableCheckBox.setState(SharedApplicationData.delayTimeEnabled );

                if(SharedApplicationData.delayTimeEnabled )
                {
                    enableCheckBox.setText(STRINGS[10]);

                    if(contexts != null)
                    {
                        return;
                    }
                }

                enableCheckBox.setText(STRINGS[1]);
            }
            else if(event.getSource() == settingsItem)
            {
                manager.showComponent(SettingsPanel.class.getName(), STRINGS[9], STRINGS[25], true);
            }
            else if(event.getSource() == sampleItem)
            {
                com.BrasaLin.Refraction.DelayTime.DelayTimeProcessor.getInstance().process(2, 1);
            }
            else if(event.getSource() == staticsItem)
            {
                manager.showComponent(DelayTimeStaticsApplier.class.getName(), STRINGS[6], STRINGS[21], true);
            }
            else if(event.getSource() == tracesItem)
            {
                new DelayTimeDialog(DelayTimeData.DataType.Traces, false);
            }
            else if(event.getSource() == picksItem)
            {
                new DelayTimeDialog(DelayTimeData.DataType.Picks, false);
            }
            else if(event.getSource() == reportItem)
            {
                manager.showComponent(ReportPanel.class.getName(), STRINGS[12], STRINGS[13], true);

            }
            else if(event.getSource() == featureFlagsItem)
            {
                manager.showComponent(FeatureFlags.class.getName(), STRINGS[15], STRINGS[2], true);
            }
            else if(event.getSource() == helpItem)
            {
                manager.showComponent(HelpPanel.class.getName(), STRINGS[17], STRINGS[18], true);
            }
        }
        catch(Exception exception)
        {
            ExceptionMonitor.add(exception);
        }
    }
}
