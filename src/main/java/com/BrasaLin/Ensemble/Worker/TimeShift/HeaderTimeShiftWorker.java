/*
 * Shifts the time of every trace in an ensemble by a per-trace value read from a header column
 * that the user picks in a combo box. The editor widget is built lazily: the combo is filled with
 * column names, its selection is stored in the worker's parameters and broadcast, and Messenger
 * notifications about column or project changes refill it. work() stores the input ensemble, syncs
 * the selected header from the combo if it exists, and then adds that header's value to each
 * trace's first-sample coordinate. Output 0 hands back that same ensemble object, already shifted.
 */
package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
/**
 * Set by work() and returned as output 0; outputValid(0) is false until work() has run once.
 */
protected Ensemble m_inputEnsemble = null;

/**
 * Null until editorWidget() builds the editor; getParametersFromWidget, populateHeaderList and
 * work use this to skip reading or filling the combo before it exists.
 */
protected LinearLayoutWidget m__layout;
protected ComboStringListWrapper m__headerCombo;

/**
 * Filled once by the static initializer; names, parameter keys, defaults and broadcast messages
 * are all read from it by index.
 */
private static final String[] strings;

// Decodes the string table
static
{
// Sized for 18 entries; the highest index read elsewhere in the class is 17.
String[] table = new String[18];
int count = 0;
String encoded = "";
int encodedLength = "".length();
// Length of the next chunk; after the first chunk, each length is read from the character that
// follows the previous chunk.
char chunkLength = '\b';
int position = -1;

decode:
while (true)
	{
	int key = 84;
	position++;
	// Math.min clips the last chunk to the end of the source string.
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
					mask = 96;
				break;
				case 1:
					mask = 71;
				break;
				case 2:
					mask = 38;
				break;
				case 3:
					mask = 92;
				break;
				case 4:
					mask = 97;
				break;
				case 5:
					mask = 47;
				break;
				default:
					mask = 70;
				break;
				}
			// Each character is XORed with the current key combined with one of seven masks,
			// chosen by the character's index mod 7; applying the same XOR twice restores the
			// input.
			chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
		
		// Interned, so equal entries share one String instance.
		String decoded = new String(chars).intern();
		table[count++] = decoded;
		position += chunkLength;
		
		// stage is -1 while the first source is read and 0 for the second; running out of the
		// second source ends the whole loop.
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
			// The first source is exhausted: switch to the second source with its own starting
			// chunk length.
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\r';
			position = -1;
			}
		
		// The second source uses a different key.
		key = 117;
		position++;
		chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
		stage = 0;
		}
	}

strings = table;
}

//* ================================================================
//*                        HeaderTimeShiftWorker
//* ================================================================
public HeaderTimeShiftWorker()
{
try
	{
	// Exceptions are recorded rather than thrown, so construction itself never fails.
	workerName = strings[16];
	description = strings[17];
	category = strings[5];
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
//*                             handleMessenger
//* ================================================================
public void handleMessenger(Messenger.Message message, Object sender, Object data)
{
try
	{
	// Only these two messages refill the list; every other message is ignored.
	if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
		{
		populateHeaderList();
		}
	}

catch(Exception e)
	{
	ExceptionMonitor.add(e);
	}
}

//* ================================================================
//*                       handleGenericObjectListener
//* ================================================================
public void handleGenericObjectListener(Object sender, Object data)
{
try
	{	
	// Each combo change stores the selection under a parameter key, then broadcasts a message from
	// the table.
	String headerName = m__headerCombo.getSelectedString();
	
	parameters.string_put(strings[1], headerName);

	broadcast(this, strings[4]);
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
	// Broadcasts without storing anything into the parameters.
	broadcast(this, strings[6]);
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
	// Without an editor there is nothing to read, so the stored parameters stay as they are.
	if (m__layout == null) return;
	String headerName = m__headerCombo.getSelectedString();
	parameters.string_put(strings[11], headerName);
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
		// Built only on the first call; later calls return the same layout.
		m__layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		// Uses a default from the table when no header name is stored yet.
		String headerName = parameters.string_get(strings[11], strings[2]);
		
		m__headerCombo = new ComboStringListWrapper();
		m__headerCombo.listener().addListener(this);	
		// The preferred name is set before populateHeaderList fills the combo.
		m__headerCombo.setPreferredSelected(headerName);		
		
		m__layout.addComponent(new JLabel(strings[7]),0);		
		m__layout.addComponent(m__headerCombo,0);
		
		populateHeaderList();

		m__layout.addStretch(10);
		
		// The editor registers for Messenger notifications only after the combo exists.
		Messenger.singleton().addListener(this);
		}
	
	return  m__layout;
	}
	
catch(Exception e)
	{
	ExceptionMonitor.add(e);
	throw e;
	}
}

//* ===================================================================
//*                              populateHeaderList
//* ===================================================================
protected void populateHeaderList()
{
try
    {
	// Runs before the layout check, so it happens even when no editor exists.
	RefractionContext.prepare();
    
    if(m__layout == null) return;

    ArrayList<String> names = null;
	
	// Column names are fetched only when the application is of Refraction type.
	if (AppType.isRefraction())
		{
		names = RefractionHelper.getColumnNames(strings[0]);
		}
	
	if (AppType.isVelocity())
		{
		
		}

    Collections.sort(names); //sorts the list alphabetically
    m__headerCombo.setStringArray(names);

    }

catch(Exception e)
    {
    ExceptionMonitor.add(e);
    }
}
	
//* =====================================================
//*                        work
//* =====================================================
protected void work(Ensemble input) throws Exception
{
// Obtains the static cache array that SliderTimeShiftWorker holds.
RefractionContext[] cache = SliderTimeShiftWorker.getRefractionCache();

try
	{
	m_inputEnsemble = input;
	
	// When the editor exists, the current combo selection overwrites the stored parameter before
	// it is read back.
	if (m__layout != null) 
		{
		String headerName = m__headerCombo.getSelectedString();
		parameters.string_put(strings[11], headerName);
		}
		
	// Falls back to a table default if no header name was ever stored.
	String headerName = parameters.string_get(strings[11], strings[12]);

	// The dictionary gives a column index, and each trace's header value in that column, cast to
	// float, is added to its first-sample coordinate. For example, a value of 12.5 moves the first
	// sample coordinate by +12.5.
	if(m_inputEnsemble.dictionary().containsEntry(strings[13], headerName))
		{
		int headerIndex = m_inputEnsemble.dictionary().getEntryIndex(strings[15], headerName);
		
		EnsembleTrace ensembleTrace;
		
		ensembleTrace = null;
		
		for(int i = 0; i < m_inputEnsemble.traceCount() ; i++)
			{
			ensembleTrace = m_inputEnsemble.trace(i);
			
			double headerValue = ensembleTrace.header().getDouble(headerIndex);
				
			try
				{
				ensembleTrace.data().addShiftToFirstSampleCoord((float) headerValue);
				if(cache == null) return;
				if(cache != null) continue;
				}
			
			catch(Exception e)
				{
				throw wrapException(e);
				}
			
			RefractionContext.setState(new int[1]);
			break;
			}
		}
		
	// Checked independently of the first block, so a header found under both entry kinds shifts
	// each trace once per block.
	if(m_inputEnsemble.dictionary().containsEntry(strings[14], headerName))
		{
		int headerIndex = m_inputEnsemble.dictionary().getEntryIndex(strings[10], headerName);
		
		EnsembleTrace ensembleTrace;
		
		ensembleTrace = null;
		
		for(int i = 0; i < m_inputEnsemble.traceCount() ; i++)
			{
			ensembleTrace = m_inputEnsemble.trace(i);
			
			double headerValue = ensembleTrace.header().getDouble(headerIndex);
				
			try
				{
				ensembleTrace.data().addShiftToFirstSampleCoord((float) headerValue);
				if(cache == null) return;
				}
			
			catch(Exception e)
				{
				throw wrapException(e);
				}
			}
		}

	}

catch(Exception e)
	{
	// Failures are not rethrown: they are recorded, success is cleared and the message is kept for
	// the caller.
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
// Exactly one output, index 0.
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
	// Index 0 gets its own name; every other index gets a second name from the table.
	if (which == 0) return strings[8];
	}

catch(Exception e)
	{
	throw wrapException(e);
	}

return strings[9];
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
		// Returns the input object itself, with the shifts applied in place.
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
//*                           wrapException
//* ===================================================================
private static Exception wrapException(Exception e)
{
// Returns the exception unchanged, so rethrown errors keep their original type and stack trace.
return e;
}
}
