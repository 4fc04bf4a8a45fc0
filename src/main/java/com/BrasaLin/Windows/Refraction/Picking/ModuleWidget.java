/*
 * Hands the context's shared sequence worker to the sequence view under the title Modules, so
 * edits made here act on that worker.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;

//	The editor of the project's processing sequence: the modules its gathers run through.
public class ModuleWidget extends SequenceView
{
	public ModuleWidget()
	{
		super("Modules", RefractionContext.getInstance().getSequenceWorker());
	}
}
