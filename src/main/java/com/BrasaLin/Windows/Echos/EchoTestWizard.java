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

public class EchoTestWizard
{
    //DATA
    //.Widgets
    WizardDialog wizard;
    TablePanel shotPanel;
    TablePanel recPanel;
    SetupStep setupStep;
    ConfigStep configStep;
    ReviewStep reviewStep;
    ArrayList<WizardDialog.Step> steps;
    //.Internal
    EchoConfig settings;
    TableSource tableSource;
    String testName;
    private static final String[] STRINGS;

    //Decodes the encoded text table, segment by segment
    static
    {
        String[] decoded = new String[29];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char segmentLength = '\u0006';
        int position = -1;
        int seed = 99;
        boolean secondPass = false;
        while ( true )
        {
            position++;
            char[] chars = source.substring(position, Math.min(position + segmentLength, source.length())).toCharArray();
            for ( int index = 0; index < chars.length; index++ )
            {
                int key;
                switch ( index % 7 )
                {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 99;
                        break;
                    case 2:
                        key = 5;
                        break;
                    case 3:
                        key = 78;
                        break;
                    case 4:
                        key = 101;
                        break;
                    case 5:
                        key = 53;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[index] = (char) ( chars[index] ^ ( seed ^ key ) );
            }
            decoded[count++] = new String( chars ).intern();
            if ( ( position += segmentLength ) < sourceLength )
            {
                segmentLength = source.charAt( position );
                continue;
            }
            if ( secondPass )
            {
                break;
            }
            source = "";
            sourceLength = "".length();
            segmentLength = '\u001a';
            position = -1;
            seed = 76;
            secondPass = true;
        }
        STRINGS = decoded;
    }

    //CONSTRUCT
    public EchoTestWizard( String testName, String description, String title, int sequence, TableSource tableSource )
    {
        try
        {
            this.testName = testName;
            initialize( true, "", description, title, sequence, tableSource);
        }
        catch ( Exception error )
        {
            ExceptionMonitor.add( error );
        }
    }

    public EchoTestWizard( String testName, String path, String description, String title, int sequence, TableSource tableSource )
    {
        try
        {
            //Create
            this.testName = testName;
            initialize( false, path, description, title, sequence, tableSource);
        }
        catch ( Exception error )
        {
            ExceptionMonitor.add( error );
        }
    }

    void initialize( boolean incudeReview, String path, String description, String title, int sequence, TableSource tableSource )
    {
        try
        {
            //Data
            //.Internal
            this.tableSource = tableSource;
            this.settings = new EchoConfig();
            this.settings.path = path;
            this.settings.description = description;
            this.settings.title = title;
            this.settings.sequence = sequence;
            this.settings.primaryEcho = EchoSettings.createPrimary();
            this.settings.secondaryEcho = EchoSettings.createSecondary();
            //.Widgets
            setupStep = new SetupStep( settings );
            configStep = new ConfigStep( settings );
            shotPanel = new TablePanel( false, STRINGS[10], STRINGS[1], settings, tableSource, true );
            recPanel = new TablePanel( false, STRINGS[24], STRINGS[13], settings, tableSource, true );
            reviewStep = new ReviewStep( settings, tableSource );
            steps = new ArrayList<>();
            if ( incudeReview )
            {
                steps.add( new WizardDialog.Step( reviewStep, STRINGS[25], STRINGS[18] ) );
            }
            steps.add( new WizardDialog.Step( setupStep, STRINGS[23], STRINGS[0] ) );
            steps.add( new WizardDialog.Step( configStep, STRINGS[6], STRINGS[8] ) );
            steps.add( new WizardDialog.Step( shotPanel, STRINGS[16], STRINGS[2] ) );
            steps.add( new WizardDialog.Step( recPanel, STRINGS[22], STRINGS[15] ) );
        }
        catch ( Exception error )
        {
            ExceptionMonitor.add( error );
        }
    }



    //ACCESS
    public boolean run()
    {
        String[] translations = EchoConfig.getSharedStrings();
        try
        {
            wizard = new WizardDialog( steps, STRINGS[27], 800, 700 );
            wizard.run();
            if ( wizard.completed )
            {
                try
                {
                    //Add shot tests
                    ImportResult results_Shot = null;
                    ImportResult results_Rec = null;
                    EchoSettings shotUser = shotPanel.getEchoSettings();
                    EchoSettings recUser = recPanel.getEchoSettings();
                    boolean isError = false;
                    boolean isShotError = false;
                    boolean isRecError = false;
                    Exception exception_Shot = null;
                    Exception exception_Rec = null;

                    //DetermineTableToEdit
                    Table_Abstract shot = tableSource.getShotTable();
                    Table_Abstract rec = tableSource.getRecTable();
                    int id = tableSource.getFileIndex(settings.path);
                    Table_Abstract editShot = tableSource.getShotCoordinates(id);
                    Table_Abstract editRec = tableSource.getRecCoordinates(id);

                    if ( settings.survey == null )
                    {
                        throw new Exception( STRINGS[7] );
                    }
                    String speQuery = EchosLibrary.getLineText( settings.sequence, settings.survey );
                    try
                    {
                        results_Shot = EchoImporter.importTable( shot, editShot, shotUser, settings.description, speQuery, settings.title );
                    }
                    catch ( Exception exception )
                    {
                        isError = true;
                        isShotError = true;
                        exception_Shot = exception;
                        ExceptionMonitor.add( exception );
                    }

                    //Add receiver tests
                    try
                    {
                        if ( !isShotError )
                        {
                            results_Rec = EchoImporter.importTable( rec, editRec, recUser, settings.description, speQuery, settings.title );
                        }
                    }
                    catch ( Exception exception )
                    {
                        isError = true;
                        isRecError = true;
                        exception_Rec = exception;
                        ExceptionMonitor.add( exception );
                    }
                    if ( !isError )
                    {
                        //Report
                        StringBuilder report = new StringBuilder();
                        report.append(STRINGS[26]);
                        report.append(STRINGS[9] + Integer.toString( results_Shot.readCount ) + "\n");
                        report.append(STRINGS[4] + testName + STRINGS[28] + Integer.toString(results_Shot.matchedCount) + "\n");
                        report.append(STRINGS[14] + Integer.toString( results_Shot.importedCount ) + "\n");
                        report.append(STRINGS[11] + Integer.toString( results_Shot.skippedCount ) + "\n");
                        report.append(STRINGS[12] + Integer.toString( results_Rec.readCount ) + "\n");
                        report.append(STRINGS[20] + testName + STRINGS[17] + Integer.toString( results_Rec.matchedCount ) + "\n");
                        report.append(STRINGS[21] + Integer.toString( results_Rec.importedCount ) + "\n");
                        report.append(STRINGS[19] + Integer.toString( results_Rec.skippedCount ) + "\n");
                        JOptionPane.showMessageDialog( null, report.toString() );
                    }
                    else
                    {
                        if ( isShotError )
                        {
                            //Report
                            StringBuilder report = new StringBuilder();
                            report.append( STRINGS[3] );
                            report.append(exception_Shot.getMessage());
                            JOptionPane.showMessageDialog( null, report.toString() );
                        }
                        if ( isRecError )
                        {
                            //Report
                            StringBuilder report = new StringBuilder();
                            report.append( STRINGS[5] );
                            report.append(exception_Rec.getMessage());
                            JOptionPane.showMessageDialog( null, report.toString() );
                        }
                    }
                    return true;
                }
                catch ( Exception exception )
                {
                    //Exception: Failed to add tests
                    ExceptionMonitor.add( exception );
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        catch ( Exception exception )
        {
            //Exception: Failed to create wizard
            ExceptionMonitor.add( exception );
            return false;
        }
    }


}
