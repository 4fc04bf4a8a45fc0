/*
 * Builds a vertical panel that holds a mode option widget and then two sections, each with an
 * enlarged blue heading above an empty placeholder panel. All visible texts come from labelText,
 * which a static initializer fills before any instance exists. isModeOne and isModeTwo read the
 * option widget's selected index. setTrace only stores the trace.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.OptionWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickSourcePanel extends LinearLayoutWidget {

    protected PlaceholderPanel sourcePanel;
    protected PlaceholderPanel receiverPanel;
    protected OptionWidget modeWidget;
    protected EnsembleTrace trace;

    public boolean isModeOne() {
        // Only index 1 counts here, and isModeTwo checks only index 2, so any other index makes
        // both methods false.
        return (modeWidget.getSelectedIndex() == 1);
    }

	public boolean isModeTwo() {
        return (modeWidget.getSelectedIndex() == 2);
    }

	public void setTrace(EnsembleTrace trace) {
        try {
            this.trace = trace;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PickSourcePanel() {
        super(Direction.Vertical, 0, null);

        sourcePanel = new PlaceholderPanel();
        receiverPanel = new PlaceholderPanel();

        try {
            // Every labelText index used in this constructor must stay below 6, the size of the
            // decoded array.
            modeWidget = new OptionWidget(Direction.Vertical, labelText[2], labelText[5], labelText[3], labelText[0]);
            addComponent(modeWidget, 0);

            JLabel label = new JLabel(labelText[1]);
            Tools_FontChanger.changeSizeOfFont(label, 3);
            label.setForeground(Color.blue);
            addComponent(label, 0);
            addComponent(sourcePanel, 10);

            label = new JLabel(labelText[4]);
            Tools_FontChanger.changeSizeOfFont(label, 3);
            label.setForeground(Color.blue);
            addComponent(label, 0);
            addComponent(receiverPanel, 10);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * An empty JPanel subclass that gives the source and receiver slots their own type.
     */
    protected class PlaceholderPanel extends JPanel {}
	/**
	 * Assigned once, inside the static block, when the second decoding pass ends.
	 */
	private static final String[] labelText;

	// Decodes the packed string table
	static {
		// Holds six entries, so both passes together must produce no more than six chunks. Each
		// chunk's length is the character that comes just before it in the packed text, and the
		// first length is the initial chunkLength.
		String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '!';
        int position = -1;

        outer: while (true) {
            // The first pass uses seed 94 and the second pass uses 81, so each pass masks its
            // characters differently.
            int seed = 94;
            position++;
            String chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));

            // Stage -1 marks the first pass and is handled by the default branch. Stage 0 marks
            // the second pass.
            int stage = -1;

            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                // Steps past the chunk just read. If text remains, the character
                                // there becomes the next chunk's length.
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                // Publishes the array only after the second pass has used up its
                                // text.
                                labelText = decoded;
                                break outer;

                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                // The first pass's text is used up, so the second source is loaded
                                // and position is reset to -1; the increment below makes it 0.
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = ' ';
                                position = -1;
                                break;
                        }
                        seed = 81;
                        position++;
                        chunk = packed.substring(position, Math.min(position + chunkLength, packed.length()));
                        stage = 0;
                        break;
                    }

                    int key;
                    // The key repeats every seven characters. For example, index 9 gives 9 % 7 = 2
                    // and key 65, so in the first pass the mask is 94 ^ 65 = 31.
                    switch (index % 7) {
                        case 0:
                            key = 94;
                            break;

                        case 1:
                            key = 53;
                            break;

                        case 2:
                            key = 65;
                            break;

                        case 3:
                            key = 122;
                            break;

                        case 4:
                            key = 33;
                            break;

                        case 5:
                            key = 100;
                            break;

                        default:
                            key = 65;
                            break;
                    }

                    // XOR with the same mask is its own inverse, so applying the mask again
                    // restores the input character.
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
