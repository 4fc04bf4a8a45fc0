/*
 * Opens a frame titled "Stacks" holding a StackPanel2, sized 1200 × 800 and centred on screen.
 * Constructing it shows it at once, and closing it disposes it.
 */
package com.BrasaLin.Stack;

import com.BrasaLin.Windows.Stack.StackPanel2;

import javax.swing.JFrame;

/** A window with the stack panel. */
public class StackWindow extends JFrame
{
	public StackWindow()
	{
		super("Stacks");
		setContentPane(new StackPanel2());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setSize(1200, 800);
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
