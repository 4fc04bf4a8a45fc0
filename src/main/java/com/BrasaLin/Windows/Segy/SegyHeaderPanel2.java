/*
 * Puts a SegyFilePanel, with its dictionary row shown, above two tabs built on the same Segy
 * object, so all three work on that one instance.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

//	The file of the SEG-Y viewer: the file and dictionary choice, the text header and the
//	header byte browser.
public class SegyHeaderPanel2 extends JPanel
{
	public SegyHeaderPanel2(Segy segy, Segy_Dictionary dictionary)
	{
		super(new BorderLayout());
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("EBCDIC", new SegyTextHeaderWidget(segy));
		tabs.addTab("Bytes", new IntegrityCheck(segy));
		add(new SegyFilePanel(segy, dictionary, true), BorderLayout.NORTH);
		add(tabs, BorderLayout.CENTER);
	}
}
