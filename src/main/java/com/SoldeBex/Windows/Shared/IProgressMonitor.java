/*
 * Percentages arrive as doubles, so fractions such as 37.5 pass through unrounded.
 */
package com.SoldeBex.Windows.Shared;

/**
 * Receives the progress of a long task: two message lines and the percentage done (0-100).
 */
public interface IProgressMonitor {
	public void setMessage_Level1(String message);
	public void setMessage_Level2(String message);
	public void setPercentDone(double percent);
}
