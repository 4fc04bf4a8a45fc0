/*
 * First page of the model wizard: a text field for the model name, loaded from and written back to
 * the shared ModelWizardState. Every insertion into or removal from the field is broadcast through
 * the page's listener, so the wizard can recheck isComplete. isComplete needs a name that is not
 * blank once trimmed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;

/** Model wizard: the model's name. */
public class FirstWizardPage extends JPanel implements WizardPage
{
	protected final ModelWizardState state;
	protected final JTextField nameField = new JTextField(20);
	protected final GenericObjectListener listener = new GenericObjectListener();

	public FirstWizardPage(ModelWizardState state)
	{
		this.state = state;
		add(new JLabel("Model name"));
		add(nameField);
		nameField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { listener.broadcast(FirstWizardPage.this, null); }
			public void removeUpdate(DocumentEvent e) { listener.broadcast(FirstWizardPage.this, null); }
			// Attribute changes leave the text as it is, so they cannot change completeness and
			// broadcast nothing.
			public void changedUpdate(DocumentEvent e) {}
		});
	}

	@Override
	public GenericObjectListener getListener() { return listener; }

	@Override
	public boolean isComplete() { return !nameField.getText().trim().isEmpty(); }

	@Override
	public void loadValues() { nameField.setText(state.modelName); }

	@Override
	public void applyValues() { state.modelName = nameField.getText().trim(); }
}
