/*
 * MainFrame.showComponent uses a non-null title and tool tip from these methods in place of the
 * ones it was given. The description and the enabled flag are not read there.
 */
package com.BrasaLin.Windows.ApplicationFrames;

/** A component that tells the component manager the title and tip of its tab. */
public interface FrameContent
{
  public String getFrameTitle();

  public String getFrameToolTip();

  public String getFrameDescription();

  public boolean isFrameEnabled();
}
