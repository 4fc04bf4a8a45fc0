/*
 * An empty panel whose static getContexts always returns a one-element array holding the shared
 * refraction context.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JPanel;

//	The picking tool of the semblance panel; getContexts() gives the contexts the pick dialogs work on.
public class PickControl extends JPanel
{
	public static RefractionContext[] getContexts()
	{
		return new RefractionContext[] { RefractionContext.getInstance() };
	}
}
