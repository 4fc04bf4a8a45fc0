package com.BrasaLin.Windows.Shared;

/**
 * The secondary tool tabs of the SEG-Y window.
 */
public class SecondaryToolPanel extends ToolPanel {
}
