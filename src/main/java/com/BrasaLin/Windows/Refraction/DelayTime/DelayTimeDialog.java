package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
    private static final String[] TEXTS;

    // Decodes the dialog's text table from its two encoded blocks.
    static
    {
        String[] texts = new String[19];
        int count = 0;
        String data = "";
        int length = "".length();
        char segmentLength = '\u0005';
        int position = -1;
        int key = 66;
        boolean secondBlock = false;
        while(true)
        {
            position++;
            String segment = data.substring(position, Math.min(position + segmentLength, data.length()));
            char[] chars = segment.toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                switch(index % 7)
                {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 102;
                        break;
                    case 3:
                        mask = 19;
                        break;
                    case 4:
                        mask = 85;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 59;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            texts[count++] = new String(chars).intern();

            position += segmentLength;
            if(position < length)
            {
                segmentLength = data.charAt(position);
                continue;
            }
            if(secondBlock)
            {
                break;
            }
            secondBlock = true;
            data = "";
            length = "".length();
            segmentLength = '\r';
            position = -1;
            key = 91;
        }
        TEXTS = texts;
    }

    protected RefractionContext context;
    protected DelayTimeCalculator calculator;

    protected DelayTimeData delayTimes;

    protected DelayTimePanel panel;

    protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
    protected JButton saveButton = new JButton(TEXTS[17]);
    protected JButton cancelButton = new JButton(TEXTS[1]);

    protected JButton saveAsButton = new JButton(TEXTS[12]);
    protected JButton replaceButton = new JButton(TEXTS[15]);
    protected JButton appendButton = new JButton(TEXTS[2]);
    protected JButton screenshotButton = new JButton(TEXTS[3]);
    protected JButton mergeButton = new JButton(TEXTS[18]);
    protected JButton importButton = new JButton(TEXTS[11]);
    protected JButton exportButton = new JButton(TEXTS[6]);

    protected boolean skipSave = false;

    public boolean confirmed = false;

    public DelayTimeDialog(DelayTimeData.DataType host, boolean skipSave)
    {
        try
        {
            this.skipSave = skipSave;

            this.context = RefractionContext.getInstance();
            this.calculator = context.getDelayTimeCalculator();
            String dataPath = calculator.getDelayTimeFileName();

            this.delayTimes = new DelayTimeData();
            delayTimes.replaceFromFile(dataPath);
            delayTimes.addListener(this);

            Container content = this.getContentPane();
            content.setLayout(new BorderLayout());

            panel = new DelayTimePanel(delayTimes, host);

            Tools_FontChanger.changeSizeOfFont(statusLabel, 2);

            LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,  null);
            buttonPanel.addComponent(saveButton, 0);
            buttonPanel.addComponent(cancelButton, 0);
            buttonPanel.addComponent(statusLabel, 10);
            buttonPanel.addComponent(saveAsButton, 0);
            buttonPanel.addComponent(replaceButton, 0);
            buttonPanel.addComponent(appendButton, 0);
            buttonPanel.addComponent(mergeButton, 0);
            buttonPanel.addComponent(screenshotButton, 0);
            buttonPanel.addComponent(importButton, 0);
            buttonPanel.addComponent(exportButton, 0);

            saveButton.addActionListener(this);
            cancelButton.addActionListener(this);
            saveAsButton.addActionListener(this);
            replaceButton.addActionListener(this);
            appendButton.addActionListener(this);
            screenshotButton.addActionListener(this);
            mergeButton.addActionListener(this);
            importButton.addActionListener(this);
            exportButton.addActionListener(this);

            content.add(panel, BorderLayout.CENTER);
            content.add(buttonPanel, BorderLayout.SOUTH);

            refreshStatus();

            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.setSize(1150, 850);
            this.setTitle(TEXTS[8]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean refreshStatus()
    {
        try
        {
            saveButton.setEnabled(false);

            int numberOfShotPoints = delayTimes.getNumberOfShotPoints();
            if(numberOfShotPoints < 1)
            {
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(TEXTS[5]);
                return false;
            }

            for(int i=1; i<numberOfShotPoints; ++i)
            {
                boolean result = delayTimes.isShotPointValid(i);
                if(result == false)
                {
                    statusLabel.setForeground(Color.RED);
                    statusLabel.setText(TEXTS[7] + Integer.toString(numberOfShotPoints) + TEXTS[14] + Integer.toString(i));
                    return false;
                }
            }

            if(delayTimes.isValid() == false)
            {
                statusLabel.setForeground(Color.RED);
                statusLabel.setText(delayTimes.errorMessage);
                return false;
            }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText(TEXTS[13]);
            saveButton.setEnabled(true);
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }

    }

    @Override
    public void handleGenericObjectListener(Object generatedBy, Object reference)
    {
        try
        {
            if(generatedBy == delayTimes)
            {
                refreshStatus();
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {}

    protected void copyScreenshotToClipboard()
    {
        try
        {
            Rectangle bounds = this.getBounds();
            Robot robot = new Robot();
            BufferedImage bufferedImage = robot.createScreenCapture(bounds);

            Transferable transferable = new ImageTransferable(bufferedImage);

            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(transferable, this);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    private class ImageTransferable implements Transferable
    {
        Image image;

        public ImageTransferable(Image image)
        {
            this.image = image;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            if(flavor.equals(DataFlavor.imageFlavor) && image != null)
            {
                return image;
            }
            else
            {
                throw new UnsupportedFlavorException(flavor);
            }
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
            {
                if (flavor.equals(flavors[i]))
                {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            confirmed = false;

            if(e.getSource() == screenshotButton)
            {
                copyScreenshotToClipboard();
            }
            else if(e.getSource() == importButton)
            {
                String filename = Tools_Chooser.getFileName();
                if(filename != null)
                {
                    delayTimes.importFile(filename);
                    panel.refreshTable();
                }
                else
                {
                    return;
                }

                refreshStatus();
            }
            else if(e.getSource() == exportButton)
            {
                String filename = Tools_Chooser.getFileName();
                if(filename != null)
                {
                    delayTimes.exportFile(filename);
                }
            }
            else if(e.getSource() == mergeButton)
            {
                String filename = Tools_Chooser.getFileName();
                if(filename != null)
                {
                    delayTimes.mergeFile(filename);
                    panel.refreshTable();
                }
                else
                {
                    return;
                }

                refreshStatus();
            }
            else if(e.getSource() == appendButton)
            {
                String filename = Tools_Chooser.getFileName();
                if(filename != null)
                {
                    delayTimes.appendFile(filename);
                    panel.refreshTable();
                }
                else
                {
                    return;
                }

                refreshStatus();
            }
            else if(e.getSource() == replaceButton)
            {
                String filename = Tools_Chooser.getFileName();
                if(filename != null)
                {
                    delayTimes.replaceFromFile(filename);
                    panel.refreshTable();
                }
                else
                {
                    return;
                }

                refreshStatus();
            }
            else if(e.getSource() == saveAsButton)
            {
                String filename = Tools_Chooser.getSaveFileName(null);
                if(filename != null)
                {
                    filename = Tools_Strings.confirmSuffix(filename, TEXTS[16]);
                    delayTimes.saveFile(filename);
                }

                return;
            }
            else if(e.getSource() == saveButton)
            {
                panel.commitEdits();
                calculator.setDelayTimeData(delayTimes);

                if(skipSave == false)
                {
                    int n = JOptionPane.showConfirmDialog(null, TEXTS[9], "", JOptionPane.YES_NO_OPTION);
                    if(n == JOptionPane.YES_OPTION)
                    {
                        calculator.save();
                    }
                    else
                    {
                        calculator.restore();
                        calculator.recalculate();
                    }

                    calculator.update();

                    n = JOptionPane.showConfirmDialog(null, TEXTS[10], "", JOptionPane.YES_NO_OPTION);
                    if(n == JOptionPane.YES_OPTION)
                    {
                        new ColumnsDialog();
                    }
                    Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
                }

                confirmed = true;
                this.dispose();

                RefractionContext.getInstance().refresh();
                panel.cleanup();

                if(skipSave == false)
                {
                    RefractionController controller = RefractionController.getInstance();
                    controller.checkDelayState();
                }
            }
            else if(e.getSource() == cancelButton)
            {
                this.dispose();
                RefractionContext.getInstance().refresh();
                panel.cleanup();
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
