package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.BrasaLin.Refraction.RefractionContext;

/** Contexts that have asked the synthetic workers to cancel; none while null. */
public class CancelTokenRegistry {
	private static RefractionContext[] contexts;

	public static RefractionContext[] activeContexts() {
		return contexts;
	}

	public static RefractionContext[] getContexts() {
		return contexts;
	}
}
