/*
 * Panel showing the licence manager's current error, with its server, port and licence-file values
 * in text fields. Retry writes the trimmed fields back to the manager, saves its preferences and
 * checks out again, closing the enclosing window only on success and otherwise showing the new
 * error; Cancel closes the window at once. The caller reads getResult after the window has closed.
 */
package com.BrasaLin.Application;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

// Shown by LicenseManager.checkLicense when no licence was checked out: the refusal, the licence server,
// port and licence-file settings; Retry saves them and checks out again, Cancel gives up.
public class LicenseDialog extends JPanel implements ActionListener
{
	protected LicenseManager manager;
	protected JLabel messageLabel;
	protected JTextField serverField;
	protected JTextField portField;
	protected JTextField licenseFileField;
	protected JButton retryButton;
	protected JButton cancelButton;
	/**
	 * Set only by Retry; it stays false after Cancel or a failed retry and is true only once a
	 * checkout succeeded.
	 */
	protected boolean result;

	public LicenseDialog(LicenseManager manager)
	{
		super(new BorderLayout(5, 5));
		this.manager = manager;
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		messageLabel = new JLabel(manager.getErrorMessage());
		serverField = new JTextField(manager.getServer(), 30);
		portField = new JTextField(manager.getPort(), 30);
		licenseFileField = new JTextField(manager.getLicenseFilePath(), 30);

		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.add(new JLabel("Licence server"));
		fields.add(serverField);
		fields.add(new JLabel("Port"));
		fields.add(portField);
		fields.add(new JLabel("Licence file"));
		fields.add(licenseFileField);

		retryButton = new JButton("Retry");
		cancelButton = new JButton("Cancel");
		retryButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(retryButton);
		buttons.add(cancelButton);

		JPanel message = new JPanel(new GridLayout(2, 1));
		message.add(new JLabel("No licence was checked out."));
		message.add(messageLabel);

		add(message, BorderLayout.NORTH);
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == retryButton)
		{
			// The edited values reach the manager before checkoutLicense, so this attempt uses
			// them rather than the values the panel opened with.
			manager.setServer(serverField.getText().trim());
			manager.setPort(portField.getText().trim());
			manager.setLicenseFilePath(licenseFileField.getText().trim());
			manager.savePreferences();

			result = manager.checkoutLicense();
			messageLabel.setText(manager.getErrorMessage());
			if (!result)
				return;
		}

		// Reached on Cancel or a successful Retry; a panel not inside a window has nothing to
		// dispose and stays open.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.dispose();
	}

	public boolean getResult()
	{
		return result;
	}
}
