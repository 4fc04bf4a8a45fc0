package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.EnsembleSettingsWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener
{
	protected boolean advancedMode;
protected Ensemble m_inputEnsemble = null;

protected LinearLayoutWidget m__layout;
protected SliderWidget m__time0Slider;
protected EnsembleSettingsWidget m__firstSettingsTab;
protected EnsembleSettingsWidget m__secondSettingsTab;
protected EnsembleSettingsWidget m__thirdSettingsTab;
private static RefractionContext[] refractionCache;

private static final String[] strings;

// Decodes the string table
static
{
String[] table = new String[28];
int count = 0;
RefractionContext[] cache = new RefractionContext[1];
String encoded = "";
int encodedLength = "".length();
setRefractionCache(cache);
char chunkLength = '\r';
int position = -1;

decode:
while (true)
	{
	int key = 76;
	position++;
	String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
	int stage = -1;
	
	while (true)
		{
		char[] chars = chunk.toCharArray();
		
		for (int k = 0; k < chars.length; k++)
			{
			int mask;
			switch (k % 7)
				{
				case 0:
					mask = 67;
				break;
				case 1:
					mask = 51;
				break;
				case 2:
					mask = 106;
				break;
				case 3:
					mask = 31;
				break;
				case 4:
					mask = 96;
				break;
				case 5:
					mask = 34;
				break;
				default:
					mask = 85;
				break;
				}
			chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
		
		String decoded = new String(chars).intern();
		table[count++] = decoded;
		position += chunkLength;
		
		if (stage == 0)
			{
			if (position < encodedLength)
				{
				chunkLength = encoded.charAt(position);
				}
			else
				{
				break decode;
				}
			}
		else
			{
			if (position < encodedLength)
				{
				chunkLength = encoded.charAt(position);
				continue decode;
				}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			}
		
		key = 80;
		position++;
		chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
		stage = 0;
		}
	}

strings = table;
}

//* ================================================================
//*                        SliderTimeShiftWorker
//* ================================================================
public SliderTimeShiftWorker()
{
try
	{
	workerName = strings[6];
	description = strings[23];
	category = strings[18];
	enabled = true;
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* ================================================================
//*                               uniqueID
//* ================================================================
@Override
public String uniqueID()
{
return strings[3];
}

//* ================================================================
//*                        handleParameterWidgetChanged
//* ================================================================
public void handleParameterWidgetChanged(Object arg)
{
try
	{
	getParametersFromWidget();
	broadcast(this, strings[7]);
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* ================================================================
//*                             handleMessenger
//* ================================================================
public void handleMessenger(Messenger.Message message, Object sender, Object data)
{
}

//* ================================================================
//*                       handleGenericObjectListener
//* ================================================================
public void handleGenericObjectListener(Object sender, Object data)
{
try
	{
	getParametersFromWidget();
	broadcast(this, strings[13]);	
	}
	
catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* ================================================================
//*                             actionPerformed
//* ================================================================
@Override
public void actionPerformed(ActionEvent event)
{
try
	{	
	broadcast(this, strings[13]);
	}
	
catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* =====================================================
//*                   getParametersFROMWidget
//* =====================================================
@Override
public void getParametersFromWidget()
{
try
	{
	if (m__layout == null) return;
	
	try
		{
		parameters.double_put(strings[14], m__time0Slider.getDoubleValue());
		if (m__firstSettingsTab != null) m__firstSettingsTab.saveSettings();
		}
		
	catch(Exception e)
		{
		throw wrapException(e);
		}
		
	try
		{
		if (m__secondSettingsTab != null) m__secondSettingsTab.saveSettings();
		}
		
	catch(Exception e)
		{
		throw wrapException(e);
		}
	
	try
		{
		if (m__thirdSettingsTab != null) m__thirdSettingsTab.saveSettings();
		}
		
	catch(Exception e)
		{
		throw wrapException(e);
		}	
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* ======================================================
//*                 hasEditorWidget
//* ======================================================
@Override
public boolean hasEditorWidget()
{
return true;
}

//* ======================================================
//*                 editorWidget
//* ======================================================
@Override
public JComponent editorWidget() throws Exception
{
try
	{
	if (m__layout == null)
		{
		m__layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		double timeShift = parameters.double_get(strings[26], 0.0);
		
		m__time0Slider = new SliderWidget(this, null, strings[17], 0, timeShift,
		-2000.0,
		2000.0);
		
		m__time0Slider.setRangeLocked(true);
		Tools_FontChanger.changeSizeOfFont(m__time0Slider, -1, null, true);
		
		m__layout.addComponent(m__time0Slider,0);
		
		if( advancedMode )
			{
			m__layout.createGapLabel(20);
			
			m__layout.addComponent(new JLabel(strings[16]), 0);
		
			JTabbedPane timeTabs = new JTabbedPane();
		
			m__firstSettingsTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[21]));
			timeTabs.addTab(strings[25], m__firstSettingsTab);					
			
			m__secondSettingsTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[27]));
			timeTabs.addTab(strings[24], m__secondSettingsTab);
			
			m__thirdSettingsTab = new EnsembleSettingsWidget(0, null, parameters.ParameterTree_get(strings[10]));
			timeTabs.addTab(strings[22], m__thirdSettingsTab);
						
			m__layout.addComponent(timeTabs,0);			
			}

		m__layout.addStretch(10);
		}
	
	return  m__layout;
	}
	
catch(Exception e)
	{
	ExceptionMonitor.add(e);
	throw e;
	}
}

//* =====================================================
//*               requiresTraceTableColumns
//* =====================================================
public boolean requiresTraceTableColumns()
{
return false;
}

//* =====================================================
//*                     flagTracesFromParameters
//* =====================================================
protected boolean flagTracesFromParameters(Ensemble eIn, ParameterTree params)
{
try
	{
	if ( ! params.bool_get(strings[9], false)) return false;

	String key = params.string_get(strings[5], strings[20]);
	String condition = params.string_get(strings[4], strings[8]);
	double value1 = params.double_get(strings[15], -1E20);
	double value2 = params.double_get(strings[2], -1E20);
	
	Tools_Ensemble.flagTracesForInputEnsemble(eIn, key, condition, value1, value2);
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	return false;
	}
	
return true;
}

//* =====================================================
//*                        work
//* =====================================================
protected void work(Ensemble input) throws Exception
{
RefractionContext[] cache = getRefractionCache();

try
	{
	m_inputEnsemble = input;
	boolean gotFirstFlag = false;
	boolean gotSecondFlag = false;
	boolean gotThirdFlag = false;
	
	Tools_Ensemble.clearFlagTracesForInputEnsemble(input);
	
	// Flag the traces to process
	// If no condition is enabled, every trace is shifted
	//
	if (advancedMode)
		{
		ParameterTree p = parameters.ParameterTree_get(strings[0]);
		gotFirstFlag = flagTracesFromParameters(input, p);

		p = parameters.ParameterTree_get(strings[12]);
		gotSecondFlag = flagTracesFromParameters(input, p);

		p = parameters.ParameterTree_get(strings[11]);
		gotThirdFlag = flagTracesFromParameters(input, p);
		}
	
	boolean gotAnyFlag = gotFirstFlag || gotSecondFlag || gotThirdFlag;


	// Do time shifts
	//
	double time_shift = parameters.double_get(strings[26], 0.0);
	for(int trace_no = 0; trace_no < input.traceCount(); trace_no++)
		{
		EnsembleTrace ensembleTrace = input.trace(trace_no);

		boolean processTrace = true;
		
		try
			{
			if (cache == null) return;
			
			if (gotAnyFlag)
				{
				processTrace = ensembleTrace.flagged;
				}
				
			if (processTrace && ensembleTrace.hasData())
				{
				ensembleTrace.data().addShiftToFirstSampleCoord((float)time_shift);
				}
			}

		catch(Exception e)
			{
			throw wrapException(e);
			}
		}
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	success = false;
	errorMessage = e.getMessage();
	}
}

//* =====================================================
//*                      outputCount
//* =====================================================
public int outputCount()
{
return 1;
}

//* =====================================================
//*                      outputValid
//* =====================================================
public boolean outputValid(int which) throws Exception
{
try
	{
	switch (which) 
		{
		case 0  : return m_inputEnsemble != null;
		
		default : return false;
		}
	}
	
catch(Exception e)
	{
	throw wrapException(e);
	}
}

//* =====================================================
//*                       outputName
//* =====================================================
public String outputName(int which) throws Exception
{
try
	{
	if (which == 0) return strings[1];
	}

catch(Exception e)
	{
	throw wrapException(e);
	}

return strings[19];
}

//* =====================================================
//*                         output
//* =====================================================
@Override
public Ensemble output(int which) throws Exception
{
try
	{
	switch (which) 
		{
		case 0  : return m_inputEnsemble;
		default : return null;
		}
	}
	
catch(Exception e)
	{
	throw wrapException(e);
	}
}

//* ===================================================================
//*                      reloadEditorWidgetFromParams [virtual]
//* ===================================================================
public void reloadEditorWidgetFromParams()
{
}

//* ===================================================================
//*                          setRefractionCache
//* ===================================================================
public static void setRefractionCache(RefractionContext[] cache)
{
refractionCache = cache;
}

//* ===================================================================
//*                             getRefractionCache
//* ===================================================================
public static RefractionContext[] getRefractionCache()
{
return refractionCache;
}

//* ===================================================================
//*                           wrapException
//* ===================================================================
private static Exception wrapException(Exception e)
{
return e;
}
}
