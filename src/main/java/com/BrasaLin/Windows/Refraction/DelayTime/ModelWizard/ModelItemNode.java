/*
 * Wraps a ModelItem as a tree leaf that allows no children; getItem casts the user object back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.tree.DefaultMutableTreeNode;

/** A model item in the model tree. */
public class ModelItemNode extends DefaultMutableTreeNode
{
	public ModelItemNode(ModelItem item)
	{
		super(item, false);
	}

	public ModelItem getItem()
	{
		return (ModelItem) getUserObject();
	}
}
