/*
 * Plain holder with public fields, each created empty at construction: the SEG-Y header
 * dictionary, the import parameters, the list of SEG-Y file names, and parameter trees for the
 * settings and the defaults.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Windows.Echos.ParameterPanel;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;

import java.util.ArrayList;

/**
 * What the Echos import page (ImportPanel) works on: the header dictionary that reads the SEG-Y trace headers, the
 * import parameters the page edits, the SEG-Y files, and the settings (and defaults) the parameters are applied to.
 */
public class ImportWizard
{
	public Segy_Dictionary headerReader = new Segy_Dictionary();
	public ParameterPanel.Parameters parameters = new ParameterPanel.Parameters();
	public ArrayList<String> fileNames = new ArrayList<String>();
	public ParameterTree parameterSettings = new ParameterTree();
	public ParameterTree parameterDefaults = new ParameterTree();
}
