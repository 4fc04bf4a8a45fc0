/*
 * Lets a caller read and change which numbered page a component shows.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/** A component that shows one of several numbered pages. */
public interface ApplicationPage
{
  public int getPageIndex();

  public void setPageIndex(int index);
}
