/*
 * Prompts for the user name in a modal OK/Cancel dialog and stores the entered text in
 * SharedApplicationData, where the library loader reads it back. The label and title texts are
 * decoded once into dialogStrings when the class loads.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EchosUserDialog
{

	
	/**
	 * Two entries: index 0 is the field label and index 1 the dialog title.
	 */
	private static final String[] dialogStrings = decodeStrings( "", 13, 119, 2 );

	// Decodes length-prefixed strings; the length of the first one is passed in.
	private static String[] decodeStrings( String data, int firstLength, int key, int count )
	{
		// Holds count strings, so the data must encode no more than count strings to fit the
		// array.
		String[] strings = new String[count];
		int index = 0;
		int length = firstLength;
		int pos = 0;
		
		while( true )
		{
			char[] chars = data.substring(pos, Math.min(pos + length, data.length())).toCharArray( );
			
			for( int j = 0; j < chars.length; j++ )
			{
				int mask;
				
				// Uses the same length-prefixed layout and period-7 mask cycle as in EchosLibrary,
				// with its own mask values; for key 119 and j = 0 each char is XORed with 119^58 =
				// 77.
				switch( j % 7 )
				{
				case 0:
					mask = 58;
					break;
				case 1:
					mask = 13;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 117;
					break;
				}
				
				chars[j] = (char)( chars[j] ^ ( key ^ mask ) );
			}
			
			strings[index++] = new String( chars ).intern( );
			pos += length;
			
			if( pos >= data.length( ) )
			{
				return( strings );
			}
			
			length = data.charAt( pos );
			pos++;
		}
	}

	public static void showUserDialog( ) 
	{
		try
		{
			
			int i;
			
			i = 100;
			
			
			final String[] strings = dialogStrings;
			
			JLabel label = new JLabel( strings[0] );

			SharedApplicationData shared = SharedApplicationData.singleton( );
			// Prefills the text field with the currently stored name so the user can edit it.
			String echosUser = shared.getEchosUser( );

			// One row of two columns with 10-pixel gaps puts the label on the left and the field
			// on the right, at a preferred size of 400x50.
			JPanel panel = new JPanel( new GridLayout(1,2,10,10 )  );

			Dimension d = new Dimension( 400, 50 );
			panel.setPreferredSize( d );

            JTextField textfield = new JTextField( echosUser );

            panel.add( label );
            panel.add( textfield );

            int choice = JOptionPane.showConfirmDialog( null, panel, strings[1], JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE );

			// Only OK saves, and the text is stored as typed, even when empty; Cancel or closing
			// the dialog leaves the stored name unchanged.
			if( choice == JOptionPane.OK_OPTION )
			{  
				String userString = textfield.getText( );
				
				SharedApplicationData.singleton( ).setEchosUser( userString );
				
			}
		}
		catch( Exception e )
		{
			// Errors are handed to ExceptionMonitor instead of propagating to the caller.
			ExceptionMonitor.add( e );
		}
	}
}
