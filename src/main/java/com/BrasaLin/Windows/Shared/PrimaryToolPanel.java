package com.BrasaLin.Windows.Shared;

/**
 * The primary tool tabs of the SEG-Y window.
 */
public class PrimaryToolPanel extends ToolPanel {
}
