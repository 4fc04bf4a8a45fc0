/*
 * Each constant names one tool button by three fixed strings: the icon resource, the text shown
 * when that icon is missing, and the tool tip. The constructor stores them once, in public final
 * fields, so callers read them directly.
 */
package com.BrasaLin.Tools;

/**
 * The look of a tool button: its icon resource, its text when the icon is missing, its tool tip.
 */
public enum ButtonSpec {
	Basemap("basemap.png", "Map", "Basemap"),
	Sequence("sequence.png", "Seq", "Processing sequence"),
	Wiggle("wiggle.png", "Traces", "Trace display"),
	Profile("profile.png", "Profile", "Profile"),
	Diagram("diagram.png", "Diagram", "Diagram"),
	PickControl("picks.png", "Picks", "Pick control"),
	Color("color.png", "Color", "Choose a color");

	public final String Bitmap;
	public final String DefaultText;
	public final String ToolTip;

	ButtonSpec(String bitmap, String defaultText, String toolTip) {
		this.Bitmap = bitmap;
		this.DefaultText = defaultText;
		this.ToolTip = toolTip;
	}
}
