package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.StepDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

/** Panel for building and editing delay time models */
public class DelayTimePanel2 extends JSplitPane
implements com.BrasaLin.Windows.ApplicationFrames.FrameContent,
ActionListener,
Messenger.Listener,
GenericObjectListener.Listener,
ItemListener, ChangeListener,
MouseListener,
com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChangeListener
{	
	/** The wizard used by the model maker */ 
	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardState			wizard;
	
	/** The wizard dialog used by the model maker */ 
	com.BrasaLin.Windows.Wizard.WizardDialog				wizardDialog;
	
	/** The primary display panel */
	protected com.BrasaLin.Windows.Java2D.MapPanel	primaryCanvas;

	/** The secondary display panel */
	protected com.BrasaLin.Windows.Java2D.MapPanel	secondaryCanvas;
	
	/** The model tree */
	protected JTree						modelTree;
	
	/** The top panel */
	protected com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDisplayPanel					topPanel
	= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDisplayPanel(true, false);
	
	/** The bottom panel */
	protected com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDisplayPanel					bottomPanel
	= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelDisplayPanel(false, true);
	
	/** The event handler */
	protected com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState		eventHandler
	= new com.BrasaLin.Windows.Java2D.UserEventHandler.PointerState();
	
	/** The steps */
	protected StepDisplay			modelSteps
	= new StepDisplay(3);
	
	/** The current model */
	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel									currentModel;
	
	/** The model tree */
	com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel								treeModel;
	
	/** The button that imports a model */
	protected JButton					newButton;

	/** The model list */
	protected ComboStringListWrapper	modelSelector
	= new ComboStringListWrapper();
	
	/** <code>true</code> if updating */
	protected boolean					updating
	= true;
	
	/** The tree scroller */
	JScrollPane				treeScroll;
	
	/** The button that opens the ASCII component */
	JButton					showButton;
	
	/** The wizard button */
	JButton					wizardButton;
	
	/** The rename button */
	JButton					renameButton;
	
	/** The reset button */
	JButton					resetButton;
	
	/** The apply button */
	protected JButton					applyButton;
	
	/** The mutually exclusive button group */
	protected ButtonGroup				radioGroup
	= new ButtonGroup();
	
	/** The first radio button */
	protected JRadioButton				firstRadio
	= new JRadioButton(strings[32]);
	
	/** The 2nd radio button */
	protected JRadioButton				secondRadio
	= new JRadioButton(strings[33]);
	
	/** The third radio button */
	protected JRadioButton				thirdRadio
	= new JRadioButton(strings[40]);
	
	/** The status label */
	protected JLabel					statusLabel
	= new JLabel(" ");
	
	/** The title line */
	protected JTextField				titleField
	= new JTextField(strings[14]);
	
	/** The 2nd value field */
	protected JTextField				secondValueField
	= new JTextField(strings[47]);

	/** The third value field */
	protected JTextField				thirdValueField
	= new JTextField(strings[60]);

	/** The 1st value field */
	protected JTextField				firstValueField
	= new JTextField(strings[20]);

	/** The start line */
	protected JTextField				startField
	= new JTextField(strings[37]);
	
	/** The end line */
	protected JTextField				endField
	= new JTextField(strings[29]);
	
	/** The extra check box */
	protected JCheckBox				extraCheck
	= new JCheckBox(strings[12]);

	/** The check box */
	protected JCheckBox				zeroMeanCheck
	= new JCheckBox(strings[44]);
	
	/** The offset field */
	protected JTextField				offsetField
	= new JTextField("");

	/** The check box */
	protected JCheckBox				tieCheck
	= new JCheckBox(strings[50]);
	
	/** The tie value field */
	protected JTextField				tieValueField
	= new JTextField(strings[52]);
	
	/** The step mode radio button */
	protected JRadioButton				stepRadio
	= new JRadioButton(strings[57]);

	/** The smooth mode radio button */
	protected JRadioButton				smoothRadio
	= new JRadioButton(strings[23]);

	/** The mode group */
	protected ButtonGroup				modeGroup
	= new ButtonGroup();

	/** The scale field */
	protected JTextField					scaleField
	= new JTextField(strings[13]);

	/** The max number of steps */
	protected int						maxSteps
	= 4;
	
	/** The current step */
	protected int						currentStep
	= 0;
	
	/** The drop down selector */
	protected JComboBox<String>			stepCombo
	= new JComboBox<>();
	
	/** The auto-advance check box */
	protected JCheckBox					stepAdvanceCheck
	= new JCheckBox(strings[42]);
	/** Returns the title for the panel */
	@Override
	public String getFrameTitle() {return strings[31];}



	/** Should return the help topic key */
	@Override
	public String getFrameToolTip() {return strings[43];}




	/** Returns the path for the icon to use */
	@Override
	public String getFrameDescription() {return strings[48];}

	
	/** This should return <code>true</code> if the frame content can be resized */
	@Override
	public boolean isFrameEnabled() {return false;}

	/** Constructs the panel */
	public DelayTimePanel2()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		try {
			setRightComponent(createRightPanel());
			setLeftComponent(createLeftPanel());
			Messenger.singleton().addListener(this);
			reloadModelList();
			loadSelectedModel();
			modelSteps.setStepCount(stepCombo.getSelectedIndex()+1);
			
		} catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Opens the ASCII component */
	protected void openAsciiComponent()
	throws Exception
	{
		try {
			IComponentManager	cMgr
			= SharedApplicationData.singleton().getComponentManager();
			
			cMgr.showComponent (
					com.BrasaLin.Windows.ASCII.AsciiImportPanel.class.getName(),
					strings[28],
					strings[51],
					false);
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Loads the model referenced by <code>modelSelector</code> */
	protected void loadSelectedModel()
	{
		try {
			String			name
			= modelSelector.getSelectedString();
			
			if (name == null)
				return;
			
			if (name.length() < 1)
				return;
			
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel		model
			= new  com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel(name);
			
			setCurrentModel (model);
		}

		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	
	/** Recomputes the steps */
	protected void recomputeSteps()
	{
		try {
			int			size
			= modelSteps.steps.size();
			
			double		factor
			= Tools_Widget.extractDouble (scaleField, 100.0, 1.0, 10000.0);

			for (int i = 0; i < size; ++i) {
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelStep		step
				= modelSteps.steps.get(i);
				
				step.compute (
						currentModel,
						step.startX,
						step.startY,
						step.endX,
						step.endY,
						smoothRadio.isSelected(),
						factor);
				
				modelSteps.stepViews.get(i).getCanvas().redraw();
			}
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Computes the current step from the pointer and advances to the next step */
	protected void advanceStep()
	{
		try {
			if (currentStep < 0)
				currentStep = 0;
			
			else {
				if (currentStep > stepCombo.getSelectedIndex())
					currentStep = 0;
			}
			
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelStep		step
			= modelSteps.steps.get(currentStep);

			double		factor
			= Tools_Widget.extractDouble (scaleField, 100.0, 1.0, 10000.0);

			step.compute (
					currentModel,
					eventHandler.startX,
					eventHandler.startY,
					eventHandler.endX,
					eventHandler.endY,
					smoothRadio.isSelected(),
					factor);
			
			modelSteps.stepViews.get(currentStep).getCanvas().redraw();

			collectStepsUpToSelected();
			currentStep++;
			
			topPanel.view.getCanvas().repaint();
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** This should be overloaded to handle the event 
	 * @param source - the source of the event 
	 * @param data - the data record */
	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try {
			if (source == modelSelector) {
				if (updating)
					return;
				
				loadSelectedModel();
			}
			
			if (source != eventHandler)
				return;
			
			if (eventHandler.dragging)
				return;
			
			if (eventHandler.cancelled)
				return;
			
			advanceStep();
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
	}

	/** loads the LastModel from the shared parameter set */
	void loadLastModel()
	{
		com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel				model
		= null;
		
		String				name = "";

		try {
			new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNameDialog(null, strings[56]);
		
			SharedApplicationData		sData
			= SharedApplicationData.singleton();
			
			name = sData.lastModelName;
	
			if (com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel.exists(name)) {
				model = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel(name);
			
				setCurrentModel (model);
			}
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** sets the current model
	 * @param model - the model */
	protected void setCurrentModel
	(com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel				model)
	{
		try {
			if (model == currentModel)
				return;
			
			if (currentModel != null)
				currentModel.close();

			wizardDialog = null;
			wizard = null;
			currentModel = model;
			treeModel = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel(currentModel);
			currentModel.setOption(0, true);
			currentModel.addListener(this);
			modelTree.setModel(treeModel);
			topPanel.setModel(model);
			bottomPanel.setModel(model);
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Imports an external model, reloads the model list and selects it */
	protected void importModel()
	{
		try {
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelImportDialog		chooser
			= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelImportDialog();
			
			chooser.showDialog();
			
			if (chooser.isAccepted()) {
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel		model
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel(chooser.getSelectedName());
				
				reloadModelList();
				updating = true;
				modelSelector.setPreferredSelected (model.getName());
				updating = false;
				setCurrentModel (model);
			}
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Invoked when the target of the listener has changed its state.
	 * 
	 * @param e a ChangeEvent object */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		
	}

	/** Collects steps up to the currently selected step */
	protected void collectStepsUpToSelected()
	{
		try {
			ArrayList<com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelStep>		steps
			= new ArrayList<>();
			
			for (int i = 0; i <= stepCombo.getSelectedIndex(); ++i) {
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelStep		step
				= modelSteps.steps.get(i);
				
				steps.add(step);
			}
			
			topPanel.setSteps(steps);
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Invoked when an item has been selected or deselected by the user.
	 * The code written for this method performs the operations
	 * that need to occur when an item is selected (or deselected).
	 * @param e ItemEvent object */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try {
			if (e.getSource() != stepCombo)
				return;
			
			currentStep = 0;
			modelSteps.setStepCount(stepCombo.getSelectedIndex()+1);
			collectStepsUpToSelected();
		}
		
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	
	/** Returns the currently connected database
	 * @return the database */
	protected DatabaseConnection getDatabase()
	{
		try {
			return RefractionContext.getInstance().getDatabase();
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
		return null;
	}

	/** Calls the handleMessenger function from the messenger listener */
	@Override
	public void handleMessenger (Messenger.Message msg, Object sender, Object data)
	{
		try {
			if (msg == Messenger.Message.ProjectPolygonModified) {
				topPanel.refresh();
				bottomPanel.refresh();
			}
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

	/** Calls this routine when an action is performed 
	 * @param e the event that occurred */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (newButton == e.getSource()) {
				importModel();
				return;
			}
			
			if (e.getSource() == showButton)
				openAsciiComponent();
			
			if (e.getSource() == wizardButton)
				runWizard();
			
			if (e.getSource() == resetButton) {
				com.BrasaLin.Refraction.RefractionContext.getInstance().basemapPaintable().reset();
				com.BrasaLin.Refraction.RefractionContext.getInstance().update();
				Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
			}
			
			if (e.getSource() == stepAdvanceCheck)
				modelSteps.setAutoAdvance(stepAdvanceCheck.isSelected());
			
			if (e.getSource() == renameButton) {
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog		dialog
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RenameDialog (currentModel);
				
				dialog.showDialog();
				
				if (dialog.isAccepted()) {
					String			oldName
					= dialog.getOldName();
					
					String			newName
					= dialog.getNewName();
					
					currentModel.rename (oldName, newName);
				}
			}
		}
		
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	/** Creates the left panel for display
	 * @return the panel */
	protected JComponent createLeftPanel()
	{
		try {
			JTabbedPane					tabbedPane
			= new JTabbedPane();
			
			tabbedPane.addTab(strings[36], createTreePanel());
			
			tabbedPane.addTab (strings[49], createStepPanel());
			
			return tabbedPane;
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
		return null;
	}
	
	/** Creates the right panel for display
	 * @return the panel */
	@SuppressWarnings("unused")
	protected JComponent createRightPanel()
	{
		try {
			JTabbedPane					tabbedPane
			= new JTabbedPane();
			
			tabbedPane.addTab (strings[46], bottomPanel);
			
			bottomPanel.view.getCanvas().redraw();
			modelSteps = new StepDisplay(4);
			
			tabbedPane.addTab (strings[0], modelSteps);

			return tabbedPane;
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
		return null;
	}

	/** Creates Settings panel for display
	 * @return the panel */
	protected JComponent createSettingsPanel()
	{
		try {
			LinearLayoutWidget			wid
			= LinearLayoutWidget.vert(0, null);

			radioGroup.add(firstRadio);
			radioGroup.add (secondRadio);
			radioGroup.add (thirdRadio);
			
			firstRadio.setSelected (true);
			firstRadio.addActionListener (this);
			secondRadio.addActionListener (this);
			thirdRadio.addActionListener (this);
			
			GridLayoutWidget		sub
			= wid.createGridLayoutWidget (3, strings[10], 0);
			
			int					lineNum = 0;
			
			sub.addSimple(lineNum++, firstRadio, firstValueField);
			sub.addSimple(lineNum++, secondRadio, secondValueField);
			sub.addSimple(lineNum++, thirdRadio, thirdValueField);
			firstValueField.setEnabled (firstRadio.isSelected());
			secondValueField.setEnabled (secondRadio.isSelected());
			thirdValueField.setEnabled (thirdRadio.isSelected());
			
			sub = wid.createGridLayoutWidget (0, strings[34], 0);
			
			lineNum = 0;
			sub.addSimple (lineNum++, new JLabel(strings[9]), startField);
			sub.addSimple (lineNum++, new JLabel(strings[38]), endField);
			
			String		title
			= strings[3];
			
			LinearLayoutWidget		vertWidget
			= wid.createVertical(0, strings[39], 0);

			vertWidget.addComponent (new JLabel(title, JLabel.CENTER), 0);
			vertWidget.addComponent (zeroMeanCheck, 0);
			zeroMeanCheck.setSelected (true);
			vertWidget.addHorzPair(new JLabel(strings[35]), 0,
					offsetField, 10);

			title = strings[8];
			vertWidget = wid.createVertical(0, strings[41], 0);
			vertWidget.addComponent (new JLabel(title, JLabel.CENTER), 0);
			vertWidget.addComponent (tieCheck, 0);
			tieCheck.setSelected (false);
			vertWidget.addHorzPair(new JLabel(strings[22]), 0,
					tieValueField, 10);
			
			wid.addHorzPair(new JLabel(strings[7]), 0,
					titleField, 10);
			wid.addComponent (extraCheck, 0);
			applyButton = wid.createButton(strings[45], this, 0);
			wid.addComponent (statusLabel, 0);
			wid.addStretch(10);
			return wid;
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
		return null;
	}
	

	/** Creates the step panel
	 * @return the panel */
	protected JComponent createStepPanel()
	{
		try {
			JPanel						pan
			= new JPanel();
			
			pan.setLayout(new BorderLayout());
			
			LinearLayoutWidget			wid
			= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			for (int i = 1; i <= maxSteps; ++i) {
				String				name
				= Integer.toString(i) + strings[27];
				
				stepCombo.addItem (name);
			}
			
			stepCombo.setSelectedIndex(2);
			stepCombo.addItemListener(this);
			
			wid.addComponent(stepCombo, 0);
			wid.addComponent (stepAdvanceCheck, 0);
			stepAdvanceCheck.setSelected(true);
			stepAdvanceCheck.addActionListener(this);
			
			GridLayoutWidget		sub
			= wid.createGridLayoutWidget (3, strings[24], 0);
			
			int					lineNum = 0;
			
			sub.addSimple(lineNum++, stepRadio, smoothRadio);
			sub.addSimple(lineNum++, new JLabel(strings[15]), scaleField);
			modeGroup.add (stepRadio);
			modeGroup.add (smoothRadio);
			
			smoothRadio.setSelected(true);
			
			Tools_FontChanger.changeSizeOfFont(wid, -2, null, true);

			pan.add (wid, BorderLayout.CENTER);
			return pan;

		}

		catch (Exception e) {ExceptionMonitor.add(e);}

		return null;
	}
	
	/** Creates the Tree panel to be displayed
	 * @return the panel */
	protected JComponent createTreePanel()
	{
		try {
			JSplitPane						pan
			= new JSplitPane (JSplitPane.VERTICAL_SPLIT);

			LinearLayoutWidget				wid
			= LinearLayoutWidget.vert(0, null);
			
			LinearLayoutWidget				sub
			= wid.createHorizontal(0, strings[30], 0);
			
			sub.addComponent (modelSelector, 10);
			modelSelector.listener().addListener(this);
			newButton = sub.createButton(strings[17], this, 0);

			sub = LinearLayoutWidget.horz(0, null);
			
			showButton = sub.createButton(strings[55], this, 1);
			wizardButton = sub.createButton(strings[16], this, 1);
			renameButton = sub.createButton(strings[54], this, 1);
			resetButton = sub.createButton(strings[53], this, 0);

			wid.addComponent (sub, 0);

			JLabel			lab
			= new JLabel(strings[59], JLabel.LEFT);
			
			lab.setForeground(Color.blue);
			lab.setBorder(BorderFactory.createRaisedBevelBorder());
			wid.addComponent (lab, 0);
			
			lab = new JLabel(strings[11], JLabel.LEFT);
			lab.setForeground(Color.blue);
			lab.setBorder(BorderFactory.createRaisedBevelBorder());
			wid.addComponent(lab, 0);
			
			currentModel
			= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel();

			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel			treeModel
			= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel(currentModel);
			modelTree = new JTree();
			modelTree.setModel (treeModel);
			modelTree.addMouseListener (this);
			
			treeScroll = new JScrollPane(modelTree);

			wid.addComponent(treeScroll, 10);
			pan.setTopComponent(wid);
			
			pan.setBottomComponent(topPanel);
			pan.setOneTouchExpandable(true);
			pan.setDividerLocation(0.5);
			
			topPanel.view.getCanvas().redraw();
			topPanel.view.getCanvas().addEventHandler(eventHandler);
			eventHandler.addListener(this);
			
			return pan;
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
		
		return null;
	}
	
	/** This reloads the list of models available */
	protected void reloadModelList()
	{
		try {
			updating = true;
			
			ArrayList<String>				models
			= com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel.listModels();

			modelSelector.setStringArray (models);
			updating = false;
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Runs the wizard */
	protected void runWizard()
	{	
		try {
			if (wizardDialog == null) {
				wizard
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardState(currentModel);
				
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FirstWizardPage							firstPage
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FirstWizardPage(wizard);
				
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SecondWizardPage						secondPage
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SecondWizardPage(wizard);
				
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ThirdWizardPage						thirdPage
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ThirdWizardPage(wizard);
				
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FourthWizardPage						fourthPage
				= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.FourthWizardPage(wizard);
				
				ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Step>					pages
				= new ArrayList<>();

				pages.add (new com.BrasaLin.Windows.Wizard.WizardDialog.Step(firstPage, strings[19], strings[5]));
				pages.add (new com.BrasaLin.Windows.Wizard.WizardDialog.Step(secondPage, strings[18], strings[61]));
				pages.add (new com.BrasaLin.Windows.Wizard.WizardDialog.Step(thirdPage, strings[2], strings[58]));
				pages.add (new com.BrasaLin.Windows.Wizard.WizardDialog.Step(fourthPage, strings[21], strings[25]));
				
				wizardDialog = new com.BrasaLin.Windows.Wizard.WizardDialog (pages, strings[62], 600, 550);
			}
			
			else {
				wizard.reset();
				wizard.refresh();
			}
			
			wizardDialog.run();
			if (!wizardDialog.completed)
				return;
			
			wizard.apply();
			bottomPanel.setModel (currentModel);
			topPanel.setModel (currentModel);
			currentModel.rename (wizard.modelName, wizard.modelName);

			History		history
			= RefractionContext.getInstance().getHistory();
			
			history.addWithTime(strings[1] + wizard.modelName);
			RefractionContext.getInstance().getHistory().add (wizard.describeModel());
			RefractionContext.getInstance().getHistory().add (wizard.describeSettings());
			RefractionContext.getInstance().getHistory().add (wizard.describeOptions());
			
			if (wizard.mode == DelayTimeSettings.AdjustmentMode.ZeroMean)
				RefractionContext.getInstance().getHistory().add (strings[6]);
			
			if (wizard.mode == DelayTimeSettings.AdjustmentMode.TieToAnother) {
				History		tieHistory
				= RefractionContext.getInstance().getHistory();
				
				tieHistory.add(strings[26] + wizard.tieName);
			}
			
			RefractionContext.getInstance().getHistory().save();
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}
	
	/** Invoked when the mouse button has been clicked (pressed and released) on a component. 
	 * @param e MouseEvent object */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		try {
			Point			point
			= e.getLocationOnScreen();
			
			point = e.getPoint();
			
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItem					item
			= null;
			
			TreePath		path
			= modelTree.getClosestPathForLocation (point.x, point.y);
			
			Object			object
			= path.getLastPathComponent();
			
			if (object == null)
				return;
				
			if (object instanceof com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItem)
				item = (com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItem) object;
			
			if (object instanceof com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItemNode) {
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItemNode			wrapper
				= (com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItemNode) object;
				
				item = wrapper.getItem();
			}
			
			if (item == null)
				return;
			
			if ((item.getType() != com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ItemType.Elevation)
			&& (item.getType() != com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ItemType.Velocity))
				return;
			
			com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ValueEditDialog						dialog
			= new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ValueEditDialog(item, currentModel);
			
			dialog.showDialog();

			if (dialog.isAccepted()) {
				double			newValue
				= dialog.getValue();
				
				com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ItemQualifier					qualifier
				= item.getQualifier();

				com.BrasaLin.Refraction.DelayTime.DelayTimeOptions				options
				= dialog.getOptions();

				currentModel.setValue (options, qualifier, item, newValue);
				
				bottomPanel.view.repaint();
				topPanel.view.repaint();
				recomputeSteps();
				currentModel.save (currentModel.getName(), true);
			}
		}
		
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
	
	/** Invoked when a mouse button is pressed on a component. 
	 * @param e MouseEvent object */
	@Override
	public void mousePressed(MouseEvent e)
	{
		
	}
	
	
	/** Invoked when a mouse button is released on a component.
	 * @param e MouseEvent Object */
	@Override
	public void mouseReleased(MouseEvent e)
	{
		
	}
	
	
	/** Invoked when the mouse enters a component.
	 * @param e MouseEvent object */
	@Override
	public void mouseEntered(MouseEvent e)
	{
		
	}
	
	
	/** Invoked when the mouse exits a component. 
	 * @param e MouseEvent Object */
	@Override
	public void mouseExited(MouseEvent e)
	{
		
	}

	
	/** Expands all of the branches of the tree */
	@Override
	public void expandAllRows (Object sender, String modelName)
	{
		try {
			modelTree.setModel (treeModel);
			
			int			rowCount
			= modelTree.getRowCount();
			
			for (int i = 0; i < rowCount; ++i)
				modelTree.expandRow(i);
		}
		
		catch (Exception e) {ExceptionMonitor.add(e);}
	}

    private static final String[] strings;

    /* Decodes the string table */
    static {
        String[] decoded = new String[63];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        outer: while (true) {
            int key = 28;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int state = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String text = new String(chars).intern();
                        switch (state) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0006';
                                position = -1;
                                break;
                        }
                        key = 30;
                        position++;
                        chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                        state = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 58;
                            break;
                        case 1:
                            mask = 76;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 76;
                            break;
                        case 4:
                            mask = 92;
                            break;
                        case 5:
                            mask = 91;
                            break;
                        default:
                            mask = 26;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }
}
