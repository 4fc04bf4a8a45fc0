package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayEntryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JButton okButton = new JButton(labels[10]);
    protected ArrayList<JButton> rowButtons = new ArrayList<JButton>();
    protected ArrayList<JTextField> valueFields;

    public DelayEntryDialog() {
        valueFields = new ArrayList<JTextField>();

        try {

            getContentPane().setLayout(new BorderLayout());

            int numRows = RefractionContext.getInstance().getDelayCount();
            GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3);


            int row = 0;
            for (int i = 1; i <= numRows; i++, row++) {
                JLabel label = new JLabel(String.format(labels[7], i));
                JTextField valueField = new JTextField(labels[6]);
                valueFields.add(valueField);
                JButton btn = new JButton(labels[3]);
                btn.addActionListener(this);
                rowButtons.add(btn);
                gridLayoutWidget.addComponent(label, row, 0, 1.0, 0.0);
                gridLayoutWidget.addComponent(valueField, row, 1, 1.0, 2.0);
                gridLayoutWidget.addComponent(btn, row, 2, 1.0, 0.0);
            }

            //Bottom: OK button
            LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonsLayout.addStretch(10);
            buttonsLayout.addComponent(okButton, 0);
            buttonsLayout.addStretch(10);
            okButton.addActionListener(this);

            getContentPane().add(gridLayoutWidget, BorderLayout.CENTER);
            getContentPane().add(buttonsLayout, BorderLayout.SOUTH);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width + 100, getSize().height);
            setTitle(labels[1]);
            setLocationRelativeTo(null);  // centered on the screen.
            setVisible(true);
            requestFocus();
        } catch (
                Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }


    @Override
    public void handleGenericObjectListener(Object sender, Object value) {
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            RefractionContext model = RefractionContext.getInstance();
            for (int i = 0; i < rowButtons.size(); i++) {
                if (actionEvent.getSource() == rowButtons.get(i)) {
                    double velocity = Tools_Widget.extractDouble(valueFields.get(i), 2000.0, 10.0, 50000.0);
                    String colName = Pecos.getColNameVel(i + 1);
                    String sql = String.format(labels[2], colName, velocity);
                    model.getDatabase().executeUpdate(sql);
                    sql = String.format(labels[4], colName, velocity);
                    model.getDatabase().executeUpdate(sql);
                    model.update();
                    History hist = model.getHistory();
                    hist.addWithTime(labels[8]);
                    hist.add(colName + labels[5] + Double.toString(velocity));
                }
            }
            if (actionEvent.getSource() == okButton) {
                dispose();
            }
        } catch (
                Exception exc) {
            ExceptionMonitor.add(exc);
        }
    }

    private static final String[] labels;
    static {
        String[] decoded = new String[11];
        int count = 0;

        // Encoded text is read in chunks; each chunk's length precedes it
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\u0005';
        int position = -1;

        outer:
        while (true) {
            int seed = 83;
            position++;
            String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 46;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 10;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 20;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 39;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (seed ^ mask));
                }

                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < encodedLength) {
                            chunkLength = encoded.charAt(position);
                            continue outer;
                        }
                        // prepare next encoded block
                        encoded = "";
                        encodedLength = encoded.length();
                        chunkLength = '\u0006';
                        position = -1;
                        break;
                }
                seed = 43;
                position++;
                chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
                stage = 0;
            }
        }
    }


}
