/*
 * Runs a multi-step Swing wizard that collects echo import settings into one EchoConfig and then
 * imports shot and receiver tables through EchoImporter. A constructor calls initialize, which
 * builds the config and the step panels, and runWizard must be called afterwards to show the
 * dialog, read each TablePanel's EchoSettings and write into the coordinate tables for the
 * config's path. The shot import runs first and the receiver import runs only if it succeeded.
 * Counts, or the first error, are then shown in a message dialog, with all display text taken from
 * lookupStrings, which the static block fills once.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.EchosLibrary;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoWizard
{
	//Static data
	private static final String[] lookupStrings;

	//Decode the lookup strings
	static
	{
		// Sized for 30 entries; the code below reads indexes 0 through 29.
		String[] decoded = new String[30];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u001a';
		int offset = -1;
		outer: while (true)
		{
			// Each chunk's length is read from the character just after the previous chunk, and
			// the chunk is decoded with the current key.
			int key = 24;
			offset++;
			String chunk = source.substring(offset, Math.min(offset + chunkLength, source.length()));
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while (true)
				{
					if (charCount <= pos)
					{
						String value = new String(chars).intern();
						// Stage -1 handles the first source; once it is used up, the default
						// branch switches to a second source with key 102 and stage 0, and stage 0
						// publishes the finished array when that source ends.
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(offset);
									break;
								}
								lookupStrings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(offset);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '%';
								offset = -1;
								break;
						}
						key = 102;
						offset++;
						chunk = source.substring(offset, Math.min(offset + chunkLength, source.length()));
						stage = 0;
						break;
					}
					int mask;
					switch (pos % 7)
					{
						case 0:
							mask = 60;
							break;
						case 1:
							mask = 18;
							break;
						case 2:
							mask = 95;
							break;
						case 3:
							mask = 76;
							break;
						case 4:
							mask = 124;
							break;
						case 5:
							mask = 114;
							break;
						default:
							mask = 44;
							break;
					}
					// Each character is XORed with the key combined with a mask picked by its
					// position modulo 7, so the masks repeat every seven characters.
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
	}

	//Class level data
	com.BrasaLin.Windows.Wizard.WizardDialog wizard;
	/**
	 * Both table pages are read by runWizard only after the dialog completes, through
	 * getEchoSettings.
	 */
	TablePanel shotPage;
	TablePanel recPage;
	SetupStep paramPage;
	ConfigStep outputPage;
	ReviewStep namePage;
	ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Step> pages;
    /**
     * The same config object is handed to every step, so edits made on any page are what runWizard
     * reads.
     */
    EchoConfig config;
    TableSource tableSource;
    String surveyName;

	//Boot strap Constructor
	public EchoWizard(String title, String desc, String unit, int totalNum, TableSource source)
	{
		try
		{
			this.surveyName = title;
			// A new setup starts with a blank path and gets the naming step as its first page.
			this.initialize(true, "", desc, unit, totalNum, source);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//Re-opening constructor
	public EchoWizard(String title, String name, String desc, String unit, int totalNum, TableSource source)
	{
		try
		{
			this.surveyName = title;
			// Reopening passes the existing name as the path and leaves the naming step out.
			this.initialize(false, name, desc, unit, totalNum, source);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//Initialization
	void initialize(boolean isNew, String name, String desc, String unit, int startNum, TableSource source)
	{
		// Exceptions are logged and swallowed, so a failure part way leaves the later fields null.
		try
		{
			//Save table source
			this.tableSource = source;

			//New Configuration Object
			config = new EchoConfig();

			//Set the basic info loaded from the survey
			config.path = name;
			config.description = desc;
			config.title = unit;
			// The start number becomes the sequence that runWizard combines with the survey to
			// build the line text.
			config.sequence = startNum;
			config.primaryEcho = EchoSettings.createPrimary();
			config.secondaryEcho = EchoSettings.createSecondary();

			//Setup the pages of the wizard
			paramPage = new SetupStep(config);
			outputPage = new ConfigStep(config);

			//Part two tables
			shotPage = new TablePanel(true, lookupStrings[29], lookupStrings[8], config, source, false);
			recPage = new TablePanel(true, lookupStrings[23], lookupStrings[22], config, source, false);

			String title = lookupStrings[14];

			//Get the resource object
			this.namePage = new ReviewStep(config, source);

			//Add pages to the list
			this.pages = new ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Step>();
			// Step order matters: naming (new only), parameters, output, shot table, then receiver
			// table.
			if (isNew) pages.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(this.namePage, lookupStrings[13], lookupStrings[20]));
			this.pages.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(paramPage, lookupStrings[11], lookupStrings[26]));
			this.pages.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(outputPage, lookupStrings[19], lookupStrings[15]));
			this.pages.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(shotPage, lookupStrings[6], lookupStrings[3]));
			this.pages.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Step(recPage, lookupStrings[2], lookupStrings[24]));
		}
		catch(Exception e) { ExceptionMonitor.add(e); }

	}

	//Getter for title
	public String getTitle()
	{
		return this.config.path;
	}

	//Method which runs the wizard and returns whether it completed successfully
	public boolean runWizard()
	{
		String[] strings = EchoConfig.getSharedStrings();

		try
		{
			//Get the wizard
			wizard = new com.BrasaLin.Windows.Wizard.WizardDialog(pages, lookupStrings[17], 800, 700);

			//Run the wizard
			wizard.run();
			//Did the wizard complete
			if (!wizard.completed) return false;

			//Used for formatting the tables
			EchoSettings shotOutput;
			EchoSettings recOutput;

			//Extract the outputs
			shotOutput = shotPage.getEchoSettings();
			recOutput = recPage.getEchoSettings();

			//Look up the input and output tables
			boolean shotFailre = false;
			boolean recFailure = false;
			Exception shotError = null;
			Exception recError = null;
			Table_Abstract shotIn = this.tableSource.getShotTable();
			Table_Abstract recIn = this.tableSource.getRecTable();
			// The set index is looked up from the config path and picks which shot and receiver
			// coordinate tables receive the data.
			int setIndex = this.tableSource.getFileIndex(this.config.path);
			if (setIndex < 0) setIndex = this.tableSource.getFileIndex(this.config.path);
			Table_Abstract shotOut = this.tableSource.getShotCoordinates(setIndex);
			Table_Abstract recOut = this.tableSource.getRecCoordinates(setIndex);

			//Statistics and feedback
			ImportResult shotStat = null;
			ImportResult recStat = null;

			// One line text is computed here and shared by both imports.
			String lineText = EchosLibrary.getLineText(this.config.sequence, this.config.survey);
			
			//Shot column calculations
			try
			{
				// Reads shotIn into shotOut using the shot page settings plus the config's
				// description and title.
				shotStat = EchoImporter.importTable(shotIn, shotOut, shotOutput, this.config.description, lineText, this.config.title);
				List<String> usedLines = shotOutput.valueColumns;
				List<String> usedRhoNames = new ArrayList<String>();
				//Without shared strings the names are not saved
				saveShotNames:
				{
					for (String use : usedLines)
					{
						String name = use;
						usedRhoNames.add(name);
						// With no shared strings the labeled block is left after the first name,
						// so saveRhoNames is skipped.
						if (strings == null) break saveShotNames;
					}
					this.tableSource.saveRhoNames(shotOut, this.config.path, usedRhoNames);
				}
			}
			catch(Exception e)
			{
				shotFailre = true;
				shotError = e;
				ExceptionMonitor.add(e);
			}
			
			//Rec column calculations
			try
			{
				// The receiver import is skipped when the shot import failed, which leaves
				// recFailure false and recStat null.
				if (!shotFailre)
				{
					recStat = EchoImporter.importTable(recIn, recOut, recOutput, this.config.description, lineText, this.config.title);
					List<String> usedLines = recOutput.valueColumns;
					List<String> usedRhoNames = new ArrayList<String>();
					//Without shared strings the names are not saved
					saveRecNames:
					{
						for (String use : usedLines)
						{
							String name = use;
							usedRhoNames.add(name);
							if (strings == null) break saveRecNames;
						}
						this.tableSource.saveRhoNames(recOut, this.config.path, usedRhoNames);
					}
				}
			}
			catch(Exception e)
			{
				recFailure = true;
				recError = e;
				ExceptionMonitor.add(e);
			}

			//Feedback
			if (!shotFailre && !recFailure)
			{
				// Reached only when both imports succeeded, so both stat objects are non-null
				// here; each line joins a label, a count and a newline.
				StringBuilder build = new StringBuilder();
				build.append(EchoWizard.lookupStrings[0]);

				String val = Integer.toString(shotStat.readCount);
				build.append(lookupStrings[27] + val + "\n");

				String name = this.surveyName;
				val = Integer.toString(shotStat.matchedCount);
				build.append(EchoWizard.lookupStrings[7] + name + lookupStrings[5] + val + "\n");

				val = Integer.toString(shotStat.importedCount);
				build.append(EchoWizard.lookupStrings[4] + val + "\n");

				val = Integer.toString(shotStat.skippedCount);
				build.append(EchoWizard.lookupStrings[21] + val + "\n");

				val = Integer.toString(recStat.readCount);
				build.append(lookupStrings[18] + val + "\n");

				name = this.surveyName;
				val = Integer.toString(recStat.matchedCount);
				build.append(EchoWizard.lookupStrings[12] + name + lookupStrings[16] + val + "\n");

				val = Integer.toString(recStat.importedCount);
				build.append(EchoWizard.lookupStrings[9] + val + "\n");

				val = Integer.toString(recStat.skippedCount);
				build.append(EchoWizard.lookupStrings[25] + val + "\n");

				JOptionPane.showMessageDialog(null, build.toString());
				if (strings != null) return true;
			}
			// A shot error is reported with its message and the method returns false.
			if (shotFailre)
			{
				StringBuilder build = new StringBuilder();
				build.append(EchoWizard.lookupStrings[10]);
				build.append(shotError.getMessage());
				JOptionPane.showMessageDialog(null, build.toString());
				return false;
			}
			// A receiver error can only occur after a successful shot import, and it is reported
			// the same way.
			if (recFailure)
			{
				StringBuilder build = new StringBuilder();
				build.append(EchoWizard.lookupStrings[28]);
				build.append(recError.getMessage());
				JOptionPane.showMessageDialog(null, build.toString());
				return false;
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); return false; }

		//All went well
		return true;
	}
}
