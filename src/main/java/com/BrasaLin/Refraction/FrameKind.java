/*
 * Names the two kinds of project table a pane can show.
 */
package com.BrasaLin.Refraction;

/** Which project tables a table pane shows. */
public enum FrameKind
{
	Geometry, StackTraceTable
}
