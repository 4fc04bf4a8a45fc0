package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

//	The editor of a processing sequence: the modules an ensemble runs through.
public class ModuleWidget extends SequenceView
{
	public ModuleWidget()
	{
		super("Modules", EnsembleWorker_Sequence.SequenceType.Processing);
	}
}
