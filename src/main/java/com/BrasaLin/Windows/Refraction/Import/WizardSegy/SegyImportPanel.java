/*
 * Builds a SEG-Y import wizard page with three tabs: a file panel bound to a shared Segy and to
 * the settings dictionary, a scan tab, and a header viewer. The page registers itself as a
 * listener on model.dictionary with autoUpdate turned off, so each dictionary change calls
 * isComplete. isComplete checks the file name and then the pre-stack setup, and reports the result
 * in statusLabel. The scan button runs scanFiles, which checks every file and sums their trace
 * counts before reading any of them. readTraces then reads each file's trace headers in blocks of
 * 2000 through the dictionary and feeds them to a trace parser and an ensemble parser. The
 * resulting tables are shown as tables and map points. The load button fills the file combo, and
 * each selection reloads headerPanel.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Segy.SegyFilePanel;
import com.BrasaLin.Windows.Segy.SegyHeaderPanel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SegyImportPanel extends LinearLayoutWidget implements WizardPage,ActionListener,GenericObjectListener.Listener, ItemListener {
    /**
     * Settings shared with the wizard; fileList drives both scanning and the header combo, and
     * dictionary decodes every trace header.
     */
    protected SegyWizardSettings model;
    /**
     * Returned by getListener; nothing shown here fires it.
     */
    protected GenericObjectListener listener=new GenericObjectListener();
    protected SegyFilePanel filePanel;
    
    /**
     * Shared with filePanel, which edits it together with the dictionary.
     */
    protected Segy segy=new Segy();
    protected JLabel statusLabel=new JLabel(" ",SwingConstants.CENTER);
    /**
     * Updated by isComplete but not added to any layout here.
     */
    protected JLabel messageLabel=new JLabel(" ");
    
    //tables
    protected JButton scanButton;
    protected JProgressBar progressBar=new JProgressBar();
    protected JLabel summaryLabel=new JLabel("",SwingConstants.CENTER);   
    
    /**
     * singleFileRadio and limitRadio are grouped, so only one can be selected; when limitRadio is
     * not selected, scanFiles reads every trace.
     */
    protected JRadioButton singleFileRadio=new JRadioButton(strings[2]);
    protected JRadioButton limitRadio=new JRadioButton(strings[23]);
    protected ButtonGroup radioGroup=new ButtonGroup();
    protected JTextField traceLimitField=new JTextField(strings[16]);
    
    protected JTable traceTableView=new JTable();
    protected JTable ensembleTableView=new JTable();
    /**
     * The data tables and parsers are replaced on each scan; tracesProcessed and totalTraces drive
     * the progress bar.
     */
    protected Table_Abstract traceData;
    protected TableParser traceParser;
    protected Table_Abstract ensembleData;
    protected TableParser ensembleParser;
    protected long tracesProcessed=0;
    protected long totalTraces=0;
    
    //headers
    protected JTable traceHeaderView=new JTable();
    protected JTable ensembleHeaderView=new JTable();
    
    //map
    protected MapPanel mapPanel;
    
    protected SegyHeaderPanel headerPanel;
    protected JButton loadButton;
    protected JComboBox<String> fileCombo=new JComboBox<String>();
    
    /**
     * Reset to this no-limit value at the start of each scan, then replaced by the field value
     * when limitRadio is selected.
     */
    protected int traceLimit=1000000000;
    
    public SegyImportPanel(SegyWizardSettings model){
        super(LinearLayoutWidget.Direction.Vertical,3,null);
        try{
            this.model=model;
            
            // With autoUpdate off and this page registered, dictionary changes reach
            // handleGenericObjectListener, which re-runs isComplete.
            model.dictionary.autoUpdate=false;
            model.dictionary.getListenerController().addListener(this);
            
            filePanel=new SegyFilePanel(segy,model.dictionary,true);
            JTabbedPane tabs=new JTabbedPane();
            tabs.addTab(strings[20],filePanel);
            
            //tables tab
            tabs.addTab(strings[11],buildTablesTab());
            
            //header viewer
            LinearLayoutWidget headerLayout=LinearLayoutWidget.vert(0, null);
                LinearLayoutWidget rowLayout=headerLayout.createHorizontal(3,null,0);
                    loadButton=rowLayout.createButton(strings[4],this,0);
                    rowLayout.addComponent(fileCombo,10);
                fileCombo.addItemListener(this);
                // Starts on an empty Segy and is switched to a real file each time the combo
                // selection changes.
                headerPanel=new SegyHeaderPanel(new Segy(),model.dictionary);
                headerLayout.addComponent(headerPanel,10);
            tabs.addTab(strings[3],headerLayout);
            
            addComponent(tabs,10);
            
            
            LinearLayoutWidget statusRow=this.createHorizontal(0, null, 0);
            statusRow.addComponent(statusLabel,10);
                Tools_FontChanger.changeSizeOfFont(statusLabel,3);
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[22]); 
                
            
        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
    }

    protected JComponent buildTablesTab() {
        try{
            LinearLayoutWidget layout=LinearLayoutWidget.vert(0, null);
            LinearLayoutWidget rowLayout=layout.createHorizontal(3,null,0);
                radioGroup.add(singleFileRadio);
                radioGroup.add(limitRadio);
                rowLayout.addComponent(singleFileRadio,0);
                rowLayout.addComponent(limitRadio,0);
                rowLayout.addComponent(traceLimitField,2);
                // The limit is selected by default, so a scan reads at most traceLimitField's
                // value from each file unless the user picks the other option.
                limitRadio.setSelected(true);
                scanButton=rowLayout.createButton(strings[8],this,0);
                rowLayout.addComponent(progressBar,4);
                rowLayout.addComponent(summaryLabel,12);
                // Progress is kept in thousandths to match the 1000.0 factor in readTraces.
                progressBar.setMaximum(1000);
                progressBar.setMinimum(0);
                
            JTabbedPane tabPane=new JTabbedPane();
                tabPane.addTab(strings[19],new JScrollPane(traceTableView));
                    traceTableView.setGridColor(Color.black);
                    traceTableView.setShowGrid(true);
                tabPane.addTab(strings[15],new JScrollPane(ensembleTableView));
                    ensembleTableView.setGridColor(Color.black);
                    ensembleTableView.setShowGrid(true);                
                tabPane.addTab(strings[17],new JScrollPane(traceHeaderView));
                    traceHeaderView.setGridColor(Color.black);
                    traceHeaderView.setShowGrid(true);
                tabPane.addTab(strings[27],new JScrollPane(ensembleHeaderView));                        
                    ensembleHeaderView.setGridColor(Color.black);
                    ensembleHeaderView.setShowGrid(true);
                
            //map tab
            mapPanel=new MapPanel(false);
            mapPanel.setPannable(true,true);
            tabPane.addTab(strings[25],mapPanel);
            layout.addComponent(tabPane,10);
        
            return layout;
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    protected void populateFileList(){
        try{
            fileCombo.removeAllItems();
            // An empty file list resets the header panel to an empty Segy instead of leaving the
            // previous file showing.
            if(model.fileList.size()<1){
                headerPanel.setSegy(new Segy());
                return;
            }
            for(String fileName:model.fileList){                
                fileCombo.addItem(fileName);
            }
            // Selecting the first entry fires itemStateChanged, which loads that file into
            // headerPanel.
            fileCombo.setSelectedIndex(0);
        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
    }
    
    protected void scanFiles(){
        try{
            // The views are cleared first, so an early return or an exception leaves them blank.
            traceTableView.setModel(new DefaultTableModel());
            ensembleTableView.setModel(new DefaultTableModel());
            traceHeaderView.setModel(new DefaultTableModel());
            ensembleHeaderView.setModel(new DefaultTableModel());
            
            progressBar.setValue(0);
            traceData=new Table_Memory();
            traceData.setName(strings[21]);
            traceParser=new TableParser(traceData);
            
            ensembleData=new Table_Memory();
            ensembleData.setName(strings[12]);
            ensembleParser=new TableParser(ensembleData);
            
            //first check the input files and count their traces
            ArrayList<Segy> scanList=new ArrayList<Segy>();
            totalTraces=0;
            tracesProcessed=0;
            summaryLabel.setForeground(Color.red);
            for(String fileName:model.fileList){
                Segy file=new Segy();
                file.setFileName(fileName);
                if(!file.isFileOK()){
                    summaryLabel.setText(fileName+strings[24]);
                    return;
                }
                scanList.add(file);
                // totalTraces counts every trace, even those beyond the limit, so with a limit set
                // the bar stops short of full.
                totalTraces+=file.traceCount();                
            }
            
            traceLimit=1000000000;
            if(limitRadio.isSelected()){
                 traceLimit=Tools_Widget.extractInteger(traceLimitField,100000,1000,1000000000);
            }
                  
            for(Segy file:scanList){
                long totalConflicts=traceParser.totalConflicts()+ensembleParser.totalConflicts();
                // Once the combined conflicts reach 100000, the remaining files are skipped.
                if(totalConflicts<100000) readTraces(file);
            }
            progressBar.setValue(0);
            long totalConflicts=ensembleParser.totalConflicts()+traceParser.totalConflicts();
            // Blue success text appears only with zero conflicts; it shows both row counts and the
            // total trace count.
            if(totalConflicts<1){
                summaryLabel.setForeground(Color.blue);
                summaryLabel.setText(String.format(strings[32], traceData.row_count(), ensembleData.row_count(),(int)totalTraces));
            }else{
                summaryLabel.setForeground(Color.red);
                summaryLabel.setText(strings[14]); 
            }
            
            //load the tables
            TableModelAdapter traceModel=new TableModelAdapter(traceData);
            traceTableView.setModel(traceModel);
            TableModelAdapter ensembleModel=new TableModelAdapter(ensembleData);
            ensembleTableView.setModel(ensembleModel);
            TableModelAdapter traceHeaderModel=new TableModelAdapter(traceParser.createSimpleTable());
            traceHeaderView.setModel(traceHeaderModel);
            TableModelAdapter ensembleHeaderModel=new TableModelAdapter(ensembleParser.createSimpleTable());
            ensembleHeaderView.setModel(ensembleHeaderModel);
            updateMap();
            
        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
    }
    
    protected void updateMap(){
        try{
            mapPanel.getCanvas().clear();
            mapPanel.setTitle(strings[6]);

            // Ensemble points use plus symbols and trace points use X symbols; each layer takes
            // its own X and Y columns from the string table.
            PointPaintable ensembleLayer = new PointPaintable();
            ensembleLayer.setTable(ensembleData);
            ensembleLayer.setGroup(strings[10]);
            ensembleLayer.showSymbols = true;
            ensembleLayer.size = 3;
            ensembleLayer.symbol = Java2D_PointSymbol.Plus;
            ensembleLayer.setXColumn(strings[30]);
            ensembleLayer.setYColumn(strings[31]);
            mapPanel.getCanvas().addPaintable(ensembleLayer,-9999);
            
            PointPaintable layer=new PointPaintable();
            layer.setTable(traceData);
            layer.setGroup(strings[10]);
            layer.showSymbols = true;
            layer.size = 3;
            layer.symbol = Java2D_PointSymbol.X;            
            layer.setXColumn(strings[5]);
            layer.setYColumn(strings[29]);
            mapPanel.getCanvas().addPaintable(layer,-9999);
            
            
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }    
             
        try{
            mapPanel.getCanvas().getStyle().setMapStyle(ChartStyle.MapStyle.Basemap);
            mapPanel.getCanvas().redraw();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void readTraces(Segy file){
        try{
            Ensemble ensemble=new Ensemble();
            // Prepares the ensemble's own dictionary from the settings dictionary so that
            // fillTraceHeader writes into matching fields.
            model.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
                        
            int trStart=0;
            int trBlock=2000;
            int bytesPerTrace = file.bytesPerTrace();
            // One buffer holds a whole block: with 1240 bytes per trace, 2000 traces need
            // 2,480,000 bytes.
            int size = bytesPerTrace*trBlock;
            ByteBuffer buff=ByteBuffer_Shared.buffer(0,size);
            // The buffer follows the file's binary-header byte order, so values decode the same
            // way for either order.
            buff.order(file.binaryHeader().byteOrder);
            
            RandomAccessFile inputFile=new RandomAccessFile(file.fileName(),"r");
            long totalConflicts=ensembleParser.totalConflicts()+traceParser.totalConflicts();
            // The limit is applied per file and checked only at block starts; with 4500 traces and
            // a limit of 3000, blocks start at 0 and 2000, so 4000 traces are read.
            int tracesToRead=Math.min((int)file.traceCount(),traceLimit);
            while(trStart<tracesToRead && totalConflicts<100000){
                int trEnd=trStart+trBlock-1;
                // The end is clamped to the file's last trace; with 4500 traces the third block
                // covers traces 4000 to 4499, giving count 500.
                trEnd = Math.min(trEnd,(int)file.traceCount()-1);
                int count=trEnd-trStart+1;
                ensemble.clearTraces(false);
                    if(count>=1){
                        //traces start after the 3600-byte file header
                        long offset=3600+(long)trStart*bytesPerTrace;
                        inputFile.seek(offset);
                        int bytes=count*file.bytesPerTrace();
                        inputFile.read(buff.array(),0,bytes);
                        for(int i=0;i<count;i++){
                            EnsembleTrace trace=ensemble.addTrace();
                            int bytesOffset=i*file.bytesPerTrace();
                            // Each trace's header is decoded from its own slice of the buffer,
                            // starting at i times bytesPerTrace.
                            model.dictionary.fillTraceHeader(buff,bytesOffset,trace.header());
                        }

                        // Fixed header values are stamped into each block before both parsers
                        // receive it.
                        Tools_Ensemble.setHeaderValue(ensemble,strings[28],strings[1],0,1,0);
                        Tools_Ensemble.setHeaderLong(ensemble,strings[7],strings[13],0,1,1);

                        traceParser.handleEnsemble(ensemble);
                        ensembleParser.handleEnsemble(ensemble);
                        totalConflicts=ensembleParser.totalConflicts()+traceParser.totalConflicts();
                    }
                // Progress counts the traces actually added in this block; for example, 2000 of
                // 8000 total sets the bar to 250.
                tracesProcessed+=ensemble.traceCount();
                double progress=1000.0*tracesProcessed/totalTraces;                
                progressBar.setValue((int)progress);
                progressBar.paintImmediately(0,0,1000,40);
                trStart+=trBlock;          
            }
            inputFile.close();
            System.gc();
            return;
            
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }    
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try{
            // Only the file combo is handled; a selection change fires for both the old and the
            // new item, and each call loads whatever is currently selected.
            if(e.getSource()!=fileCombo) return;
            if(fileCombo.getItemCount()<1) return;
            String fileName=(String)fileCombo.getSelectedItem();
            Segy file=new Segy();
            file.setFileName(fileName);
            headerPanel.setSegy(file);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }        
    }

    public void handleGenericObjectListener(Object source,Object args){
        try{
            // The result is not used here; calling isComplete refreshes the status labels after
            // each dictionary change.
            this.isComplete();
        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
    }

    @Override
    public void onEnter() {

    }
    
    @Override
    public GenericObjectListener getListener(){
        return listener;
    }

    @Override
    public boolean isComplete() {
        try{
            statusLabel.setText("");
            
            // The file name is checked before the pre-stack setup, so an invalid name is the only
            // error shown even if the setup is also invalid.
            if(!model.dictionary.isFileNameValid()){
                messageLabel.setForeground(Color.red);
                messageLabel.setText(strings[18]);
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[0]);
                return false;
            }
            
            messageLabel.setText(" ");
            
            if(!model.dictionary.isValidPreStack()){
                statusLabel.setForeground(Color.red);
                statusLabel.setText(strings[26]);
                return false;
            }
            
            statusLabel.setForeground(Color.blue);
            statusLabel.setText(strings[9]);
            return true;
            
        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
        return false;
        
    }

    @Override
    public void onExit() {

    }
    
    @Override
    public void refresh(){
        try{
            isComplete();
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        try{
            // The load button only fills the combo; a scan needs the scan button, and any other
            // action source is ignored.
            if(ae.getSource()==loadButton){
                populateFileList();
                return;
            }
            if(ae.getSource()!=scanButton){
                return;
            }

            scanFiles();

        }catch(Exception ex){
            ExceptionMonitor.add(ex); 
        }
    }
    
    /**
     * Filled when the class initializes, before any instance exists, so the field initializers
     * above that index it already see the array.
     */
    private static final String[] strings;
        
    //decodes the string table: chunks prefixed by their length, the first part with key 29, the second with key 113
    static {
        String[] decoded = new String[33];
        int index = 0;
        String stringdata = "";
        int stringdatalen = stringdata.length();
        int blocksize = 40;
        int offset = -1;
        int vkey = 29;
        boolean secondPart = false;
        while (true) {
            offset++;
            // offset starts at -1, and the increment above puts the first block at index 0; later
            // increments step over each block's length character.
            char[] chars = stringdata.substring(offset, Math.min(offset + blocksize, stringdata.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 56;
                        break;
                    case 1:
                        mask = 19;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 4;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                // Each character is XORed with the part key combined with one of seven masks
                // chosen by its index mod 7.
                chars[i] = (char) (chars[i] ^ (vkey ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            offset += blocksize;
            if (offset < stringdatalen) {
                // The character right after a block gives the next block's length.
                blocksize = stringdata.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first part ends, decoding restarts on the second part with key 113 and a
            // first block of 8, and stops when that part ends.
            secondPart = true;
            stringdata = "";
            stringdatalen = stringdata.length();
            blocksize = 8;
            offset = -1;
            vkey = 113;
        }
        strings = decoded;
    }
    
}
