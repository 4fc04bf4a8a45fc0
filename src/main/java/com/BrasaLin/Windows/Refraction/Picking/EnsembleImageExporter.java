package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.LeftPlotRenderer;
import com.BrasaLin.Windows.Java2D.PaintableLayer;
import com.BrasaLin.Windows.Java2D.TopPlotRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSpacing;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class EnsembleImageExporter extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{

    protected JLabel statusLabel = new JLabel(" ");
    protected JButton runButton;
    protected JTextField folderNameField = new JTextField(strings[8]);
    protected JTextField widthField = new JTextField(strings[2]);
    protected JTextField heightField = new JTextField(strings[3]);
    protected JProgressBar progressBar = new JProgressBar();

    public com.BrasaLin.Windows.Java2D.AxisRange xAxis;
    public com.BrasaLin.Windows.Java2D.AxisRange yAxis;
    public EnsembleWorker_Sequence worker;
    public EnsembleOptionsWidget ensembleOptions;
    public com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget ensembleView;
    public EnsembleTablePane ensembleProcessor;
    public PickingWidget2 traceHeaderWidget;
    public GroupingWidget shotWidget;
    public PickingWidget spacingWidget;
    public PlaneSelectorCombo pickPlaneWidget;

    public EnsembleImageExporter()
    {
        super(Direction.Vertical, 0, null);
        try {
            this.createGapLabel(12);
            this.addComponent(new JLabel(strings[5]), 0);

            this.createGapLabel(12);
            GridLayoutWidget gridWidget = this.createGridLayoutWidget(0, 0);
            gridWidget.addSimple(0, new JLabel(strings[0]), this.folderNameField);
            gridWidget.addSimple(1, new JLabel(strings[9]), this.widthField);
            gridWidget.addSimple(2, new JLabel(strings[7]), this.heightField);

            this.createGapLabel(12);
            this.addComponent(this.statusLabel, 0);

            this.createGapLabel(12);
            this.runButton = this.createButton(strings[11], this, 0);
            this.addComponent(this.progressBar, 0);
            this.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void refreshState()
    {
        try {
            this.statusLabel.setText(" ");
            this.runButton.setEnabled(false);
            if (this.pickPlaneWidget.getSelectedPlane() != PickPlaneEnum.Shot) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[14]);
            }
            else if (this.shotWidget.isNoGrouping() == false) {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[1]);
            }
            else {
                this.statusLabel.setForeground(Color.blue);
                this.statusLabel.setText(strings[10]);
                this.runButton.setEnabled(true);
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void registerListeners()
    {
        try {
            this.shotWidget.getListener().addListener(this);
            this.pickPlaneWidget.getListeners().addListener(this);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object object)
    {
        try {
            this.refreshState();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void exportImages()
    {
        // A null context list ends the export inside the shot loop.
        RefractionContext[] contexts = PickControl.getContexts();
        try {
            
            String folderName = this.folderNameField.getText();
            RefractionContext refraction = RefractionContext.getInstance();

            String projectPath = refraction.projectPath();
            String rootPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings[15]);
            String fullPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, folderName);
            Tools_FileSystem.deletePathIfExists(fullPath);
            fullPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath, folderName);

            Table_Abstract shotTable = refraction.shotTable();
            int shotColumn = shotTable.column_indexOfColumn(strings[13]);
            int killColumn = shotTable.column_indexOfColumn(strings[6]);

            int shotCount = shotTable.row_count();
            this.progressBar.setMaximum(shotCount);
            this.progressBar.setValue(0);
            this.progressBar.paintImmediately(0, 0, 400, 24);
            
            int imageWidth = Tools_Widget.extractInteger(widthField, 500, 300, 2000);
            int imageHeight = Tools_Widget.extractInteger(heightField, 500, 300, 2000);
            int xScaleHeight = 60;
            int yScaleWidth = 40;
            
            TopPlotRenderer tpr = new TopPlotRenderer();
            LeftPlotRenderer lpr = new LeftPlotRenderer();
            
            BufferedImage frame = new BufferedImage(imageWidth + xScaleHeight, imageHeight + yScaleWidth, BufferedImage.TYPE_INT_ARGB);
            EnsemblePlotPanel plotPanel = new EnsemblePlotPanel(imageWidth, imageHeight);
            plotPanel.axes.setXRange(this.xAxis.minimum(), this.xAxis.maximum(), this.xAxis.increment());
            plotPanel.axes.setYRange(this.yAxis.minimum(), this.yAxis.maximum(), this.yAxis.increment());

            EnsemblePaintable paintable = new EnsemblePaintable();
            boolean uniformSpacing = this.spacingWidget.isNoGrouping();
            if (uniformSpacing) {
                paintable.setSpacing(EnsembleSpacing.UniformSpacing);
            }
            if (!uniformSpacing || contexts == null) {
                paintable.setSpacingHeader(this.spacingWidget.getGroupingName(), this.spacingWidget.getGroupingValue());
                paintable.setSpacing(EnsembleSpacing.TraceHeader);
            }

            PaintableLayer paintableLayer = new PaintableLayer();
            paintableLayer.paintable = paintable;
            paintableLayer.order = -9999;
            plotPanel.plot.getLayers().add(paintableLayer);
            this.ensembleView.applyTo(paintable);
            
            Ensemble fullEnsemble = new Ensemble();
            Ensemble processEnsemble = new Ensemble();
            for (int shot = 0; shot < shotCount; shot += 1)
            {
                this.progressBar.setValue(shot);
                this.progressBar.paintImmediately(0, 0, 400, 24);
                fullEnsemble.clearTraces(false);
                int shotNumber = shotTable.getInt(shot, shotColumn);
                boolean kill = shotTable.getBool(shot, killColumn);
                if (contexts == null) {
                    return;
                }
                if (!kill) {
                    refraction.ensemble_Shot(fullEnsemble, shotNumber, true);
                    fullEnsemble.resetAllKillFlags();
                    fullEnsemble.copyToOtherEnsemble(processEnsemble);
                    processEnsemble.pickPlotData().clearRequiredList();
                    Ensemble workedEnsemble = this.worker.work(processEnsemble);

                    this.spacingWidget.setDictionary(workedEnsemble.dictionary());
                    this.traceHeaderWidget.setHeaderDictionary(workedEnsemble.dictionary());
                    this.ensembleProcessor.setEnsemble(workedEnsemble);
                    this.traceHeaderWidget.applyPickMask(workedEnsemble);
                    this.ensembleOptions.applyToEnsemble(workedEnsemble);
                    if (this.spacingWidget.isNoGrouping()) {
                        this.spacingWidget.sortEnsemble(workedEnsemble);
                    }

                    paintable.setEnsemble(workedEnsemble);
                    plotPanel.updatePlot();
                    BufferedImage plotImage = plotPanel.plot.getImage();
                    
                    BufferedImage topImage = tpr.render(imageWidth, yScaleWidth, plotPanel.axes.horizontalMinimum(), plotPanel.axes.horizontalMaximum());
                    BufferedImage leftImage = lpr.render(xScaleHeight, imageHeight, plotPanel.axes.verticalMinimum(), plotPanel.axes.verticalMaximum());
                    
                    Graphics2D graphics = frame.createGraphics();
                    graphics.drawImage(topImage, xScaleHeight, 0, null);     
                    graphics.drawImage(leftImage, 0, yScaleWidth, null);     
                    graphics.drawImage(plotImage, xScaleHeight, yScaleWidth, null);     
                    graphics = null;

                    String fileName= String.format(strings[12], fullPath, shotNumber);
                    File file = new File(fileName);
                    ImageIO.write(frame, strings[4], file);

                }
            }

            this.progressBar.setValue(0);
            this.progressBar.paintImmediately(0, 0, 400, 24);
            System.gc();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try {
            if (event.getSource() == this.runButton) {
                this.exportImages();
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] strings = new String[16];

    // Decodes the packed string table.
    static {
        int count = unpack("", '\u0004', 71, 0);
        unpack("", '\u001e', 104, count);
    }

    private static int unpack(String packed, char firstLength, int key, int count)
    {
        int length = packed.length();
        char chunkLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:  mask = 111; break;
                    case 1:  mask = 32;  break;
                    case 2:  mask = 85;  break;
                    case 3:  mask = 122; break;
                    case 4:  mask = 62;  break;
                    case 5:  mask = 31;  break;
                    default: mask = 100; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= length) {
                return count;
            }
            chunkLength = packed.charAt(position);
        }
    }
}
