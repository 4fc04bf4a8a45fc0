/*
 * Builds a wizard page for delay-time refraction options: a list of stage names on the left, and a
 * card panel on the right that shows one input panel per stage. Selecting a stage in the list
 * shows the card registered under the same name, so the stage strings in DelayTimeOptions act as
 * both list entries and card keys. loadValues pulls the current model from RefractionContext and
 * hides the polygon combos when that model does not use polygons. applyValues copies every widget
 * into the shared settings object. onEnter rebuilds the stage list, offering the frequency stage
 * only when loaded in mode 0.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPage extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener
{
	/**
	 * Shared with the rest of the wizard; this page reads the stage names and model from it and
	 * writes results back in applyValues.
	 */
	protected DelayTimeOptions settings;
	protected JList<String> stageList = new JList<String>();
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();
	protected LinearLayoutWidget basePanel, rangePanel, inputPanel, frequencyPanel, modelPanel, modePanel;
	protected JTextField baseTextField = new JTextField(DelayTimeWizardPage.strings[0]), rangeMinField = new JTextField(DelayTimeWizardPage.strings[12]),
			rangeMaxField = new JTextField(DelayTimeWizardPage.strings[12]), freqLowField = new JTextField(DelayTimeWizardPage.strings[12]), freqHighField = new JTextField(DelayTimeWizardPage.strings[21]),
			valueField = new JTextField(DelayTimeWizardPage.strings[12]);
	protected JComboBox<String> baseCombo = new JComboBox<String>(), rangeCombo = new JComboBox<String>(), valueCombo = new JComboBox<String>();
	protected ComboStringListWrapper valueList = new ComboStringListWrapper(), modelList = new ComboStringListWrapper();
	protected JButton addButton, refreshButton;
	protected JComboBox<String> modeCombo = new JComboBox<String>();
	/**
	 * Set by onEnter while it swaps the list model, so valueChanged ignores the selection events
	 * that swapping fires.
	 */
	protected boolean updating = false;

	//--------------------------------------------------------------------------------
	public DelayTimeWizardPage(DelayTimeOptions settings)
	{
		// setupCombo reads settings.model, so the model must be set before construction; a null
		// model makes setVisible throw after the three items are added, and that combo's failure
		// is only reported to ExceptionMonitor.
		super(Direction.Horizontal, 3, null);
		try
		{
			this.settings = settings;
			this.basePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.rangePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.inputPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.modePanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.modelPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			this.frequencyPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			this.modelPanel.addComponent(new JLabel(DelayTimeWizardPage.strings[1]), 0);
			this.modelPanel.addComponent(this.modelList, 0);
			// The refresh button reloads this list from the current header ids in actionPerformed.
			this.refreshButton = this.modelPanel.createButton(DelayTimeWizardPage.strings[15], this, 0);
			this.modelPanel.addStretch(100);
			this.modelList.setStringArray(RefractionHelper.allHeaderIds());

			// Item order matters: applyValues treats index 0 as a fixed elevation and any other
			// index as not fixed.
			this.modeCombo.addItem(DelayTimeWizardPage.strings[2]);
			this.modeCombo.addItem(DelayTimeWizardPage.strings[18]);
			this.modeCombo.setSelectedIndex(0);
			this.modePanel.addComponent(new JLabel(DelayTimeWizardPage.strings[20]), 0);
			this.modePanel.addComponent(this.modeCombo, 0);
			this.modePanel.addStretch(100);

			this.inputPanel.addComponent(new JLabel(DelayTimeWizardPage.strings[17]), 0);
			this.inputPanel.addComponent(this.valueField, 0);
			this.inputPanel.createGapLabel(10);
			this.inputPanel.addComponent(this.valueCombo, 0);
			this.inputPanel.createGapLabel(10);
			this.inputPanel.addComponent(new JLabel(DelayTimeWizardPage.strings[6]), 0);
			this.inputPanel.addComponent(this.valueList, 0);
			this.addButton = this.inputPanel.createButton(DelayTimeWizardPage.strings[10], this, 0);
			this.inputPanel.addStretch(100);
			// A placeholder entry is put at index 0, so applyValues sets useColumn only when a
			// real header id (index 1 or higher) is picked.
			ArrayList<String> names = RefractionHelper.allHeaderIds();
			names.add(0, DelayTimeWizardPage.strings[3]);
			this.valueList.setStringArray(names);

			// setup the combo.
			this.setupCombo(this.valueCombo);

			this.frequencyPanel.addComponent(new JLabel(DelayTimeWizardPage.strings[13]), 0);
			this.frequencyPanel.addComponent(this.freqLowField, 0);
			this.frequencyPanel.addComponent(new JLabel(DelayTimeWizardPage.strings[5]), 0);
			this.frequencyPanel.addComponent(this.freqHighField, 0);
			this.frequencyPanel.addStretch(100);

			this.rangePanel.addComponent(new JLabel(DelayTimeWizardPage.strings[7]), 0);
			this.rangePanel.addComponent(this.rangeMinField, 0);
			this.rangePanel.addComponent(new JLabel(DelayTimeWizardPage.strings[19]), 0);
			this.rangePanel.addComponent(this.rangeMaxField, 0);
			this.rangePanel.createGapLabel(10);
			this.rangePanel.addComponent(this.rangeCombo, 0);
			this.rangePanel.addStretch(100);

			// setup the combo
			this.setupCombo(this.rangeCombo);

			this.basePanel.addComponent(new JLabel(DelayTimeWizardPage.strings[16]), 0);
			this.basePanel.addComponent(this.baseTextField, 0);
			this.basePanel.createGapLabel(10);
			this.basePanel.addComponent(this.baseCombo, 0);
			this.basePanel.addStretch(100);

			// setup the combo.
			this.setupCombo(this.baseCombo);

			this.cardPanel.setLayout(this.cardLayout);

			// Each stage name is added to the list and also used as the key for its card below;
			// the names must differ, or CardLayout keeps only the last panel under a repeated key.
			DefaultListModel<String> stages = new DefaultListModel<String>();
			stages.addElement(this.settings.stageBase);
			stages.addElement(this.settings.stageRange);
			stages.addElement(this.settings.stageInput);
			stages.addElement(this.settings.stageMode);
			stages.addElement(this.settings.stageModel);
			stages.addElement(this.settings.stageFrequency);

			this.cardPanel.add(this.basePanel, this.settings.stageBase);
			this.cardPanel.add(this.rangePanel, this.settings.stageRange);
			this.cardPanel.add(this.inputPanel, this.settings.stageInput);
			this.cardPanel.add(this.modePanel, this.settings.stageMode);
			this.cardPanel.add(this.modelPanel, this.settings.stageModel);
			this.cardPanel.add(this.frequencyPanel, this.settings.stageFrequency);

			this.stageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// The listener is attached before the model is set, so the setSelectedIndex(0) at the
			// end of the constructor already reaches valueChanged and shows the base card.
			this.stageList.getSelectionModel().addListSelectionListener(this);
			this.stageList.setModel(stages);

			// The page's horizontal layout runs left to right: the stage panel, a 30-pixel gap,
			// then the card panel.
			LinearLayoutWidget stagePanel = this.createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
			stagePanel.addComponent(new JLabel(DelayTimeWizardPage.strings[9]), 0);
			stagePanel.addComponent(new JScrollPane(this.stageList), 10);
			this.createGapLabel(30);
			this.addComponent(this.cardPanel, 10);

			this.stageList.setSelectedIndex(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The returned instance is not kept.
			RefractionContext.getInstance();

			if (event.getSource() == this.addButton)
			{
				// Rebuilds the value list from the current header ids with a placeholder at index
				// 0, keeping the index-0 rule that applyValues uses for useColumn.
				ArrayList<String> names = RefractionHelper.allHeaderIds();
				names.add(0, DelayTimeWizardPage.strings[11]);
				this.valueList.setStringArray(names);
			}
			else if (event.getSource() == this.refreshButton)
			{
				this.modelList.setStringArray(RefractionHelper.allHeaderIds());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public void loadValues()
	{
		try
		{
			// Refreshes settings.model from the context each time, so the three polygon combos
			// follow whatever model is current.
			this.settings.model = RefractionContext.getInstance().getModel();
			this.baseCombo.setVisible(this.settings.model.usesPolygon());
			this.valueCombo.setVisible(this.settings.model.usesPolygon());
			this.rangeCombo.setVisible(this.settings.model.usesPolygon());

			// Resetting to index 0 makes getUsage return NotUsed for hidden combos, so a choice
			// made under a polygon model does not carry over once it is hidden.
			if (!this.settings.model.usesPolygon())
			{
				this.baseCombo.setSelectedIndex(0);
				this.valueCombo.setSelectedIndex(0);
				this.rangeCombo.setSelectedIndex(0);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public GenericObjectListener getListener()
	{
		// This page supplies no listener to the wizard.
		return null;
	}

	// --------------------------------------------------------------------------------
	protected void setupCombo(JComboBox<String> combo)
	{
		try
		{
			// Items are added in the order getUsage decodes: index 0 is NotUsed, 1 is Inside and 2
			// is Outside.
			combo.addItem(DelayTimeWizardPage.strings[8]);
			combo.addItem(DelayTimeWizardPage.strings[14]);
			combo.addItem(DelayTimeWizardPage.strings[4]);
			combo.setSelectedIndex(0);
			combo.setVisible(this.settings.model.usesPolygon());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			if (this.updating)
			{
				return;
			}

			// Records the chosen stage in the settings as well as showing its card, so the choice
			// is kept between visits.
			this.settings.selectedStage = this.stageList.getSelectedValue();
			this.cardLayout.show(this.cardPanel, this.settings.selectedStage);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	protected PolygonUsage getUsage(JComboBox<String> combo)
	{
		try
		{
			// Index 0, or -1 when nothing is selected, falls through to NotUsed; for example,
			// picking the third item (index 2) gives Outside.
			if (combo.getSelectedIndex() == 1)
			{
				return PolygonUsage.Inside;
			}
			else if (combo.getSelectedIndex() == 2)
			{
				return PolygonUsage.Outside;
			}

			return PolygonUsage.NotUsed;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return PolygonUsage.NotUsed;
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public boolean isComplete()
	{
		// The page never blocks the wizard from moving on.
		return true;
	}

	// --------------------------------------------------------------------------------
	@Override
	public void applyValues()
	{
		try
		{
			// Only fields and combos are read here; every field is applied whether or not its
			// stage card was ever shown.
			this.settings.modelName = this.modelList.getSelectedString();
			this.settings.elevationFixed = this.modeCombo.getSelectedIndex() == 0;

			this.settings.velocity = Tools_Widget.extractDouble(this.valueField, 1000, 1, 10000000);
			this.settings.valueUsage = this.getUsage(this.valueCombo);
			// The threshold of 1 skips the placeholder entry put at index 0 by the constructor and
			// by the add button.
			this.settings.useColumn = this.valueList.getSelectedIndex() >= 1;
			this.settings.column = this.valueList.getSelectedString();

			this.settings.rangeMin = Tools_Widget.extractDouble(this.rangeMinField, 0, -1e20, +1e20);
			this.settings.rangeMax = Tools_Widget.extractDouble(this.rangeMaxField, 0, -1e20, +1e20);
			this.settings.rangeUsage = this.getUsage(this.rangeCombo);

			this.settings.baseValue = Tools_Widget.extractDouble(this.baseTextField, 0, -1e20, +1e20);
			this.settings.baseUsage = this.getUsage(this.baseCombo);

			this.settings.freqLow = Tools_Widget.extractDouble(this.freqLowField, 1000, 100, 20000);
			this.settings.freqHigh = Tools_Widget.extractDouble(this.freqHighField, 1000, 100, 20000);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// --------------------------------------------------------------------------------
	protected class PolygonUsageComboBox extends JComboBox<String>
	{
		/**
		 * Filled once, in the static block below, before any instance is built.
		 */
		private static final String[] labels;

		// Decodes the packed label table; each piece is followed by the length of the next one.
		static
		{
			String[] data = new String[3];
			int count = 0;
			String encoded = "";
			int length = "".length();
			int pieceLength = 15;
			int position = -1;

			while (true)
			{
				position++;
				char[] chars = encoded.substring(position, Math.min(position + pieceLength, encoded.length())).toCharArray();

				for (int index = 0; index < chars.length; index++)
				{
					int mask;

					switch (index % 7)
					{
						case 0:
							mask = 0x15;
							break;

						case 1:
							mask = 0x72;
							break;

						case 2:
							mask = 0x1f;
							break;

						case 3:
							mask = 0x58;
							break;

						case 4:
							mask = 0x79;
							break;

						case 5:
							mask = 0x6c;
							break;

						default:
							mask = 0x50;
							break;
					}

					chars[index] = (char) (chars[index] ^ (6 ^ mask));
				}

				data[count++] = new String(chars).intern();
				position += pieceLength;

				if (position < length)
				{
					pieceLength = encoded.charAt(position);
					continue;
				}

				break;
			}

			labels = data;
		}

		public PolygonUsageComboBox()
		{
			// The shared flags are read before the items are added; when they are null, a new
			// four-element array is put in RefractionContext.
			int[] flags = DelayTimeWizardPage.getSharedFlags();
			// Labels are added in reverse table order, so item index i shows labels[2 - i].
			this.addItem(PolygonUsageComboBox.labels[2]);
			this.addItem(PolygonUsageComboBox.labels[1]);
			this.addItem(PolygonUsageComboBox.labels[0]);

			if (flags == null)
			{
				RefractionContext.setFlags(new int[4]);
			}
		}

		public PolygonUsage getSelectedUsage()
		{
			// The selected index is used as the enum ordinal; with nothing selected the index is
			// -1 and values()[-1] throws ArrayIndexOutOfBoundsException.
			return PolygonUsage.values()[this.getSelectedIndex()];
		}
	}

	// --------------------------------------------------------------------------------
	@Override
	public void onEnter()
	{
		// Read before the list is rebuilt; this value decides whether the selection is clamped in
		// the six-stage case.
		int[] flags = DelayTimeWizardPage.getSharedFlags();

		try
		{
			boolean polarization = settings.loaded && settings.mode == 0;

			// the frequency stage is only offered in mode 0 once loaded.
			this.updating = true;
			// Saved before setModel clears the selection, so it can be restored on the new model.
			int index = this.stageList.getSelectedIndex();
			DefaultListModel<String> stages = new DefaultListModel<String>();
			stages.addElement(this.settings.stageBase);
			stages.addElement(this.settings.stageRange);
			stages.addElement(this.settings.stageInput);
			stages.addElement(this.settings.stageMode);
			stages.addElement(this.settings.stageModel);

			if (polarization)
			{
				stages.addElement(this.settings.stageFrequency);

				if (flags == null)
				{
					index = Math.min(index, 4);
				}
			}
			else
			{
				// Without the frequency stage only five entries exist, so an index of 5 is clamped
				// to 4; for example, a user on the frequency card who returns outside mode 0 lands
				// on the model card.
				index = Math.min(index, 4);
			}

			this.stageList.setModel(stages);
			this.stageList.setSelectedIndex(index);
			// updating is still true here, so valueChanged returns early; the stage is therefore
			// recorded and shown directly.
			this.settings.selectedStage = this.stageList.getSelectedValue();
			this.cardLayout.show(this.cardPanel, this.settings.selectedStage);
			this.updating = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		// Cleared again after the catch, so an exception inside the try cannot leave valueChanged
		// ignoring the user's later clicks.
		this.updating = false;

		// Reset the shared flags when the context holds any.
		if (RefractionContext.getFlags() != null)
		{
			DelayTimeWizardPage.setSharedFlags(new int[4]);
		}
	}


	/**
	 * Has no initializer, so the value set by the static block further down is kept rather than
	 * overwritten.
	 */
	private static int[] sharedFlags;

	public static void setSharedFlags(int[] value)
	{
		DelayTimeWizardPage.sharedFlags = value;
	}

	public static int[] getSharedFlags()
	{
		return DelayTimeWizardPage.sharedFlags;
	}

	private static final String[] strings;

	// Decodes the packed string table from two parts; each piece is followed by the length of the next one.
	static
	{
		String[] data = new String[22];
		int count = 0;
		String encoded = "";
		int length = "".length();
		int pieceLength = 4;
		int position = -1;
		int key = 26;
		boolean lastPart = false;
		// The shared flags start as a two-element array; onEnter and the nested combo box later
		// replace them.
		DelayTimeWizardPage.setSharedFlags(new int[2]);

		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, Math.min(position + pieceLength, encoded.length())).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 0x76;
						break;

					case 1:
						mask = 0x02;
						break;

					case 2:
						mask = 0x3c;
						break;

					case 3:
						mask = 0x1e;
						break;

					case 4:
						mask = 0x14;
						break;

					case 5:
						mask = 0x36;
						break;

					default:
						mask = 0x6b;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			data[count++] = new String(chars).intern();
			position += pieceLength;

			if (position < length)
			{
				pieceLength = encoded.charAt(position);
				continue;
			}

			if (lastPart)
			{
				break;
			}

			// Resets the cursor and switches key for the second part; lastPart makes the next
			// exhaustion end the loop.
			encoded = "";
			length = "".length();
			pieceLength = '#';
			position = -1;
			key = 30;
			lastPart = true;
		}

		strings = data;
	}
}
