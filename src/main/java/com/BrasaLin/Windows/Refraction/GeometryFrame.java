/*
 * Window holding a new GeometryWidget and titled from it; closing only hides it, so the same frame
 * can be shown again.
 */
package com.BrasaLin.Windows.Refraction;

import java.awt.BorderLayout;

import javax.swing.JFrame;

//	A window of its own for the project's geometry table (GeometryWidget).
public class GeometryFrame extends JFrame
{
	public GeometryFrame()
	{
		GeometryWidget widget = new GeometryWidget();
		setTitle(widget.getFrameTitle());
		getContentPane().add(widget, BorderLayout.CENTER);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(900, 600);
		setLocationRelativeTo(null);
	}
}
