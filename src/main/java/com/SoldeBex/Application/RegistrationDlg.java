/*
 * A panel of six labelled text fields prefilled from an InfoCookie, with OK and Cancel buttons. OK
 * trims every field into the cookie and calls save; both buttons then dispose whatever window
 * holds the panel. Cancel leaves the cookie untouched.
 */
package com.SoldeBex.Application;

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

// Shown by InfoCookie.showRegDlg(): lets the user set the cookie's user and machine fields; OK saves the cookie.
public class RegistrationDlg extends JPanel implements ActionListener
{
	protected InfoCookie cookie;
	protected JTextField userField;
	protected JTextField hostField;
	protected JTextField domainField;
	protected JTextField ipField;
	protected JTextField serialField;
	protected JTextField productKeyField;
	protected JButton okButton;
	protected JButton cancelButton;

	public RegistrationDlg(InfoCookie cookie)
	{
		super(new BorderLayout(5, 5));
		this.cookie = cookie;
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Six rows of label then field, filled in the order addField is called below.
		JPanel fields = new JPanel(new GridLayout(6, 2, 5, 5));
		userField = addField(fields, "User name", cookie.userName);
		hostField = addField(fields, "Host name", cookie.hostName);
		domainField = addField(fields, "Domain", cookie.domainName);
		ipField = addField(fields, "IP address", cookie.ipAddress);
		serialField = addField(fields, "Serial number", cookie.serialNumber);
		productKeyField = addField(fields, "Product key", cookie.productKey);

		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);

		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private static JTextField addField(JPanel panel, String label, String value)
	{
		// Starts with the cookie's current value, 30 columns wide.
		JTextField field = new JTextField(value, 30);
		panel.add(new JLabel(label));
		panel.add(field);
		return field;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			// All six fields are copied back, changed or not, with surrounding whitespace removed.
			cookie.userName = userField.getText().trim();
			cookie.hostName = hostField.getText().trim();
			cookie.domainName = domainField.getText().trim();
			cookie.ipAddress = ipField.getText().trim();
			cookie.serialNumber = serialField.getText().trim();
			cookie.productKey = productKeyField.getText().trim();
			// Saving happens only on OK, after every field has been set.
			cookie.save();
		}

		// Shared by both buttons; if the panel sits in no window, nothing is closed.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window != null)
			window.dispose();
	}
}
