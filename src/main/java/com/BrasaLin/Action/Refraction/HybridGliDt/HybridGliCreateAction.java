/*
 * Uses the context's shared HybridGLIProcessor: it opens a folder when a parameter names one, then
 * builds the grids of whichever folder the processor has open after that.
 */
package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIProcessor;
import com.BrasaLin.Refraction.RefractionContext;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Builds the hybrid GLI layers of a project sub-folder from the project's delay-time solution
 * (HybridGLIProcessor.createGrids). A name parameter (HybridGliMenu) opens that folder first;
 * otherwise the folder open in the processor is used (HybridGliSplitPane).
 */
public class HybridGliCreateAction extends ActionBase
{
	public HybridGliCreateAction()
	{
		title = "Hybrid GLI";
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			HybridGLIProcessor processor = RefractionContext.getInstance().getHybridGliProcessor();
			for (String key : parameters.string_keyList())
			{
				String value = parameters.string_get(key);
				// Empty, "true" and "false" values are skipped as non-names; every other string
				// parameter is opened in key order, so with several the last one opened is the
				// folder built.
				if (!value.isEmpty() && !value.equals("true") && !value.equals("false"))
				{
					processor.openFolder(value, -9999.0);
				}
			}
			// An empty name here means neither a parameter nor an earlier open left a folder in
			// the processor.
			if (processor.getFolderName().isEmpty())
			{
				errorMessage = "No hybrid GLI folder";
				failed = true;
				return false;
			}
			monitor.setMessage_Level2(processor.getFolderName());
			processor.createGrids();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			failed = true;
			return false;
		}
	}
}
