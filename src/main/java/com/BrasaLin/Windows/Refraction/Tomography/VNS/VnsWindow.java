/*
 * Registers with the messenger at construction and rebuilds its table from every VNS-model message
 * that carries a VelocityModel.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.BrasaLin.Refraction.Tomography.VNS.VelocityModel;
import com.SoldeBex.Shared.Messenger;

/** The layers of the last VNS velocity model: top depth and velocity, top layer first. */
public class VnsWindow extends JPanel implements Messenger.Listener
{
	protected final JTable table = new JTable();

	public VnsWindow()
	{
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		Messenger.singleton().addListener(this);
	}

	@Override
	public void handleMessenger(Messenger.Message msg, Object sender, Object data)
	{
		if (msg != Messenger.Message.TomoVNSModelChanged || !(data instanceof VelocityModel))
			return;
		VelocityModel m = (VelocityModel) data;
		// A new model for each message drops the previous layers.
		DefaultTableModel model = new DefaultTableModel(new Object[] { "Top", "Velocity" }, 0);
		// The arrays hold the deepest layer first, so reading them backwards puts the shallowest
		// layer on the first row.
		for (int i = m.model.length - 1; i >= 0; i--)
			model.addRow(new Object[] { m.tops[i], m.model[i] });
		table.setModel(model);
	}
}
