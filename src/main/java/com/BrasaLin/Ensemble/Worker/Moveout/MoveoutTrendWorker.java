package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base
	implements IParameterWidgetListener, Messenger.Listener, ActionListener {

	protected Ensemble ensemble = null;
	protected float[] samples = null;

	protected LinearLayoutWidget editorLayout = null;
	
	protected JCheckBox enabledBox = null;
	protected SliderWidget slider = null;	

	private static final String[] STRINGS;

	// decodes the encoded string table
	static {
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int sourceLength = ""
				.length();
		char chunkLength = '\u0003';
		int pos = -1;
		outer: while (true) {
			int key = 83;
			pos++;
			String chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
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
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < sourceLength) {
									chunkLength = source.charAt(pos);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0007';
								pos = -1;
								break;
						}
						key = 21;
						pos++;
						chunk = source.substring(pos, Math.min(pos + chunkLength, source.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 93;
							break;
						case 1:
							mask = 28;
							break;
						case 2:
							mask = 82;
							break;
						case 3:
							mask = 13;
							break;
						case 4:
							mask = 72;
							break;
						case 5:
							mask = 8;
							break;
						default:
							mask = 26;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public MoveoutTrendWorker() {
		super();
		try {
			String[] strings = STRINGS;
			workerName = strings[0];
			category = strings[9];
			description = strings[2];
			streamMode = true;
			listening = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() { return STRINGS[7]; }
	
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object param) {
		try
		{
			// re-broadcast when the moveout trend has been modified
			if (message == Messenger.Message.MoveoutTrendModified)
			{
				broadcast(this, STRINGS[5]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	@Override
	public void handleParameterWidgetChanged(Object sender) 
	{
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			if (e.getSource() == enabledBox)
			{
				getParametersFromWidget();
				broadcast(this, STRINGS[6]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
		
	@Override
	public void getParametersFromWidget() 
	{
		try
		{
			if (editorLayout == null)
				return;
			
			if (enabledBox != null)
				parameters.bool_put(STRINGS[4], enabledBox.isSelected());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		} 
	}
	
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				editorLayout.addStretch(10);  // bottom glue
				
			}
			
			return editorLayout;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void work(Ensemble ens) throws Exception {
		try
		{
			ensemble = ens;
			
			parameters.bool_get(STRINGS[3], false);

			RefractionContext.getInstance().getMoveoutTrend().apply(ensemble, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();
		}
	}

	@Override
	public int outputCount() { return 1; }

	@Override
	public boolean outputValid(int index) throws Exception {
		try
		{
			if (index != 0)
				return false;

			return (ensemble != null);
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public String outputName(int index) throws Exception {
		try
		{
			if (index == 0)
				return STRINGS[8];
		}
		catch (Exception e)
		{
			throw e;
		}
		return STRINGS[1];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try
		{
			if (index == 0)
				return ensemble;

			return null;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	@Override
	public void reloadEditorWidgetFromParams() {
	}
}
