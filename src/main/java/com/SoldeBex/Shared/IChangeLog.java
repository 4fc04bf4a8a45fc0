/*
 * Reports the program's current version string; ChangeLog_Flatirons returns its newest entry.
 */
package com.SoldeBex.Shared;

public interface IChangeLog {
	String currentVersion();
}
