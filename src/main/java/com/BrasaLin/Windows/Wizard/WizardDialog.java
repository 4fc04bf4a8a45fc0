/*
 * Shows one page at a time in a card layout beside a list of step titles, and drives each page
 * through the WizardPage hooks. run shows the first step and blocks while the modal dialog is
 * open. Back, Next and Finish move current and call the pages' hooks. Page listeners trigger
 * updateButtons so that Next and Finish follow isComplete. completed becomes true only when Finish
 * disposes the dialog.
 */
package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A modal wizard that leads the user through its steps with Back and Next; completed tells whether it ended with Finish.
 */
public class WizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	// A page of the wizard with its title and description
	public static class Step {
		public WizardPage page;
		public String title;
		public String description;

		public Step(WizardPage page, String title, String description) {
			this.page = page;
			this.title = title;
			this.description = description;
		}
	}

	/**
	 * Reset by run; Cancel, closing the window or an empty step list leave it false.
	 */
	public boolean completed = false;
	protected ArrayList<Step> steps;
	protected int current = 0;
	protected CardLayout cards = new CardLayout();
	/**
	 * Each page is a card named by its index as a string, the same name showStep passes to
	 * cards.show.
	 */
	protected JPanel pagePanel = new JPanel(cards);
	protected JLabel titleLabel = new JLabel();
	protected JLabel descriptionLabel = new JLabel();
	/**
	 * One label per step, in step order; showStep bolds the current one.
	 */
	protected ArrayList<JLabel> stepLabels = new ArrayList<JLabel>();
	protected JButton backButton, nextButton, finishButton, cancelButton;

	public WizardDialog(ArrayList<Step> steps, String title, int width, int height) {
		super((Frame) null, title, true);
		this.steps = steps;
		try {
			LinearLayoutWidget stepList = LinearLayoutWidget.vert(6, null);
			stepList.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			for (int i = 0; i < steps.size(); i++) {
				Step step = steps.get(i);
				stepLabels.add(stepList.createLabel(step.title, SwingConstants.LEFT, 0));
				pagePanel.add((Component) step.page, Integer.toString(i));
				// An event from any subscribed page re-runs updateButtons for the current page; a
				// page whose getListener is null is not subscribed.
				if (step.page.getListener() != null) step.page.getListener().addListener(this);
			}
			stepList.addStretch(10);

			LinearLayoutWidget header = LinearLayoutWidget.vert(3, null);
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 2f));
			header.addComponent(titleLabel, 0);
			header.addComponent(descriptionLabel, 0);

			LinearLayoutWidget buttons = LinearLayoutWidget.horz(3, null);
			buttons.addStretch(10);
			backButton = buttons.createButton("< Back", this, 0);
			nextButton = buttons.createButton("Next >", this, 0);
			finishButton = buttons.createButton("Finish", this, 0);
			cancelButton = buttons.createButton("Cancel", this, 0);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(stepList, BorderLayout.WEST);
			getContentPane().add(header, BorderLayout.NORTH);
			getContentPane().add(pagePanel, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			setSize(width, height);
			setLocationRelativeTo(null);
		}
		catch (Exception e) {
			// A failure here leaves the dialog partly built; it is reported, not thrown.
			ExceptionMonitor.add(e);
		}
	}

	public void run() {
		completed = false;
		if (steps.isEmpty()) return;
		showStep(0);
		// The dialog is modal, so this call returns only after dispose or closing.
		setVisible(true);
	}

	protected void showStep(int index) {
		current = index;
		Step step = steps.get(index);
		// Per step the order is loadValues, refresh, onEnter, then labels, card and buttons, so
		// updateButtons sees the freshly loaded page.
		step.page.loadValues();
		step.page.refresh();
		step.page.onEnter();
		titleLabel.setText(step.title);
		descriptionLabel.setText(step.description);
		for (int i = 0; i < stepLabels.size(); i++)
			stepLabels.get(i).setFont(stepLabels.get(i).getFont().deriveFont(i == index ? Font.BOLD : Font.PLAIN));
		cards.show(pagePanel, Integer.toString(index));
		updateButtons();
	}

	protected void updateButtons() {
		boolean last = current == steps.size() - 1;
		// Next is offered only before the last step and Finish only on it, both only while the
		// current page is complete.
		boolean complete = steps.get(current).page.isComplete();
		backButton.setEnabled(current > 0);
		nextButton.setEnabled(!last && complete);
		finishButton.setEnabled(last && complete);
	}

	public void handleGenericObjectListener(Object sender, Object data) {
		try {
			updateButtons();
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			WizardPage page = steps.get(current).page;
			if (e.getSource() == cancelButton) {
				dispose();
				return;
			}
			if (e.getSource() == backButton) {
				// Going back exits the page without applyValues, so its edits are not applied.
				page.onExit();
				showStep(current - 1);
				return;
			}
			// Rechecked so that Next or Finish never proceeds from an incomplete page, whatever
			// state the buttons show.
			if (!page.isComplete()) return;
			page.applyValues();
			page.onExit();
			if (e.getSource() == nextButton) {
				showStep(current + 1);
			}
			else {
				// Finish applies the last page before completing; earlier pages were applied when
				// left with Next.
				completed = true;
				dispose();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
