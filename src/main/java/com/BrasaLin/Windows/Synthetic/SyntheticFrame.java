/*
 * Creates the main window, which holds a single SynthesisPanel filling the centre, and takes its
 * title from a small decoded string table. The constructor sizes and centres the frame but never
 * shows it, so the caller must call setVisible. Closing the window exits the application, and
 * construction failures are only reported to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JFrame;

public class SyntheticFrame extends JFrame
{
    // Layout...
    protected SynthesisPanel panel;

    // Strings...
    private static final String[] strings;

    // Decodes the string table, chunk by chunk, from an encoded blob...
    static
    {
        // This has room for two chunks, and the single blob must not yield more.
        String[] decoded = new String[2];
        int count = 0;
        String blob = "";
        int blobLength = blob.length();
        int chunkLength = '%';
        int position = -1;
        int key = 108;
        while(true)
        {
            position++;
            char[] chars = blob.substring(position, Math.min(position + chunkLength, blob.length())).toCharArray();
            for(int index = 0; index < chars.length; index++)
            {
                int mask;
                switch(index % 7)
                {
                    case 0: mask = 68; break;
                    case 1: mask = 75; break;
                    case 2: mask = 78; break;
                    case 3: mask = 7; break;
                    case 4: mask = 118; break;
                    case 5: mask = 34; break;
                    default: mask = 110; break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // The loop stops before reading a length character past the end, which makes this a
            // one-blob form of the dialog's decoder.
            if(position >= blobLength) break;
            chunkLength = blob.charAt(position);
        }
        strings = decoded;
    }

	public SyntheticFrame()
	{ 
		try
		{
		    panel = new SynthesisPanel();
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(panel, BorderLayout.CENTER);
			setSize(1100, 950);
			// Centring comes after setSize so that the final 1100 by 950 size is what gets
			// centred.
			setLocationRelativeTo(null);
			setTitle(strings[0]);
	        setDefaultCloseOperation(EXIT_ON_CLOSE);
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
