/*
 * Keeps an ordered list of bindings, each able to load, save and reset one widget. load remembers
 * the tree it is given, and save later writes into that same tree, so save does nothing before a
 * load with a non-null tree. reset shows the defaults but leaves the tree unchanged until the next
 * save. Radio groups take two steps: bind(key, defaultIndex) creates the group, then bind(key,
 * button) adds its buttons in index order.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;

import java.util.ArrayList;
import java.util.Objects;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Binds widgets to keys of a parameter tree, each with a default: load() shows the tree's values (or the defaults)
 * in the widgets, save() writes the widgets' values into the tree, reset() shows the defaults.
 */
public class SettingsStore {

	// A header selector that can be bound: its selected key and text
	public interface Selector {
		public String getSelectedKey();
		public String getSelectedText();
		public void setHeader(String key, String text);
	}

	/**
	 * One widget tied to one key: load shows the tree's value, save writes the widget's value and
	 * reset shows the default.
	 */
	protected abstract static class Binding {
		protected abstract void load(ParameterTree tree);
		protected abstract void save(ParameterTree tree);
		protected abstract void reset();
	}

	// A group of radio buttons whose selection is stored as the index of the selected button
	protected static class RadioGroup extends Binding {
		protected String key;
		protected int defaultIndex;
		protected ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();

		/**
		 * An index outside the buttons is ignored, so a stored value that is out of range leaves
		 * the selection as it was.
		 */
		protected void select(int index) {
			if (index >= 0 && index < buttons.size()) buttons.get(index).setSelected(true);
		}
		protected void load(ParameterTree tree) { select(tree.int_get(key, defaultIndex)); }
		protected void save(ParameterTree tree) {
			for (int i = 0; i < buttons.size(); i++)
				if (buttons.get(i).isSelected()) tree.int_put(key, i);
		}
		protected void reset() { select(defaultIndex); }
	}

	protected ArrayList<Binding> bindings = new ArrayList<Binding>();
	protected ParameterTree tree = null;

	public void bindField(final String key, final JTextField field, final String defaultText) {
		// The text is stored as it stands, with no trimming.
		bindings.add(new Binding() {
			protected void load(ParameterTree tree) { field.setText(tree.string_get(key, defaultText)); }
			protected void save(ParameterTree tree) { tree.string_put(key, field.getText()); }
			protected void reset() { field.setText(defaultText); }
		});
	}

	public void bindCheckBox(final String key, final JCheckBox checkBox, final boolean defaultValue) {
		bindings.add(new Binding() {
			protected void load(ParameterTree tree) { checkBox.setSelected(tree.bool_get(key, defaultValue)); }
			protected void save(ParameterTree tree) { tree.bool_put(key, checkBox.isSelected()); }
			protected void reset() { checkBox.setSelected(defaultValue); }
		});
	}

	public void bind(final String key, final JComboBox<?> combo, final int defaultIndex) {
		bindings.add(new Binding() {
			protected void load(ParameterTree tree) { select(tree.int_get(key, defaultIndex)); }
			// Writes -1 when the combo has no selection; on the next load select ignores that
			// value.
			protected void save(ParameterTree tree) { tree.int_put(key, combo.getSelectedIndex()); }
			protected void reset() { select(defaultIndex); }
			// Accepts only indexes within the combo's items, so a stored index past a list that
			// has since grown shorter changes nothing.
			protected void select(int index) { if (index >= 0 && index < combo.getItemCount()) combo.setSelectedIndex(index); }
		});
	}

	// Starts a radio group stored under this key; its buttons follow, in order, with bind(key, button)
	public void bind(String key, int defaultIndex) {
		// Example: bind("mode", 1), then bind("mode", a) and bind("mode", b): a stored 0 selects
		// a, and reset selects b.
		RadioGroup group = new RadioGroup();
		group.key = key;
		group.defaultIndex = defaultIndex;
		bindings.add(group);
	}

	public void bind(String key, JRadioButton button) {
		// Searches from the newest binding back, so a button joins the latest group with this key.
		// With no such group the button is dropped and never bound.
		for (int i = bindings.size() - 1; i >= 0; i--) {
			if (bindings.get(i) instanceof RadioGroup && Objects.equals(((RadioGroup) bindings.get(i)).key, key)) {
				((RadioGroup) bindings.get(i)).buttons.add(button);
				return;
			}
		}
	}

	// A selector stored as its key and text, in a sub-tree under this key
	public void bind(final String key, final Selector selector, final String defaultKey, final String defaultText) {
		bindings.add(new Binding() {
			protected void load(ParameterTree tree) {
				ParameterTree sub = tree.ParameterTree_get(key);
				// The selector is stored as two strings, "key" and "text", inside the sub-tree of
				// this key.
				selector.setHeader(sub.string_get("key", defaultKey), sub.string_get("text", defaultText));
			}
			protected void save(ParameterTree tree) {
				ParameterTree sub = tree.ParameterTree_get(key);
				sub.string_put("key", selector.getSelectedKey());
				sub.string_put("text", selector.getSelectedText());
			}
			protected void reset() { selector.setHeader(defaultKey, defaultText); }
		});
	}

	public void load(ParameterTree tree) {
		// The tree is kept even when it is null, so a null load also makes later save calls do
		// nothing.
		this.tree = tree;
		if (tree == null) return;
		for (Binding binding : bindings) binding.load(tree);
	}

	public void save() {
		if (tree == null) return;
		for (Binding binding : bindings) binding.save(tree);
	}

	public void reset() {
		// Needs no tree; it only changes the widgets.
		for (Binding binding : bindings) binding.reset();
	}

	public ParameterTree settings() {
		return tree;
	}
}
