/*
 * A single call returns the projects path that the host chooses.
 */
package com.SoldeBex.Shared;

/** Lets a host program put the projects elsewhere than the home directory. */
public interface IAppDataOverride {

	public String overrideProjectsPath();
	}
