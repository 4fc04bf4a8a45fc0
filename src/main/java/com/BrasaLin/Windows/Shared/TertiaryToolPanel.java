package com.BrasaLin.Windows.Shared;

/**
 * The tertiary tool tabs of the SEG-Y window.
 */
public class TertiaryToolPanel extends ToolPanel {
}
