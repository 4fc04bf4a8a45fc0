/*
 * Builds a multi-page import wizard whose pages all edit one shared EchoConfig, runs it, then
 * imports a shot table and a receiver table and reports the outcome in a message dialog. Either
 * constructor calls setup to create the config and the ordered step list, and run must come after
 * that. Once the wizard completes, run reads the tables for the chosen file, imports shots first,
 * and tries receivers only if the shot import did not throw. A summary of both results or the
 * first error message is then shown. Exceptions are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class WizardController {
    /**
     * Created only inside run, so it stays null until run is called.
     */
    WizardDialog wizard;
    TablePanel shotPanel;
    TablePanel receiverPanel;

    /**
     * These pages and both table panels receive the same config object, so values entered on one
     * page are visible to the later pages and to run.
     */
    SetupStep settingsPage;
    ConfigStep optionsPage;
    ReviewStep fileSelectPage;

    /**
     * Order here is the page order. The optional file-select page comes first, then settings,
     * options, shot panel and receiver panel.
     */
    ArrayList<WizardDialog.Step> steps;
    EchoConfig config;
    TableSource tables;
    /**
     * Used only to build the text of the summary message.
     */
    String surveyName;

    /**
     * For a caller that already knows the file path, so the file-select page is left out. A
     * failure inside setup is logged and the object can be left partly set up.
     */
    public WizardController(String surveyName, String path, String description, String title, int sequence, TableSource tables) {
        try{
            this.surveyName = surveyName;
            this.setup(false, path, description, title, sequence, tables);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * For a caller without a path. The path starts empty and the file-select page is added as the
     * first step so it can be chosen there.
     */
    public WizardController(String surveyName, String description, String title, int sequence, TableSource tables) {
        try{
            this.surveyName = surveyName;
            this.setup(true, "", description, title, sequence, tables);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    void setup(boolean addFileSelect, String path, String description, String title, int sequence, TableSource tables) {
        try {
            this.tables = tables;
            this.config = new EchoConfig();
            config.path = path;
            config.description = description;
            config.title = title;
            config.sequence = sequence;
            config.primaryEcho = EchoSettings.createPrimary();
            config.secondaryEcho = EchoSettings.createSecondary();

            settingsPage = new SetupStep(config);
            optionsPage = new ConfigStep(config);
            // The shot and receiver panels are built with the same arguments except their two
            // labels. Their echo settings are read back separately in run.
            shotPanel = new TablePanel(false, STRINGS[6], STRINGS[25], config, tables, false);
            receiverPanel = new TablePanel(false, STRINGS[28], STRINGS[9], config, tables, false);
            fileSelectPage = new ReviewStep(config, tables);

            steps = new ArrayList<WizardDialog.Step>();
            if (addFileSelect) {
                steps.add(new WizardDialog.Step(fileSelectPage, STRINGS[16], STRINGS[11]));
            }
            steps.add(new WizardDialog.Step(settingsPage, STRINGS[2], STRINGS[10]));
            steps.add(new WizardDialog.Step(optionsPage, STRINGS[22], STRINGS[12]));
            steps.add(new WizardDialog.Step(shotPanel, STRINGS[20], STRINGS[4]));
            steps.add(new WizardDialog.Step(receiverPanel, STRINGS[24], STRINGS[23]));
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public boolean run() {
        // Fetched before the wizard opens. Only whether it is null is checked, and that decides
        // which return statement ends a successful run.
        String[] sharedStrings = EchoConfig.getSharedStrings();

        try {
            wizard = new WizardDialog(steps, STRINGS[27], 800, 700);
            wizard.run();

            // Cancelling or not finishing the wizard skips all imports, and run returns false.
            if (wizard.completed) {
                ImportResult shotResult = null;
                ImportResult receiverResult = null;
                EchoSettings shotEcho = shotPanel.getEchoSettings();
                EchoSettings receiverEcho = receiverPanel.getEchoSettings();
                boolean importedShot = false;
                boolean importedReceivers = false;
                Exception shotError = null;
                Exception receiverError = null;
                Table_Abstract shotTable = tables.getShotTable();
                Table_Abstract receiverTable = tables.getRecTable();
                // Uses config.path, which the file-select page may have filled in, to choose the
                // coordinate tables for that file.
                int fileId = tables.getFileIndex(config.path);
                Table_Abstract sourceCoordinateTable = tables.getShotCoordinates(fileId);
                Table_Abstract receiverCoordinateTable = tables.getRecCoordinates(fileId);
                // Thrown inside the outer try, so a missing survey is logged and run returns false
                // without importing anything.
                if (config.survey == null) {
                    throw new Exception(STRINGS[17]);
                }

                String line = EchosLibrary.getLineText(config.sequence, config.survey);
                try {
                    shotResult = EchoImporter.importTable(shotTable, sourceCoordinateTable, shotEcho, config.description, line, config.title);
                } catch (Exception e) {
                    // Despite its name, this flag is set to true only when the shot import throws.
                    importedShot = true;
                    shotError = e;
                    ExceptionMonitor.add(e);
                }

                try {
                    // Receivers are not imported after a shot failure, so at most one error
                    // message appears.
                    if (importedShot == false) {
                        receiverResult = EchoImporter.importTable(receiverTable, receiverCoordinateTable, receiverEcho, config.description, line, config.title);
                    }
                } catch (Exception e) {
                    importedReceivers = true;
                    receiverError = e;
                    ExceptionMonitor.add(e);
                }

                // Both imports went through: show the summary of both results.
                if (!importedShot && !importedReceivers) {
                    // Both results are non-null here because both importTable calls returned
                    // normally.
                    StringBuilder bldr = new StringBuilder();
                    bldr.append(STRINGS[18]);
                    bldr.append(STRINGS[0] + Integer.toString(shotResult.readCount) + "\n");
                    bldr.append(STRINGS[5] + surveyName + STRINGS[21] + Integer.toString(shotResult.matchedCount) + "\n");
                    bldr.append(STRINGS[14] + Integer.toString(shotResult.importedCount) + "\n");
                    bldr.append(STRINGS[3] + Integer.toString(shotResult.skippedCount) + "\n");
                    bldr.append(STRINGS[15] + Integer.toString(receiverResult.readCount) + "\n");
                    bldr.append(STRINGS[13] + surveyName + STRINGS[26] + Integer.toString(receiverResult.matchedCount) + "\n");
                    bldr.append(STRINGS[7] + Integer.toString(receiverResult.importedCount) + "\n");
                    bldr.append(STRINGS[1] + Integer.toString(receiverResult.skippedCount) + "\n");
                    JOptionPane.showMessageDialog(null, bldr.toString());
                    // Returning here only skips the error checks below. When it is null, both
                    // flags are false anyway, so control reaches the final return true.
                    if (sharedStrings != null) {
                        return true;
                    }
                }
                if (importedShot) {
                    StringBuilder bldr = new StringBuilder();
                    bldr.append(STRINGS[8]);
                    bldr.append(shotError.getMessage());
                    JOptionPane.showMessageDialog(null, bldr.toString());
                    if (sharedStrings != null) {
                        return true;
                    }
                }
                if (importedReceivers) {
                    StringBuilder bldr = new StringBuilder();
                    bldr.append(STRINGS[19]);
                    bldr.append(receiverError.getMessage());
                    JOptionPane.showMessageDialog(null, bldr.toString());
                }
                // A completed wizard returns true whether the imports succeeded or failed, because
                // failures have already been shown to the user.
                return true;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    // String pool, XOR-decoded once when the class loads.
    private static final String[] STRINGS;
    static {
        // Each decoded segment fills the next slot in order, with count as the write index.
        String[] pool = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first segment only. Each later length is read from the character just
        // before its segment.
        char segmentLength = '\u0015';
        int pos = -1;
        int salt = 3;
        boolean secondPart = false;
        while (true) {
            // Steps past the length character. Because pos starts at -1, the first segment begins
            // at index 0.
            pos++;
            char[] chars = packed.substring(pos, Math.min(pos + segmentLength, packed.length())).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                // The key depends on the position within the segment modulo 7 and on the block's
                // salt. For example, at n = 8, n % 7 is 1, so the first block uses 3 ^ 127 = 124.
                switch (n % 7) {
                    case 0: {
                        mask = 48;
                        break;
                    }
                    case 1: {
                        mask = 127;
                        break;
                    }
                    case 2: {
                        mask = 59;
                        break;
                    }
                    case 3: {
                        mask = 73;
                        break;
                    }
                    case 4: {
                        mask = 121;
                        break;
                    }
                    case 5: {
                        mask = 37;
                        break;
                    }
                    default: {
                        mask = 101;
                        break;
                    }
                }
                chars[n] = (char) (chars[n] ^ (salt ^ mask));
            }
            pool[count++] = new String(chars).intern();
            // Moves pos onto the length character of the next segment, which the pos++ at the top
            // of the loop skips.
            pos += segmentLength;
            if (pos < packedLength) {
                segmentLength = packed.charAt(pos);
                continue;
            }
            // Stops after the second block ends. Otherwise it switches to that block once,
            // resetting the position and the length and changing the salt.
            if (secondPart) {
                break;
            }
            // Switch to the second packed block, decoded with another salt.
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u001a';
            pos = -1;
            salt = 10;
            secondPart = true;
        }
        STRINGS = pool;
    }
}
