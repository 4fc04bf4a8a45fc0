package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.SyntheticEnsembleWorker;
import com.BrasaLin.Tools.IconLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener
{
	protected WeakReference<WorkerSelectionListener> settingsRef;
	protected EnsembleWorker_Sequence sequence;
	protected JPopupMenu popupMenu = null;
	protected boolean showAll = true;
	
	public WorkerMenuButton(EnsembleWorker_Sequence sequence, boolean showAll, WorkerSelectionListener weakSettingsRef)
	{
		super();
		
		try 
		{
			this.sequence = sequence;
			this.showAll = showAll;
			settingsRef = new WeakReference<>(weakSettingsRef);
			
			URL url = IconLibrary.getResourceUrl(strings[1]);
			setToolTipText(strings[0]);
			if (url != null)
			{  
			    setIcon(new ImageIcon(url, strings[2]));
			}
			else
			{
				setText(strings[2]);
			}
			
			addMouseListener(this);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() instanceof WorkerMenuItem)
			{
				WorkerMenuItem item = (WorkerMenuItem) e.getSource();
				
				Class workerClass = item.worker.getClass();
				ClassLoader classLoader = getClass().getClassLoader();
				
				WorkerSelectionListener listener = settingsRef.get();
				if (listener != null)
				{
					try
					{
						listener.onWorkerSelected((EnsembleWorker_Base) workerClass.newInstance());
					}
					catch(Exception ex)
					{
						throw ex;
					}
				}
			}
		} 
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		
	}

	@Override
	public void mouseClicked(MouseEvent e) {}
	@Override
	public void mouseEntered(MouseEvent e) {}
	@Override
	public void mouseExited(MouseEvent e) {}
	
	protected void showPopupMenu(MouseEvent e)
	{
		try
		{
			if (popupMenu == null)
			{
				SyntheticEnsembleWorker manager = SyntheticEnsembleWorker.getInstance();
				ArrayList<String> categories = manager.listWorkers(showAll, sequence.getType());
				
				popupMenu = new JPopupMenu();
				
				for (String category : categories)
				{
					JMenu categoryMenu = new JMenu(category);
					popupMenu.add(categoryMenu);
					
					ArrayList<EnsembleWorker_Base> workers = manager.workersOf(category);
					for (EnsembleWorker_Base w : workers)
					{
						WorkerMenuItem item = new WorkerMenuItem(w);
						item.addActionListener(this);
						categoryMenu.add(item);
					}
				}
			}
			
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	@Override
	public void mousePressed(MouseEvent e)
	{
		try
		{
			showPopupMenu(e);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void mouseReleased(MouseEvent e) 
	{
		
	}
	
    protected static class WorkerMenuItem extends JMenuItem
    {
        public EnsembleWorker_Base worker;
        
        public WorkerMenuItem(EnsembleWorker_Base worker)
        {
        	super();
        	
            this.setText(worker.concat());
            this.worker = worker;

        }
    }

	private static final String[] strings;
	// Decodes the packed string table
	static
	{
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		int pos = -1;
		outer: while (true)
		{
			pos++;
			char[] chars = packed.substring(pos, Math.min(pos + chunkLength, packed.length())).toCharArray();
			int charCount = chars.length;
			int seed = 21;
			int index = 0;
			while (true)
			{
				if (charCount <= index)
				{
					String value = new String(chars).intern();
					decoded[count++] = value;
					if ((pos += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(pos);
						break;
					}
					strings = decoded;
					break outer;
				}
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 122;
						break;
					case 2:
						mask = 44;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 65;
						break;
					case 5:
						mask = 126;
						break;
					default:
						mask = 103;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ mask));
				index++;
			}
		}
	}

	public interface WorkerSelectionListener
	{
		void onWorkerSelected(EnsembleWorker_Base worker);
	}

}
