package com.BrasaLin.Windows.ASCII;

/** A change of the page an ApplicationPage shows; AsciiImportPanel.onPageChanged receives it. */
public class PageEvent
{
}
