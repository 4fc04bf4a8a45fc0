/*
 * Fills a table with one row per lateral column of the project's velocity volume, taking the first
 * depth sample as the surface value. It draws once at construction if the context is ready, then
 * registers with the messenger and redraws whenever an eikonal-model message carries a
 * TomographyProject.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyProject;
import com.BrasaLin.Refraction.Tomography.TomographyVelocity;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

/** The tomography result: the surface velocity of each column of the tomography volume; follows each new eikonal result. */
public class TomographyLabels extends JPanel implements Messenger.Listener
{
	protected static final String[] LABELS = { "X", "Y", "Velocity" };

	protected final JTable table = new JTable();

	/** The column labels of the result table. */
	public static String[] labels()
	{
		return LABELS;
	}

	public TomographyLabels()
	{
		super(new BorderLayout());
		add(new JScrollPane(table), BorderLayout.CENTER);
		try
		{
			// When the context is not ready there is no project to read, so the table starts
			// empty.
			if (RefractionContext.getInstance().isReady())
				show(RefractionContext.getInstance().tomographyProject());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		Messenger.singleton().addListener(this);
	}

	protected void show(TomographyProject project)
	{
		// Each call builds a new model, so old rows are replaced rather than appended to.
		DefaultTableModel model = new DefaultTableModel(labels(), 0);
		TomographyVelocity v = project.velocityModel();
		for (int i = 0; i < v.volume.length; i++)
			for (int j = 0; j < v.volume[i].length; j++)
				model.addRow(new Object[] { v.x0 + i * v.dx, v.y0 + j * v.dy, v.volume[i][j][0] });
		table.setModel(model);
	}

	@Override
	public void handleMessenger(Messenger.Message msg, Object sender, Object data)
	{
		// Other messages, and messages carrying other data, are ignored.
		if (msg == Messenger.Message.EikonalModelChanged && data instanceof TomographyProject)
			show((TomographyProject) data);
	}
}
