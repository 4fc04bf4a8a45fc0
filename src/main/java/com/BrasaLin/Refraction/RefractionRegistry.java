/*
 * Process-wide picking preferences held in one static instance; its settings value starts as Peak,
 * and no method shown here changes it.
 */
package com.BrasaLin.Refraction;

/** Picking preferences shared by the pick workers. */
public class RefractionRegistry
{
	protected static final RefractionRegistry instance = new RefractionRegistry();

	/** Re-pick when the pick selection changes, resp. while the pick widget is edited. */
	public boolean autoUpdate, liveUpdate;

	protected RefractionSettings settings = RefractionSettings.Peak;

	public static RefractionRegistry getInstance() { return instance; }

	public RefractionSettings getSettings() { return settings; }
}
