/*
 * Modal dialog that hosts a SequenceView for a processing sequence and lets the user run it or
 * cancel. The constructor builds the view and a button row, starts a two-second timer that reports
 * to actionPerformed, and shows the dialog before returning, so construction blocks until the
 * dialog closes. Run wraps the view's worker in a SequenceAction with fixed parameters, hands it
 * to RefractionContext and closes the dialog. buildSequenceAction assembles a similar action but
 * does not run it. Labels and parameter keys come from a string table filled in the static block.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;

/**
 * Sequence dialog
 */
public class SequenceDialog extends JDialog
        implements ActionListener {

    protected SequenceView sequenceView;
    protected JButton runButton;
    protected JButton cancelButton;
    /**
     * Repeats every 2000 ms and delivers its ticks to actionPerformed with the timer as source.
     */
    protected Timer timer;
    private static final String[] strings;

    //Decode the string table, stored in two parts
    static {
        // Two tables are read in turn into one array of 15 slots. Chunks of the first start at
        // length 5 with seed 84, and chunks of the second start at length 6 with seed 119. In
        // both, the character after each chunk sets the next chunk's length, and each character is
        // XORed with the seed combined with a key cycling every seven positions.
        String[] decoded = new String[15];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = 5;
        int offset = -1;
        int seed = 84;
        boolean secondPart = false;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + partLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 77;
                        break;
                    case 4:
                        key = 9;
                        break;
                    case 5:
                        key = 19;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            // The loop ends after the second table; after the first, the state is reset so
            // decoding continues filling the same array at the next free slot.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = data.length();
            partLength = 6;
            offset = -1;
            seed = 119;
        }
        strings = decoded;
    }

    public SequenceDialog() {
        // These first buttons are replaced by the ones createButton returns below, and
        // actionPerformed compares event sources against the replacements.
        runButton = new JButton(strings[3]);
        cancelButton = new JButton(strings[13]);
        timer = new Timer(2000, this);
        try {
            //Initiate dialog
            getContentPane().setLayout(new BorderLayout());
            sequenceView = new SequenceView(strings[10],
                    EnsembleWorker_Sequence.SequenceType.Processing);
            getContentPane().add(sequenceView,
                    BorderLayout.CENTER);

            //Button selections
            LinearLayoutWidget linearLayoutWidget_Buttons = new LinearLayoutWidget(
                    LinearLayoutWidget.Direction.Horizontal, 3, null);
            // createButton registers this dialog as the listener and returns the new button, which
            // is stored so that actionPerformed can match the event source.
            cancelButton = linearLayoutWidget_Buttons.createButton(strings[9], this, 0);
            runButton = linearLayoutWidget_Buttons.createButton(strings[4], this, 0);
            linearLayoutWidget_Buttons.addStretch(10);
            getContentPane().add(linearLayoutWidget_Buttons,
                    BorderLayout.SOUTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            // Enlarges the packed size by fixed amounts: a packed 300 by 200 dialog becomes 450 by
            // 700.
            setSize(getSize().width + 150, getSize().height + 500);
            setLocationRelativeTo(null);
            // Started before setVisible, which blocks for this application-modal dialog, so
            // anything after it runs only once the dialog has been closed.
            timer.start();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Build a sequence action from the current dialog
     *
     * @return The popup sequence as an action
     */
    public SequenceAction buildSequenceAction()
            throws Exception {
        // Unlike runSequence, this sets no sequence type, uses different parameter keys and
        // values, and neither runs the action nor closes the dialog.
        SequenceAction sequenceAction = new SequenceAction();
        sequenceAction.parameters.string_put(strings[11], strings[7]);
        sequenceAction.parameters.bool_put(strings[1], false);
        sequenceAction.parameters.bool_put(strings[5], false);
        sequenceAction.sequence = sequenceView.getWorker();
        return sequenceAction;
    }

    /**
     * Run the current sequence
     */
    public void runSequence() {
        try {
            SequenceAction sequenceAction = new SequenceAction();
            // The sequence type is set to Processing, the same type the view was built with.
            sequenceAction.settings.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
            sequenceAction.sequence = sequenceView.getWorker();
            sequenceAction.parameters.string_put(strings[6], strings[8]);
            sequenceAction.parameters.bool_put(strings[2], false);
            sequenceAction.parameters.bool_put(strings[14], true);
            // Runs the action through the shared RefractionContext. If runAction throws, dispose
            // is skipped and the dialog stays open after the error is reported.
            RefractionContext.getInstance().runAction(sequenceAction);
            dispose();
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
            // The two checks are independent; a timer tick matches neither source and does
            // nothing.
            if (e.getSource() == runButton) {
                runSequence();
            }
            if (e.getSource() == cancelButton) {
                dispose();
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
