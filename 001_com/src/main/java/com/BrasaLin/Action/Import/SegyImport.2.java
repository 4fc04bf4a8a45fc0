package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.Geometry;
import com.BrasaLin.JDBC.Database;
import com.BrasaLin.JDBC.DatabaseFactory;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImport extends ActionBase
{
    private static final String[] STRINGS;

    // Decodes the class's string constants when the class is loaded
    static
    {
        String[] strings     = new String[56];
        int      count       = 0;
        String   encoded     = "";
        int      length      = "".length();
        char     chunkLength = '\u000b';
        int      key         = 58;
        boolean  secondPart  = false;
        int      position    = -1;

        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();

            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 52;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 13;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            strings[count++] = new String(chars).intern();

            position += chunkLength;
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }

            if (secondPart)
            {
                break;
            }

            secondPart  = true;
            encoded     = "";
            length      = "".length();
            chunkLength = '\u0018';
            key         = 91;
            position    = -1;
        }

        STRINGS = strings;
    }

    //-----------------------------------------------------------------------------------------------
    //
    //  Input Parameter Strings
    //
    //-----------------------------------------------------------------------------------------------

    protected String           basePath               = "";
    protected String           projectName            = "";
    protected String           outputDir              = "";
    protected String           tracePath              = "";
    protected String           dataMode               = STRINGS[17];
    protected boolean          postStack              = true;

    protected String           fileName;
    protected Segy             segy                   = new Segy();
    protected long             traceCount             = 0;
    protected long             tracesProcessed        = 0;
    protected Segy_Dictionary  segyDictionary         = new Segy_Dictionary();
    protected Geometry         geometry               = new Geometry();
    protected long             sequenceCount          = 0;
    protected String           tableDirectory;
    protected String           tableFile;
    protected Database         databaseConnection;
    protected Table_Abstract   table;
    protected long             sequenceNumber         = 1;


    public SegyImport()
    {
        super();

        title  = STRINGS[36];
        bufferSize   = 1024;

    } // constructor


    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected void initialize()
    //
    //-----------------------------------------------------------------------------------------------
    @Override
    protected void initialize()
    {
    } // reset


    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean prepareOutputDirectory()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean prepareOutputDirectory()
    {
        try
        {
            tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[24]);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // prepareOutputDirectory



    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean loadSegyFile()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean loadSegyFile()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[53]))
            {
                errorMessage = STRINGS[54];
                failed = true;
                return false;
            }

            fileName = parameters.string_get(STRINGS[53]);
            segy.setFileName(fileName);

            if (!segy.isFileOK())
            {
                errorMessage = STRINGS[9];
                failed = true;
                return false;
            }

            traceCount = segy.traceCount();
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // loadSegyFile


    
    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean checkPaths           ()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean checkPaths()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[45]))
            {
                errorMessage = STRINGS[26];
                failed       = true;
                return false;
            }

            basePath = parameters.string_get(STRINGS[2]);

            if (!Tools_FileSystem.exists_path(basePath))
            {
                errorMessage = STRINGS[18];
                failed       = true;
                return false;
            }

            outputDir = basePath + "" + projectName;

            if (Tools_FileSystem.exists_path(outputDir))
            {
                errorMessage = STRINGS[31];
                failed       = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // checkPaths


    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean checkDataMode        ()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean checkDataMode()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[49]))
            {
                errorMessage = STRINGS[19];
                failed       = true;
                return false;
            }

            dataMode    = parameters.string_get(STRINGS[3]);
            postStack   = dataMode.equalsIgnoreCase(STRINGS[50]);

            if (!parameters.string_exists(STRINGS[13]))
            {
                errorMessage = STRINGS[14];
                failed       = true;
                return false;
            }

            String seedFile = parameters.string_get(STRINGS[42]);
            segyDictionary.setOpenFileName(seedFile);

            if (!segyDictionary.isFileNameValid())
            {
                errorMessage = STRINGS[33];
                failed       = true;
                return false;
            }

            if (!segyDictionary.isValidPostStack(postStack))
            {
                errorMessage = STRINGS[35];
                failed       = true;
                return false;
            }

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // checkDataMode




    
    //-----------------------------------------------------------------------------------------------
    //
    //  protected boolean readProjectName      ()
    //
    //-----------------------------------------------------------------------------------------------
    protected boolean readProjectName()
    {
        try
        {
            if (!parameters.string_exists(STRINGS[7]))
            {
                errorMessage = STRINGS[20];
                failed       = true;
                return false;
            }

            projectName = parameters.string_get(STRINGS[29]);

            if (projectName.length() > 1)
            {
                return true;
            }
            else
            {
                errorMessage = STRINGS[46];
                failed       = true;
                return false;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // readProjectName
    
    
  

    //-----------------------------------------------------------------------------------------------
    //
    //  public boolean execute()
    //
    //-----------------------------------------------------------------------------------------------
    @Override
    public boolean execute(IProgressMonitor progress)
    {
        try
        {
            if (!checkDataMode())
            {
                return false;
            }

            if (!loadSegyFile())
            {
                return false;
            }

            if (!readProjectName())
            {
                return false;
            }

            if (!checkPaths())
            {
                return false;
            }

            outputDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, projectName);

            if (!prepareOutputDirectory())
            {
                return false;
            }

            geometry.setTraceCount(traceCount);
            importSegy(segy, progress);

            if (postStack)
            {
                geometry.finish();
            }

            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(outputDir);
                errorMessage = STRINGS[37];
                failed       = true;
                return false;
            }

        progress.setMessage_Level1(STRINGS[25]);

        if (postStack)
        {
            String geometryFile = outputDir + STRINGS[43];
            geometry.save(geometryFile);
        }

    String dictionaryFile = outputDir + STRINGS[51] +  Segy_Dictionary.fileExtension;
    segyDictionary.setFileName(dictionaryFile);

    ParameterTree parameters = new ParameterTree();

    Date    date = new Date();
    String dateTimeString = date.toString();

    parameters.long_put(STRINGS[28], sequenceCount);
    parameters.string_put(STRINGS[44], STRINGS[40]);
    parameters.string_put(STRINGS[34], STRINGS[16]);
    parameters.string_put(STRINGS[42], dictionaryFile);
    parameters.string_put(STRINGS[0], dateTimeString);
    parameters.string_put(STRINGS[3], dataMode);
    parameters.string_put(STRINGS[53], fileName);
    parameters.int_put(STRINGS[48], segy.samplesPerTrace());
    parameters.double_put(STRINGS[23], segy.sampleInterval());

    String propertiesFile = outputDir + STRINGS[21];
    parameters.save(propertiesFile);

            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            failed       = true;
            return false;
        }
    } // execute




    //----------------------------------------------------------------------------------------------------
    //
    //  protected void appendEnsemble(long startTrace, Ensemble ensemble)
    //
    //----------------------------------------------------------------------------------------------------
    protected void appendEnsemble(long startTrace, Ensemble ensemble)
    {
        try
        {
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[39], STRINGS[32], 0, startTrace, 1);
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[52], STRINGS[38], 0, sequenceNumber, 1);
            sequenceNumber += ensemble.traceCount();

            if (databaseConnection == null)
            {
                table = Tools_Ensemble.createEmptyTable(ensemble, STRINGS[52]);

                tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[8]);
                tableFile = tableDirectory + STRINGS[55];

                databaseConnection = DatabaseFactory.open(STRINGS[10], false, tableFile);
                databaseConnection.createTable(table);

                if (postStack)
                {
                    databaseConnection.createIndex(STRINGS[52], STRINGS[15]);
                    databaseConnection.createIndex(STRINGS[52], STRINGS[22]);
                }
                else
                {
                    databaseConnection.createIndex(STRINGS[52], STRINGS[1]);
                }
            }

            table.populateFromEnsemble(ensemble);
            databaseConnection.insertRows(table, 0);

            if (postStack)
            {
                int xRow         = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[12]);
                int yRow         = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[6 ]);
                int inlineRow    = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[5 ]);
                int crosslineRow = ensemble.dictionary().getEntryIndex(STRINGS[52], STRINGS[30]);

                for (int trace = 0; trace < ensemble.traceCount(); trace++)
                {
                    Column_Abstract header           = ensemble.trace(trace).header();
                    double            x              = header.getDouble(xRow);
                    double            y              = header.getDouble(yRow);
                    int               inline         = header.getInt(inlineRow);
                    int               crossline      = header.getInt(crosslineRow);

                    geometry.recordTracePoint(inline, crossline, x, y);
                }
            }

            sequenceCount += ensemble.traceCount();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    } // appendEnsemble




    //----------------------------------------------------------------------------------------------------
    //
    //  protected void importSegy(Segy segy, IProgressMonitor progress)
    //
    //----------------------------------------------------------------------------------------------------
    protected void importSegy(Segy segy, IProgressMonitor progress)
    {
        try
        {
            if (cancelled)
            {
                return;
            }

            String percentDoneMessage;

            this.segy.setSegyDictionary(segyDictionary);

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(STRINGS[52], STRINGS[11], DataType.Int);

            int startTrace = 0;
            int tracesPerEnsemble = 2000;
            
            long tracePos[] = new long[tracesPerEnsemble];

            int bytesPerTrace = segy.bytesPerTrace();
            int bufferSize    = bytesPerTrace * tracesPerEnsemble;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
            buffer.order(segy.binaryHeader().byteOrder);

            RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");

            while ( (startTrace < segy.traceCount()) && (!cancelled))
            {
                for (int i = 0; i < tracesPerEnsemble; i++)
                {
                    tracePos[i] = startTrace + i;
                }

                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, tracePos, tracesPerEnsemble, true, true);

                Tools_Ensemble.computeMaximumAmplitude(ensemble, STRINGS[47]);
                Tools_Ensemble.computeAverageAmplitude(ensemble, STRINGS[41]);

                appendEnsemble(startTrace, ensemble);

                tracesProcessed += ensemble.traceCount();

            percentDoneMessage = String.format(STRINGS[4], tracesProcessed);
            progress.setMessage_Level1(percentDoneMessage);
            progress.setPercentDone(100 * (double)tracesProcessed / (double)traceCount);

                startTrace += tracesPerEnsemble;
            }

            file.close();

        System.out.println(String.format(STRINGS[27], tracesProcessed));
        System.gc();
    }
    catch (Exception e)
    {
        ExceptionMonitor.add(e);
    }
} // importSegy  


} // class SegyImport
