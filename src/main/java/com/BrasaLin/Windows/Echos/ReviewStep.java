/*
 * Wizard page that takes the path of the coordinates file. loadValues puts config.path into the
 * file chooser, and applyValues writes the chooser's path back to config.path. The page is
 * complete only while that path names an existing regular file. Each chooser change is rebroadcast
 * so that the wizard checks the page again.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.io.File;

/** Wizard page choosing the coordinates file of the import (the configuration's path). */
public class ReviewStep extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener
{
	protected EchoConfig config;
	protected TableSource tables;
	protected GenericObjectListener listener = new GenericObjectListener();
	/**
	 * The page passes itself as the chooser's listener; any change in the chooser arrives at
	 * handleGenericObjectListener.
	 */
	protected FileChooserWidget fileChooser = new FileChooserWidget(false, true, 0, "Coordinates file", this);

	public ReviewStep(EchoConfig config, TableSource tables)
	{
		super(Direction.Vertical, 3, null);
		this.config = config;
		this.tables = tables;
		addComponent(fileChooser, 0);
		addStretch(10);
	}

	@Override
	public GenericObjectListener getListener() { return listener; }

	@Override
	public boolean isComplete() { return fileChooser.getPath() != null && new File(fileChooser.getPath()).isFile(); }

	@Override
	public void loadValues() { fileChooser.setPath(config.path); }

	@Override
	public void applyValues() { config.path = fileChooser.getPath(); }

	/**
	 * The sender and data from the chooser are dropped; the wizard only learns that this page
	 * changed.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object data) { listener.broadcast(this, null); }
}
