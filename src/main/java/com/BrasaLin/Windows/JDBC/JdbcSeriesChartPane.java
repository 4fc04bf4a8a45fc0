package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.FrameContent;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.DataSeries;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.ClearPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class JdbcSeriesChartPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, FrameContent {

    // ------------------------------------------------------------------------
    // Protected Items
    // ------------------------------------------------------------------------

    protected ArrayList<SeriesRow> seriesRows = new ArrayList<>();
    protected DataSeries blueStepSource = new DataSeries();
    protected DataSeries redStepSource = new DataSeries();
    protected JTextField sampleCountField = new JTextField("");
    protected JComboBox<String> countCombo = new JComboBox<>();
    protected ComboStringListWrapper nameCombo = new ComboStringListWrapper();
    protected JButton runButton;
    protected JButton drawButton;
    protected int maxSeries = 5;
    protected ChartPanel chart;
    private static final String[] TEXTS;

    // String table, decoded once when the class is loaded
    static {
        String[] decoded = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 124;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 71;
            secondPart = true;
        }
        TEXTS = decoded;
    }

    // ------------------------------------------------------------------------
    // FrameContent Interface
    // ------------------------------------------------------------------------

    @Override
    public String getFrameTitle() {
        return TEXTS[7];
    }

    @Override
    public String getFrameToolTip() {
        return TEXTS[12];
    }

    @Override
    public String getFrameDescription() {
        return TEXTS[5];
    }

    @Override
    public boolean isFrameEnabled() {
        return false;
    }

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public JdbcSeriesChartPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            chart = new ChartPanel(maxSeries);
            chart.setColumnCount(3);
            chart.setShowLegend(false);
            setLeftComponent(buildControlPanel());
            setRightComponent(chart);
            reloadSelections();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // ------------------------------------------------------------------------
    // Protected Methods
    // ------------------------------------------------------------------------

    protected JComponent buildControlPanel() {
        boolean active = RuntimeState.isActive();
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            runButton = panel.createButton(TEXTS[15], this, 0);
            drawButton = panel.createButton(TEXTS[11], this, 0);
            GridLayoutWidget gridPanel;
            gridPanel = panel.createGridLayoutWidget(0, TEXTS[10], 0);
            int row = 0;
            gridPanel.addSimple(row++,new JLabel(TEXTS[6]),countCombo);
            gridPanel.addSimple(row++,new JLabel(TEXTS[1]),nameCombo);
            gridPanel.addSimple(row++,new JLabel(TEXTS[16]),sampleCountField);
            gridPanel.addSimple(row++,new JLabel(TEXTS[3]),blueStepSource);
            gridPanel.addSimple(row++,new JLabel(TEXTS[8]),redStepSource);
            nameCombo.setPreferredSelected(TEXTS[0]);
            nameCombo.listener().addListener(this);
            countCombo.addItemListener(this);
            gridPanel = panel.createGridLayoutWidget(0, TEXTS[19], 0);
            for (int i=0;i<maxSeries;i++) {
                countCombo.addItem(Integer.toString(i+1));
                SeriesRow seriesRow = new SeriesRow(this,this);
                gridPanel.addSimple(i,seriesRow.sourceCombo,seriesRow.redCheckBox,seriesRow.blueCheckBox,10,0,0);
                seriesRow.blueCheckBox.setSelected(true);
                seriesRow.redCheckBox.setSelected(true);
                seriesRows.add(seriesRow);
                if (!active) {
                    return panel;
                }
            }
            countCombo.setSelectedIndex(2);
            panel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(panel,-2,null,true);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void drawChart() {
        boolean halted = RuntimeState.isHalted();
        try {
            for (int i = 0; i <= countCombo.getSelectedIndex(); i++) {
                drawSeries(i);
                if (halted) {
                    return;
                }
            }
            chart.redraw();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void drawSeries(int index) {
        try {
            RefractionContext context = RefractionContext.getInstance();
            SeriesRow seriesRow = seriesRows.get(index);
            PlotCanvas canvas = chart.getCanvas(index);
            canvas.getStyle().setMapStyle(ChartStyle.MapStyle.Normal);
            canvas.redraw();
            String methodName = nameCombo.getSelectedString();
            String valueColumn = seriesRow.sourceCombo.getSelectedString();
            String sql;
            Table_Abstract sampleData;
            if (seriesRow.redCheckBox.isSelected()) {
                canvas.addPaintable(new ClearPaintable(), -9999);
                sql = String.format(TEXTS[9], methodName,  valueColumn, TEXTS[13], TEXTS[4]);
                sampleData = context.getDatabase().queryTable(TEXTS[4],sql,Pecos.QUERY_ROW_LIMIT);
                seriesRow.redSeries = new PointPaintable();
                seriesRow.redSeries.visible = true;
                seriesRow.redSeries.setTable(sampleData);
                seriesRow.redSeries.setName(methodName);
                seriesRow.redSeries.setValueColumn(valueColumn);
                seriesRow.redSeries.size = Tools_Widget.extractInteger(sampleCountField,3,1,500);
                seriesRow.redSeries.values = redStepSource.getValues();
                seriesRow.redSeries.color = Color.RED;
                canvas.addPaintable(seriesRow.redSeries, -9999);
            }
            if (seriesRow.blueCheckBox.isSelected()) {
                sql = String.format(TEXTS[17], methodName,  valueColumn, TEXTS[18], TEXTS[14]);
                sampleData = context.getDatabase().queryTable(TEXTS[14], sql, Pecos.QUERY_ROW_LIMIT);
                seriesRow.blueSeries = new PointPaintable();
                seriesRow.blueSeries.visible = true;
                seriesRow.blueSeries.setTable(sampleData);
                seriesRow.blueSeries.setName(methodName);
                seriesRow.blueSeries.setValueColumn(valueColumn);
                seriesRow.blueSeries.size = Tools_Widget.extractInteger(sampleCountField,3,3,21);
                seriesRow.blueSeries.values = blueStepSource.getValues();
                seriesRow.blueSeries.color = Color.BLUE;
                canvas.addPaintable(seriesRow.blueSeries, -9999);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void reloadSelections() {
        boolean halted = RuntimeState.isHalted();
        try {
            RefractionContext context = RefractionContext.getInstance();
            DatabaseConnection database = context.getDatabase();
            ArrayList<String> methodList = database.intersectColumns(TEXTS[2],TEXTS[20]);
            for (SeriesRow seriesRow : seriesRows) {
                seriesRow.sourceCombo.setStringArray(methodList);
                if (halted) {
                    return;
                }
            }
            nameCombo.setStringArray(methodList);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // ------------------------------------------------------------------------
    // Listener Interface Methods
    // ------------------------------------------------------------------------

    @Override
    public void itemStateChanged(ItemEvent event) {
        try {
            if (event.getSource() == countCombo) {
                chart.setColumnCount(countCombo.getSelectedIndex() + 1);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            RefractionContext.getInstance();
            if (event.getSource() == runButton) {
                reloadSelections();
            } else
            if (event.getSource() == drawButton) {
                drawChart();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object content) {
    }

    // ------------------------------------------------------------------------
    // Protected Classes
    // ------------------------------------------------------------------------

    protected class SeriesRow {
        public JCheckBox redCheckBox;
        public JCheckBox blueCheckBox;
        public ComboStringListWrapper sourceCombo;
        protected PointPaintable redSeries;
        protected PointPaintable blueSeries;
        private static final String[] LABELS;

        // Label table, decoded once when the class is loaded
        static {
            String[] decoded = new String[2];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0003';
            int position = -1;
            while (true) {
                position++;
                char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 75;
                            break;
                        case 1:
                            mask = 7;
                            break;
                        case 2:
                            mask = 91;
                            break;
                        case 3:
                            mask = 13;
                            break;
                        case 4:
                            mask = 94;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (70 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                if ((position += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(position);
                    continue;
                }
                break;
            }
            LABELS = decoded;
        }

        public SeriesRow(ActionListener listener, GenericObjectListener.Listener changeListener) {
            redCheckBox = new JCheckBox(LABELS[1]);
            boolean halted = RuntimeState.isHalted();
            blueCheckBox = new JCheckBox(LABELS[0]);
            sourceCombo = new ComboStringListWrapper();
            redCheckBox.addActionListener(listener);
            blueCheckBox.addActionListener(listener);
            sourceCombo.listener().addListener(changeListener);
            if (halted) {
                RefractionContext.setValues(new int[5]);
            }
        }
    } // SeriesRow

} // JdbcSeriesChartPane
