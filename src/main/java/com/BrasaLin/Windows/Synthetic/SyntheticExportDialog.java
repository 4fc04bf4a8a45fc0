/*
 * Builds a modal dialog that collects three values, two offsets placed below the header range
 * minimum and a save file name, then passes them as a SyntheticExportSettings to the shared
 * RefractionContext for export. The constructor lays out the widgets and seeds the offset defaults
 * from the range that RefractionHelper returns. It then shows the dialog, and because the dialog
 * is application-modal the constructor returns only after it closes. actionPerformed routes the
 * browse, confirm and cancel buttons. Confirm bounds each value by the one extracted before it.
 * Labels and initial texts come from the static string table, which is decoded before any instance
 * field initializer runs.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.SyntheticExportSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticExportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    // Layout...
    protected JButton confirmButton = new JButton(strings[12]);
    protected JButton cancelButton = new JButton(strings[16]);
    /**
     * These start with texts from the string table, and the constructor later overwrites the two
     * offset fields with values computed from the range.
     */
    protected JTextField firstValueField = new JTextField(strings[8]);
    protected JTextField secondValueField = new JTextField(strings[17]);
    protected JTextField thirdValueField = new JTextField(strings[13]);
    protected JTextField firstOffsetField = new JTextField(strings[2]);
    protected JTextField secondOffsetField = new JTextField(strings[7]);
    /**
     * This field is disabled, so only the browse button can fill it, and while it is empty,
     * confirm does nothing.
     */
    protected JTextField fileNameField = new JTextField("");
    protected FileChooserWidget fileChooserWidget;
    protected JButton browseButton;
    
    // Variables...
    protected Range_Double valueRange;

    // Strings...
    private static final String[] strings;

    // Decodes the string table, chunk by chunk, from two encoded blobs...
    static
    {
        // Each decoded chunk from either blob takes the next slot, so the two blobs together must
        // not yield more than 23 chunks.
        String[] decoded = new String[23];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        // Only the first chunk's length is given here; every later length is read from the
        // character that follows the previous chunk.
        int chunkLength = '\u0015';
        // Starting at -1 makes the increment at the top of the loop land on 0 for the first chunk,
        // and later it steps past the length character.
        int position = -1;
        int key = 86;
        boolean secondBlob = false;
        while(true)
        {
            position++;
            char[] chars = blob.substring(position, Math.min(position + chunkLength, blob.length())).toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                switch(index % 7)
                {
                    case 0: mask = 88; break;
                    case 1: mask = 124; break;
                    case 2: mask = 17; break;
                    case 3: mask = 111; break;
                    case 4: mask = 66; break;
                    case 5: mask = 44; break;
                    default: mask = 70; break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // Trace: a 21-character first chunk spans positions 0 to 20, position becomes 21, and
            // the length is read there; the next pass increments to 22, where that chunk begins.
            position += chunkLength;
            if(position < blobLength)
            {
                chunkLength = blob.charAt(position);
                continue;
            }
            // When the first blob runs out, decoding restarts on the second blob with its own
            // first length and key, and running out a second time ends the loop.
            if(secondBlob) break;
            blob = "";
            blobLength = blob.length();
            chunkLength = '\u0013';
            position = -1;
            key = 71;
            secondBlob = true;
        }
        strings = decoded;
    }
	
	public SyntheticExportDialog()
	{ 
		try
		{
		    // Initialize...
		    getContentPane().setLayout(new BorderLayout());
		    valueRange = RefractionHelper.headerRange(strings[6], true, true);
		    double rangeMin = valueRange.rangeMin();
		    // The int cast truncates the range ends for display, so a minimum of 1234.7 shows as
		    // "1234".
		    String rangeFrom = Integer.toString((int)valueRange.rangeMin());
		    String rangeTo = Integer.toString((int)valueRange.rangeMax());
		    String rangeString = rangeFrom + strings[4] + rangeTo;
		    LinearLayoutWidget verticalLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		    JLabel inputsLabel = verticalLayout.createLabel(strings[14], 0, 0);
		    inputsLabel.setForeground(Color.blue);
		    GridLayoutWidget gridLayout = verticalLayout.createGridLayoutWidget(3, strings[19], 0);
		    int id = 0;
            gridLayout.addSimple(id++, new JLabel(strings[21]), firstValueField);
            gridLayout.addSimple(id++, new JLabel(strings[3]), new JLabel(rangeString));
            gridLayout.addSimple(id++, new JLabel(strings[1]), firstOffsetField);
            gridLayout.addSimple(id++, new JLabel(strings[5]), secondValueField);
            gridLayout.addSimple(id++, new JLabel(strings[10]), secondOffsetField);
            gridLayout.addSimple(id++, new JLabel(strings[11]), thirdValueField);
		    // The defaults sit 200 and 800 below the minimum; with rangeMin 1000 they are 800.0
		    // and 200.0, which fall inside the offset bounds computed on confirm (800 within
		    // -1000..900, then 200 within -1200..700).
		    firstOffsetField.setText(Double.toString(rangeMin - 200.0));
		    secondOffsetField.setText(Double.toString(rangeMin - 800.0));
		    LinearLayoutWidget fileLayout = verticalLayout.createHorizontal(3, strings[18], 0);
		    fileLayout.addComponent(fileNameField, 10);
		    fileNameField.setEnabled(false);
		    browseButton = fileLayout.createButton(strings[20], this, 0);
		    LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
		    buttonsLayout.addComponent(confirmButton, 0);
		    buttonsLayout.addComponent(cancelButton, 0);
		    confirmButton.addActionListener(this);
		    cancelButton.addActionListener(this);
		    buttonsLayout.addStretch(10);
		    
		    // Construct...
		    getContentPane().add(verticalLayout, BorderLayout.CENTER);
		    getContentPane().add(buttonsLayout, BorderLayout.SOUTH);
		    Tools_FontChanger.changeSizeOfFont(buttonsLayout, -2, null, true);
            Tools_FontChanger.changeSizeOfFont(verticalLayout, -2, null, true);
            // Because the dialog is modal, setVisible(true) blocks until dispose. pack runs first
            // so that setSize can fix the width at 400 while keeping the packed height.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
			setSize(400, getSize().height);
			setTitle(strings[0]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}
		catch(Exception x)
		{
			// If any step fails, the dialog may be left partly built, and the exception goes only
			// to ExceptionMonitor.
			ExceptionMonitor.add(x);
		}
	}

	protected boolean canConfirm()
	{
	    return true;
	}

	@Override
    public void handleGenericObjectListener(Object source, Object data)
	{

	}

    @Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
	        // browseButton...
	        if(event.getSource() == browseButton)
	        {
	            String filters = strings[22];
	            String fileName = Tools_Chooser.getSaveFileName(filters);
	            // A null name means the chooser was cancelled, so the field keeps its previous
	            // text.
	            if(fileName == null) return;
                fileNameField.setText(fileName);
                return;
	        }
	        
	        // confirmButton...
		    if(event.getSource() == confirmButton)
		    {
		        // Initialize...
		        RefractionContext rc = RefractionContext.getInstance();
		        // The offset bounds are anchored on this minimum rather than on anything typed in
		        // the dialog.
		        double rangeMin = valueRange.rangeMin();
		        
	            // Collect all parameters...
	            SyntheticExportSettings params = new SyntheticExportSettings();
	            // The last two arguments for each later value derive from the value extracted
	            // before it; for example, firstValue 3000 gives 3300 and 13000 for secondValue.
	            params.firstValue = Tools_Widget.extractDouble(firstValueField, 3000.0, 300.0, 10000.0);
	            params.secondValue = Tools_Widget.extractDouble(secondValueField, 6000.0, params.firstValue + 300.0, params.firstValue + 10000.0);
	            params.thirdValue = Tools_Widget.extractDouble(thirdValueField, 8000.0, params.secondValue + 300.0, params.secondValue + 10000.0);
	            // Both offsets are chained the same way, first against rangeMin, then against
	            // firstOffset; with firstOffset -2000 the second gets -4000 and -2100.
	            params.firstOffset = Tools_Widget.extractDouble(firstOffsetField, -2000.0, rangeMin - 2000.0, rangeMin - 100.0);
	            params.secondOffset = Tools_Widget.extractDouble(secondOffsetField, -4000.0, params.firstOffset - 2000.0, params.firstOffset - 100.0);
                params.fileName = fileNameField.getText();

                // With no file chosen, the method returns silently and the dialog stays open, with
                // nothing exported.
                if(params.fileName.isEmpty())
                {
                    return;
                }
	            
	            // Hand the parameters over to the refraction context...
	            rc.export(params);
	            dispose();
		    }
		    
		    // cancelButton...
		    if(event.getSource() == cancelButton)
		    {
		        // Cancel closes the dialog without building or exporting any settings.
		        dispose();
		    }
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
