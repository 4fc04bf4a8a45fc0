/*
 * Checks that a settings store binds widgets to keys with defaults, shows loaded values, writes
 * the widgets' current state back on save and restores the bound defaults on reset. A field, a
 * check box and a group of two radio buttons are bound, a tree holding only one key is loaded, the
 * widgets are changed and saved, then reset.
 */
package com.BrasaLin.Windows.Shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.ParameterTree;

class SettingsStoreTest {

	@Test
	void widgetsShowLoadedValuesSaveTheirOwnAndResetToDefaults() {
		JTextField field = new JTextField();
		JCheckBox check = new JCheckBox();
		JRadioButton first = new JRadioButton(), second = new JRadioButton();
		ButtonGroup group = new ButtonGroup();
		group.add(first);
		group.add(second);
		SettingsStore store = new SettingsStore();
		store.bindField("offset", field, "500");
		store.bindCheckBox("fill", check, true);
		// The radio key is bound with default 0 first; the buttons bound to it after are counted
		// in that order, 0 then 1.
		store.bind("mode", 0);
		store.bind("mode", first);
		store.bind("mode", second);

		ParameterTree tree = new ParameterTree();
		tree.string_put("offset", "750");
		// The tree holds only "offset", so "fill" and "mode" take their defaults true and 0.
		store.load(tree);
		assertEquals("750", field.getText());
		assertTrue(check.isSelected());
		assertTrue(first.isSelected());

		field.setText("900");
		check.setSelected(false);
		second.setSelected(true);
		// Save writes into the loaded tree, which settings() returns, as both sets of reads below
		// show.
		store.save();
		assertEquals("900", store.settings().string_get("offset", ""));
		assertFalse(tree.bool_get("fill", true));
		// second is the button bound as index 1.
		assertEquals(1, tree.int_get("mode", 0));

		// Reset brings back the defaults given at bind time, 500 and not the loaded 750.
		store.reset();
		assertEquals("500", field.getText());
		assertTrue(check.isSelected() && first.isSelected());
	}
}
