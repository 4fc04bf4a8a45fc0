package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.CrosslineGeometry;
import com.BrasaLin.Geometry.GeometryLoader;
import com.BrasaLin.Geometry.TableMerger;
import com.BrasaLin.Windows.ASCII.AsciiFormat;
import com.BrasaLin.Windows.Shared.EditableTable;
import com.BrasaLin.Windows.Shared.FileListPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SegyGeometryPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener
{
    // Decoded text resources
    private static final String[] strings;

    static
    {
        String[] decoded = new String[48];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 67;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; index++)
            {
                int mask;
                switch (index % 7)
                {
                    case 0: mask = 76; break;
                    case 1: mask = 106; break;
                    case 2: mask = 19; break;
                    case 3: mask = 63; break;
                    case 4: mask = 126; break;
                    case 5: mask = 102; break;
                    default: mask = 15; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            // Continue with the second encoded block
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0012';
            position = -1;
            key = 104;
            lastBlock = true;
        }
        strings = decoded;
    }

    // Project which owns this panel
    protected GeometryLoader project;

    // File lists shown in the left side of splitter
    protected FileListPanel sourceFiles;
    protected FileListPanel secondaryFiles;
    protected FileListPanel tertiaryFiles;
    protected FileListPanel quaternaryFiles;

    // Panels in the right side of splitter
    protected EditableTable firstTablePanel;
    protected EditableTable secondTablePanel;
    protected EditableTable thirdTablePanel;
    protected EditableTable geometryResultPanel;
    protected EditableTable comparisonPanel;
    protected EditableTable outputPanel;

    // Panels in left and right side of splitter
    protected LinearLayoutWidget leftLayout;
    protected LinearLayoutWidget rightLayout;

    // Parameters in lower panel of right side
    protected JTextField outputPathField = new JTextField("");
    protected JButton browseButton;
    protected JProgressBar progressBar = new JProgressBar();
    protected JButton runButton = new JButton(strings[22]);
    protected JLabel errorLabel = new JLabel(strings[2]);
    protected JLabel summaryLabel = new JLabel(strings[6]);

    // Title of the panel
    public String title = "";

    // Reading database of files
    protected Table_Abstract firstTable;
    protected Table_Abstract secondTable;
    protected Table_Abstract thirdTable;

    // Comparisons of geometry
    protected TableMerger inlineGeometry;
    protected CrosslineGeometry crosslineGeometry;

    // Database of files
    protected HashMap_Integers<String> inlineFileIndex = new HashMap_Integers<String>();
    protected HashMap_Integers<String> crosslineFileIndex = new HashMap_Integers<String>();
    protected HashMap_Integers<String> thirdFileIndex = new HashMap_Integers<String>();

    // Scales to use for conversion of inline/crossline to integers
    protected double crosslineScale = 1.0;
    protected short crosslineScaleOffset = 0;
    protected int crosslineScaleIndex = 70;

    protected double inlineScale = 1.0;
    protected short inlineScaleOffset = 0;
    protected int inlineScaleIndex = 68;

    // Native format of first ascii file
    protected AsciiFormat firstAsciiFormat = null;
    protected AsciiFormat secondAsciiFormat = null;

    // Table for output data
    protected Table_Abstract outputTable;
    protected int fileNameColumn;
    protected int traceColumn;
    protected int inlineColumn;
    protected int crosslineColumn;

    // Variables used in scanning all SEG-Y files
    protected String currentFileName = "";
    protected int currentTraceIndex = 0;
    protected int errorCount = 0;
    protected int inlineErrorCount = 0;
    protected int crosslineErrorCount = 0;

    // Creates the panel with file lists on the left and results on the right
    public SegyGeometryPanel(GeometryLoader gl)
    {
        super(1);
        try
        {
            // Save project which owns this panel
            project = gl;

            // Create outer panels
            leftLayout = LinearLayoutWidget.vert(3, null);
            rightLayout = LinearLayoutWidget.vert(3, null);

            // Fill out panels
            buildLeftPanel();
            buildRightPanel();

            // Attach panels to splitter
            setLeftComponent(leftLayout);
            setRightComponent(rightLayout);
        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }

    protected void buildRightPanel()
    {
        try
        {
            // Lower panel contains output-path
            LinearLayoutWidget outputPanel = rightLayout.createVertical(3, strings[46], 0);
            outputPanel.createLabel(strings[37], 2, 0);
            LinearLayoutWidget subPanel = outputPanel.createHorizontal(0, null, 0);
            subPanel.addComponent(new JLabel(strings[24]), 0);
            subPanel.addComponent(outputPathField, 10);
            browseButton = subPanel.createButton(strings[5], this, 0);

            // Show current input
            outputPathField.setText(project.getParameters().string_get(strings[3], ""));

            // Show progress and summary and the run-button
            GridLayoutWidget statusPanel = outputPanel.createGridLayoutWidget(0, 0);
            statusPanel.addSimple(0, runButton, progressBar);
            statusPanel.addSimple(1, new JLabel(" "), errorLabel);
            statusPanel.addSimple(2, new JLabel(" "), summaryLabel);
            runButton.addActionListener(this);

            // Upper panel contains a set of tabs where results are shown
            JTabbedPane outputTabs = new JTabbedPane();
            firstTablePanel = new EditableTable();
            secondTablePanel = new EditableTable();
            thirdTablePanel = new EditableTable();
            geometryResultPanel = new EditableTable();
            comparisonPanel = new EditableTable();
            this.outputPanel = new EditableTable();

            outputTabs.addTab(strings[28], firstTablePanel);
            outputTabs.addTab(strings[29], secondTablePanel);
            outputTabs.addTab(strings[19], thirdTablePanel);
            outputTabs.addTab(strings[12], geometryResultPanel);
            outputTabs.addTab(strings[41], comparisonPanel);
            outputTabs.addTab(strings[35], this.outputPanel);

            // Set layout property for tabbed panel
            rightLayout.addComponent(outputTabs, 11);
        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }

    protected void buildLeftPanel()
    {
        try
        {
            // Tab panel defines the upper portion of the left-side panel
            JTabbedPane leftTabs = new JTabbedPane();

            // FileList panel for source files
            sourceFiles = new FileListPanel(strings[15]);
            sourceFiles.getNotifier().addListener(this);
            sourceFiles.showDetails = true;
            sourceFiles.editable = false;
            ArrayList<String> filePaths = project.getParameters().stringList_get(strings[11]);
            sourceFiles.setFiles(filePaths, false);
            leftTabs.addTab(strings[0], sourceFiles);

            // FileList panel for first secondary file
            secondaryFiles = new FileListPanel(strings[38]);
            secondaryFiles.getNotifier().addListener(this);
            secondaryFiles.showDetails = false;
            secondaryFiles.editable = false;
            filePaths = project.getParameters().stringList_get(strings[14]);
            secondaryFiles.setFiles(filePaths, false);
            leftTabs.addTab(strings[28], secondaryFiles);

            // FileList panel for second secondary file
            tertiaryFiles = new FileListPanel(strings[20]);
            tertiaryFiles.getNotifier().addListener(this);
            tertiaryFiles.showDetails = false;
            tertiaryFiles.editable = false;
            filePaths = project.getParameters().stringList_get(strings[23]);
            tertiaryFiles.setFiles(filePaths, false);
            leftTabs.addTab(strings[29], tertiaryFiles);

            // FileList panel for third secondary file
            quaternaryFiles = new FileListPanel(strings[10]);
            quaternaryFiles.getNotifier().addListener(this);
            quaternaryFiles.showDetails = false;
            quaternaryFiles.editable = false;
            filePaths = project.getParameters().stringList_get(strings[43]);
            quaternaryFiles.setFiles(filePaths, false);
            leftTabs.addTab(strings[13], quaternaryFiles);

            // Set layout property for tabbed panel
            leftLayout.addComponent(leftTabs, 10);
        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }

    public void handleGenericObjectListener(Object source, Object data)
    {
        try
        {
            // Store all file lists in the parameter tree
            project.getParameters().stringList_put(strings[11], sourceFiles.getFiles());
            project.getParameters().stringList_put(strings[14], secondaryFiles.getFiles());
            project.getParameters().stringList_put(strings[23], tertiaryFiles.getFiles());
            project.getParameters().stringList_put(strings[43], quaternaryFiles.getFiles());

            // Save project
            project.save();
        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Browse for output path
            if (e.getSource() == browseButton)
            {
                String path = Tools_Chooser.getSaveFileName(strings[26]);
                if (path != null) {outputPathField.setText(path);}
            }

            // Start conversion
            if (e.getSource() != runButton) { return; }
            runConversion();
        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }

    // ===============================================================================================================================================
    protected Table_Abstract loadTable(String typeID, String fileListKey, String validPrefix, HashMap_Integers<String> index)
    {
        try
        {
            // Create in-memory database
            Table_Abstract table = new Table_Memory();
            table.setName(typeID);

            // Get native format of ascii file for this type
            AsciiFormat asciiFormat = project.getAsciiFile(typeID);
            asciiFormat.defineColumns(table);

            // Append file-index and source-line columns to loaded table
            int fileIndexColumn = table.column_append(strings[21], DataType.Int);
            int lineColumn = table.column_append(strings[16], DataType.Int);
            
            // Read each file in file-list
            ArrayList<String> filePaths = project.getParameters().stringList_get(fileListKey);
            int fileIndexNumber = 1;
            for (String path : filePaths)
            {
                // Skip any invalid files
                if (!Tools_FileSystem.exists_file(path)) { continue; }

                // Append file name to index table
                index.put(path, fileIndexNumber);

                // Open file for reading
                new File(path);
                BufferedReader reader = new BufferedReader(new FileReader(path));

                // Read all lines
                int sourceLineIndex = 1;
                String theLine = reader.readLine();
                while (theLine != null)
                {
                    if (theLine.startsWith(validPrefix))
                    {
                        // Extract columns from latest line
                        asciiFormat.parseLine(table, theLine, 0);

                        // Append reference to file name
                        int rowIndex = table.row_count();
                        table.putInt(rowIndex - 1, fileIndexColumn, fileIndexNumber);
                        table.putInt(rowIndex - 1, lineColumn, sourceLineIndex);
                    }
                    theLine = reader.readLine();
                    sourceLineIndex++;
                }

                // Done with file
                reader.close();
                fileIndexNumber++;
            }
            
            // Show number of rows in table
            System.out.println(String.format(strings[1], typeID, table.row_count()));
            return table;
        }
        catch (Exception err) 
        {
            ExceptionMonitor.add(err);
            return null;
        }
    }

    // ===============================================================================================================================================
    // This section of script is when actual conversion is done
    // ===============================================================================================================================================

    // Define scale factors based on numbers to divide by in order to keep decimal places
    protected void applyScales()
    {
        try
        {
            // Read number of decimals for crossline/inline
            int crosslineDecimals = project.getParameters().int_get(strings[7], 0);
            int inlineDecimals = project.getParameters().int_get(strings[17], 0);

            // Define inline scale - convert calculated value back into integer
            inlineScale = 1.0;
            inlineScaleOffset = 0;

            if (inlineDecimals == 1) { inlineScale = 10.0; inlineScaleOffset = -10; }
            if (inlineDecimals == 2) { inlineScale = 100.0; inlineScaleOffset = -100; }
            if (inlineDecimals == 3) { inlineScale = 1000.0; inlineScaleOffset = -1000; }

            // Define crossline scale - convert calculated value back into integer
            crosslineScale = 1.0;
            crosslineScaleOffset = 0;

            if (crosslineDecimals == 1) { crosslineScale = 10.0; crosslineScaleOffset = -10; }
            if (crosslineDecimals == 2) { crosslineScale = 100.0; crosslineScaleOffset = -100; }
            if (crosslineDecimals == 3) { crosslineScale = 1000.0; crosslineScaleOffset = -1000; }
        }
        catch (Exception err) { ExceptionMonitor.add(err); }
    }

    protected void runConversion()
    {
        try
        {
            // Clear any error message and progress
            errorLabel.setText(" ");
            summaryLabel.setText(" ");
            firstTablePanel.getTable().setModel(new DefaultTableModel());
            secondTablePanel.getTable().setModel(new DefaultTableModel());
            thirdTablePanel.getTable().setModel(new DefaultTableModel());
            geometryResultPanel.getTable().setModel(new DefaultTableModel());
            comparisonPanel.getTable().setModel(new DefaultTableModel());
            outputPanel.getTable().setModel(new DefaultTableModel());

            // Save output path into parameter tree
            String outputPath = outputPathField.getText();
            ParameterTree params = project.getParameters();
            params.string_put(strings[39], outputPath);
            project.save();

            // Load the ascii tables
            firstTable = loadTable(GeometryLoader.xmlSectionA, strings[8], "", inlineFileIndex);
            secondTable = loadTable(GeometryLoader.xmlSectionB, strings[9], "", crosslineFileIndex);
            thirdTable = loadTable(GeometryLoader.xmlSectionC, strings[34], "", thirdFileIndex);

            // Show tables as they have been read
            firstTablePanel.getTable().setModel(new TableModelAdapter(firstTable));
            secondTablePanel.getTable().setModel(new TableModelAdapter(secondTable));
            thirdTablePanel.getTable().setModel(new TableModelAdapter(thirdTable));

            // && Compare first table against third table
            inlineGeometry = new TableMerger(firstTable, thirdTable, inlineFileIndex);
            geometryResultPanel.getTable().setModel(new TableModelAdapter(inlineGeometry.getResult()));
            if (!inlineGeometry.isReady())
            {
                String errorText = inlineGeometry.getErrorMessage();
                errorLabel.setText(strings[4] + errorText);
                errorLabel.setForeground(Color.red);
                return;
            }

            // && Compare second table against third table
            crosslineGeometry = new CrosslineGeometry(secondTable, thirdTable, crosslineFileIndex);
            comparisonPanel.getTable().setModel(new TableModelAdapter(crosslineGeometry.getResult()));
            if (!crosslineGeometry.isReady())
            {
                String errorText = crosslineGeometry.getErrorMessage();
                errorLabel.setText(strings[42] + errorText);
                errorLabel.setForeground(Color.red);
                return;
            }

            // && Define output table so anomalies can be logged for manual inspection
            outputTable = new Table_Memory();
            outputTable.setName(strings[18]);

            // && Append columns to output table for inline, crossline, filename, and trace-index
            inlineColumn = outputTable.column_append(strings[30], DataType.Int);
            crosslineColumn = outputTable.column_append(strings[40], DataType.Int);
            fileNameColumn = outputTable.column_append(strings[47], DataType.Text);
            traceColumn = outputTable.column_append(strings[36], DataType.Int);
            
            // && Define scales for inline and crossline
            applyScales();

            // && Get native formats for the first and second tables so their values can be written into trace headers
            firstAsciiFormat = project.getAsciiFile(strings[45]);
            secondAsciiFormat = project.getAsciiFile(strings[31]);
            firstAsciiFormat.resolveColumns(firstTable);
            secondAsciiFormat.resolveColumns(secondTable);

            // && Load list of SEGY files from parameter tree
            ArrayList<String> quickFileList = project.getParameters().stringList_get(strings[32]);
            ArrayList<Segy> theFiles = new ArrayList<Segy>();
            int totalTraces = 0;
            for (String path : quickFileList)
            {
                Segy currentFileHeader = new Segy();
                currentFileHeader.setFileName(path);
                if (currentFileHeader.isFileOK())
                {
                    theFiles.add(currentFileHeader);
                    totalTraces += currentFileHeader.traceCount();
                }
            }
            
            // Write a new SEGY file using only those traces that are found in the geometry tables
            RandomAccessFile copyFile = new RandomAccessFile(outputPath, strings[25]);
            if (copyFile == null) return;
            int traceLength = 0;
            int traceBytes = 0;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, 111);
            ByteBuffer newTraceBuffer = null;
            int rowBytes = 0;

            // && Define variables to use in buffer optimization
            int numberOfTraces = 2000;
            byte[] finalBuffer = null;
            byte[] newTraceBytes = null;

            // && Define parameters used in scanning all traces
            boolean traceLengthChanged = true;
            byte[] ebcdic;
            byte[] binary;

            // && Show progress
            int traceNumber = 0;
            progressBar.setMaximum(totalTraces);
            progressBar.setMinimum(0);
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);

            // && Initialize counters for all errors
            inlineErrorCount = 0;
            errorCount = 0;
            crosslineErrorCount = 0;
            int scannedTraceCount = 0;
            int keptTraceCount = 0;

            // && Copy filtered traces from each file
            for (Segy currentFileHeader : theFiles)
            {
                boolean sameTraceLength = true;
                if (traceLengthChanged)
                {
                    // &&& Write file headers for SEG-Y
                    ebcdic = currentFileHeader.ebcdicBytes();
                    binary = currentFileHeader.headerBytes();
                    copyFile.write(ebcdic, 0, 3200);
                    copyFile.write(binary, 0, 400);

                    // &&& Optimize copy by defining buffers big enough to hold a group of traces
                    traceLength = currentFileHeader.samplesPerTrace();
                    traceBytes = currentFileHeader.bytesPerTrace();
                    int allocatedBytes = traceBytes * numberOfTraces;
                    buffer = ByteBuffer_Shared.buffer(0, allocatedBytes);
                    buffer.order(currentFileHeader.binaryHeader().byteOrder);
                    finalBuffer = buffer.array();
                    newTraceBuffer = ByteBuffer.allocate(allocatedBytes);
                    newTraceBuffer.order(currentFileHeader.binaryHeader().byteOrder);
                    newTraceBytes = newTraceBuffer.array();
                }
                else
                {
                    // &&& Skip files whose trace length differs from the first file
                    sameTraceLength = (currentFileHeader.bytesPerTrace() == traceBytes);
                }

                // &&& Append traces that are found in the geometry tables
                if (sameTraceLength)
                {
                    // &&& Skip the file header
                    currentFileName = currentFileHeader.fileName();
                    RandomAccessFile inputFile = new RandomAccessFile(currentFileHeader.fileName(), strings[33]);
                    inputFile.read(buffer.array(), 0, 3600);
                    int firstTraceToLoad = 0;
                    while (firstTraceToLoad < currentFileHeader.traceCount())
                    {
                        // &&& Read next group of traces
                        int numberInLastTrace = firstTraceToLoad + numberOfTraces - 1;
                        numberInLastTrace = Math.min(numberInLastTrace, (int) currentFileHeader.traceCount() - 1);
                        int numberOfTracesInNewGroup = numberInLastTrace - firstTraceToLoad + 1;
                        traceNumber += numberOfTracesInNewGroup;
                        rowBytes = numberOfTracesInNewGroup * traceBytes;
                        inputFile.read(buffer.array(), 0, rowBytes);

                        // &&& Process current group of traces
                        int tracesCopied = 0;
                        for (int firstTraceIndex = 0; firstTraceIndex < numberOfTracesInNewGroup; firstTraceIndex++)
                        {
                            // &&& Remember current trace
                            scannedTraceCount++;
                            currentTraceIndex = firstTraceIndex + firstTraceToLoad;

                            // &&& Read trace headers
                            int firstHeaderByte = firstTraceIndex * traceBytes;
                            int inlineNumber = buffer.getInt(firstHeaderByte + 8);
                            int crosslineNumber = buffer.getInt(firstHeaderByte + 12);

                            // &&& Process the current trace
                            boolean keepCurrentTrace = processTrace(inlineNumber, crosslineNumber, buffer, firstHeaderByte);
                            if (!keepCurrentTrace) { continue; }

                            // &&& Keep trace if both inline and crossline are found in the loaded tables
                            keptTraceCount++;
                            int copyOffset = tracesCopied * traceBytes;
                            for (int b = 0; b < traceBytes; b++)
                            {
                                newTraceBytes[b + copyOffset] = finalBuffer[b + firstHeaderByte];
                            }
                            tracesCopied++;
                        }

                        // &&& Set progress
                        progressBar.setValue(traceNumber);
                        progressBar.paintImmediately(0, 0, 400, 30);

                        // &&& Append current set of traces
                        firstTraceToLoad += numberOfTraces;
                        if (tracesCopied > 0)
                        {
                            copyFile.write(newTraceBuffer.array(), 0, tracesCopied * traceBytes);
                        }
                    }
                    inputFile.close();
                }
                traceLengthChanged = false;
            }
            copyFile.close();

            // && Redraw progress
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 30);

            // && Write out anomalies
            outputPanel.getTable().setModel(new TableModelAdapter(outputTable));

            // && Show summary
            String result = String.format(strings[44], scannedTraceCount, keptTraceCount);
            String errorMsg = "";
            summaryLabel.setForeground(Color.blue);
            if (errorCount >= 1)
            {
                errorMsg = String.format(strings[27], inlineErrorCount, crosslineErrorCount);
                summaryLabel.setForeground(Color.red);
            }
            summaryLabel.setText(result + errorMsg);

        }
        catch (Exception err) {ExceptionMonitor.add(err); }
    }
    // ===============================================================================================================================================

    protected boolean writeRecord(AsciiFormat format, Table_Abstract table, int row, ByteBuffer buffer, int traceHeaderIntro)
    {
        try
        {
            for (AsciiFormat.Column column : format.getColumns())
            {
                // Only columns that are mapped to the table are written
                if (column.tableColumn >= 0)
                {
                    int columnIndex = column.tableColumn;
                    if (column.dataType == DataType.Short)
                    {
                        short value = (short) table.getInt(row, columnIndex);
                        if (column.useCrosslineScale) { value = (short) (this.crosslineScale * table.getDouble(row, columnIndex)); }
                        if (column.useInlineScale) { value = (short) (this.inlineScale * table.getDouble(row, columnIndex)); }
                        buffer.putShort(traceHeaderIntro + column.headerByte - 1, value);
                    }
                    if (column.dataType == DataType.Float)
                    {
                        float value = table.getFloat(row, columnIndex);
                        if (column.useCrosslineScale) { value = (float) (this.crosslineScale * table.getDouble(row, columnIndex)); }
                        if (column.useInlineScale) { value = (float) (this.inlineScale * table.getDouble(row, columnIndex)); }
                        buffer.putFloat(traceHeaderIntro + column.headerByte - 1, value);
                    }
                    if (column.dataType == DataType.Int)
                    {
                        int value = table.getInt(row, columnIndex);
                        if (column.useCrosslineScale) { value = (int) (this.crosslineScale * table.getDouble(row, columnIndex)); }
                        if (column.useInlineScale) { value = (int) (this.inlineScale * table.getDouble(row, columnIndex)); }
                        buffer.putInt(traceHeaderIntro + column.headerByte - 1, value);
                    }
                }
            }
       }
       catch (Exception err) {ExceptionMonitor.add(err); return false; }
       return true;
    }

    protected boolean processTrace(int inlineNumber, int crosslineNumber, ByteBuffer buffer, int sourceIndex)
    {
        try
        {
            // Find index to inline
            if (!inlineGeometry.getGroups().containsKey(inlineNumber))
            {
                // Log inline-errors up to 10K
                this.errorCount++;
                this.inlineErrorCount++;
                if (outputTable.row_count() >= 10000) return false;

                // Log error
                int rowInTable = outputTable.row_increment();
                outputTable.putString(rowInTable, fileNameColumn, currentFileName);
                outputTable.putInt(rowInTable, traceColumn, currentTraceIndex + 1);
                outputTable.putInt(rowInTable, inlineColumn, inlineNumber);
                outputTable.putInt(rowInTable, crosslineColumn, crosslineNumber);
                return false;
            }

            // Retrieve inline group that is being processed
            TableMerger.Group inlineGroup = inlineGeometry.getGroups().get(inlineNumber);

            // Find cross-line index into inline group
            int crosslineIndex = crosslineGeometry.findRow(inlineGroup.rows, crosslineNumber);
            if (crosslineIndex < 0)
            {
                // Log crossline-errors up to 10K
                this.errorCount++;
                this.crosslineErrorCount++;
                if (outputTable.row_count() >= 10000) { return false; }

                // Log error
                int rowInTable = outputTable.row_increment();
                outputTable.putString(rowInTable, fileNameColumn, currentFileName);
                outputTable.putInt(rowInTable, traceColumn, currentTraceIndex + 1);
                outputTable.putInt(rowInTable, inlineColumn, inlineNumber);
                outputTable.putInt(rowInTable, crosslineColumn, crosslineNumber);
                return false;
            }

            // At this point, all inline/crossline columns are defined.
            // Write values of both tables into the trace header
            int firstRowInFirstTable = inlineGroup.firstRow;
            writeRecord(this.firstAsciiFormat, this.firstTable, firstRowInFirstTable, buffer, sourceIndex);
            writeRecord(secondAsciiFormat, this.secondTable, crosslineIndex, buffer, sourceIndex);

            // Write scale factors for proper conversion
            buffer.putShort(sourceIndex + crosslineScaleIndex, crosslineScaleOffset);
            buffer.putShort(sourceIndex + inlineScaleIndex, inlineScaleOffset);
            return true;
        }
        catch (Exception err) 
        {
            ExceptionMonitor.add(err);
            return false;
        }
    }
}
