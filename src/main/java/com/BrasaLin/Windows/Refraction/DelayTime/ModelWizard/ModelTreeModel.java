/*
 * Builds a one-level tree: the root holds the model's name, and each item of model.items becomes a
 * leaf ModelItemNode under it, in list order.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** The tree of a delay-time model: its name, then one node an item. */
public class ModelTreeModel extends DefaultTreeModel
{
	public ModelTreeModel(DelayTimeModel model)
	{
		super(new DefaultMutableTreeNode(model.getName()));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
		for (ModelItem item : model.items)
			root.add(new ModelItemNode(item));
	}
}
