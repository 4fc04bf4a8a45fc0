package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonEditHandler;
import com.BrasaLin.Windows.Java2D.ChartStyle;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SynthesisPanel extends JSplitPane implements
		ActionListener, GenericObjectListener.Listener {

    protected ParameterManager firstParameters;
    protected String           firstKey;
    protected JButton          firstButton;

    protected ParameterManager secondParameters;
    protected String           secondKey;
    protected JButton          secondButton;

    protected ParameterManager thirdParameters;
    protected String           thirdKey;
    protected JButton          thirdButton;
    protected JButton          adjustButton;

    protected JButton clearButton;
    protected JButton editButton;

    protected JButton loadButton;
    protected JButton saveButton;

    protected ParameterManager fourthParameters;
    protected String           fourthKey;
    protected JButton          runButton;

    protected MapPanel plotPanel;

    protected SimulationModel  dataModel;

    protected PolygonEditHandler sampleSource;

    protected CurvePaintable     curve;

    private static RefractionContext[] trackers;
    private static final String[] labels;

    // Decodes the label table from its encoded form.
    static {
      String[] decoded = new String[68];
      int count = 0;
      String encoded = "";
      int length = "".length();
      char chunkLength = '\u0006';
      int position = -1;
      setTrackers(null);
      outer:
      while (true) {
        int key = 83;
        position++;
        String chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
        int stage = -1;
        while (true) {
          char[] chars = chunk.toCharArray();
          for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
              case 0:
                mask = 125;
                break;
              case 1:
                mask = 114;
                break;
              case 2:
                mask = 83;
                break;
              case 3:
                mask = 30;
                break;
              case 4:
                mask = 73;
                break;
              case 5:
                mask = 28;
                break;
              default:
                mask = 96;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
          }
          String value = new String(chars).intern();
          switch (stage) {
            case 0:
              decoded[count++] = value;
              if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                break;
              }
              labels = decoded;
              break outer;
            default:
              decoded[count++] = value;
              if ((position += chunkLength) < length) {
                chunkLength = encoded.charAt(position);
                continue outer;
              }
              encoded = "";
              length = "".length();
              chunkLength = '\u0005';
              position = -1;
              break;
          }
          key = 49;
          position++;
          chunk = encoded.substring(position, Math.min(position + chunkLength, encoded.length()));
          stage = 0;
        }
      }
    }

public SynthesisPanel() {

  super(JSplitPane.HORIZONTAL_SPLIT);
  firstKey = labels[39]; secondKey = labels[30]; thirdKey = labels[56]; fourthKey = labels[11];

  dataModel = new SimulationModel();

  try {

    JTabbedPane tabbedPane = new JTabbedPane();

    LinearLayoutWidget setupPanel = LinearLayoutWidget.vert(0, null);

    LinearLayoutWidget group = setupPanel.createVertical(0, labels[33], 0);

    firstParameters = new ParameterManager(null);
    Parameter_Grid grid = firstParameters.create_Parameter_Grid(firstKey, labels[3]);
    grid.addRow(labels[47], labels[25], labels[58]);
    grid.addRow(labels[0], labels[20], labels[42]);
    grid.addRow(labels[29], labels[46], labels[10]);
    grid.addRow(labels[4], labels[38], labels[8]);
    group.addComponent(firstParameters.editor(), 0);
    firstButton = group.createButton(labels[57], this, 0);

    group = setupPanel.createVertical(0, labels[9], 0);
    secondParameters = new ParameterManager(null);
    grid = secondParameters.create_Parameter_Grid(secondKey, labels[15]);
    grid.addRow(labels[55], labels[55], labels[64]);
    grid.addRow(labels[6], labels[6], labels[61]);
    grid.addRow(labels[43], labels[34], "");
    grid.addRow(labels[16], labels[52], labels[37]);
    grid.addRow(labels[31], labels[31], labels[2]);
    group.addComponent(secondParameters.editor(), 0);
    secondButton = group.createButton(labels[7], this, 0);

    group = setupPanel.createVertical(0, labels[59], 0);
    thirdParameters = new ParameterManager(null);
    grid = thirdParameters.create_Parameter_Grid(thirdKey, labels[15]);
    grid.addRow(labels[45], labels[48], labels[40]);
    group.addComponent(thirdParameters.editor(), 0);
    thirdButton = group.createButton(labels[60], this, 0);
    adjustButton = group.createButton(labels[44], this, 0);

    editButton = setupPanel.createButton(labels[35], this, 0);
    clearButton = setupPanel.createButton(labels[32], this, 0);

    setupPanel.addStretch(10);

    loadButton = setupPanel.createButton(labels[18], this, 0);
    saveButton = setupPanel.createButton(labels[5], this, 0);

    setupPanel.addStretch(10);

    tabbedPane.addTab(labels[1], setupPanel);

    LinearLayoutWidget runPanel = LinearLayoutWidget.vert(0, null);

    LinearLayoutWidget runGroup = runPanel.createVertical(0, labels[41], 0);

    fourthParameters = new ParameterManager(null);
    grid = fourthParameters.create_Parameter_Grid(fourthKey, labels[15]);
    grid.addRow(labels[22], labels[49], labels[23]);
    grid.addRow(labels[21], labels[65], labels[27]);
    runGroup.addComponent(fourthParameters.editor(), 0);
    runButton = runGroup.createButton(labels[12], this, 0);

    runPanel.addStretch(10);

    tabbedPane.addTab(labels[17], runPanel);

    setLeftComponent(tabbedPane);

    plotPanel = new MapPanel(false);

    setRightComponent(plotPanel);

    sampleSource = new PolygonEditHandler();
    sampleSource.addListener(this);
    sampleSource.active = true;

    refreshPlot();
    setupPlot();

    Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

@Override
public void handleGenericObjectListener(Object source, Object data) {
    RefractionContext[] currentTrackers = getTrackers();
  try {

    if (source == sampleSource) {
      if (sampleSource.dragging)
        return;
      if (!sampleSource.finished)
        return;
      int count = sampleSource.pointCount();
      if (sampleSource.pointCount()<3)
        return;

      curve = new CurvePaintable();

      curve.x = new double[count];
      curve.y = new double[count];

      curve.color = new Color(100, 100, 100, 100);

      for (int i = 0; i<count; i++)
        try {
          curve.x[i] = sampleSource.pointX(i);
          curve.y[i] = sampleSource.pointY(i);
          if (currentTrackers != null)
              return;
        } catch (Exception e) {
          throw unwrapException(e);
        }

      refreshPlot();

    }

  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

protected void setupPlot() {
  try {
    PlotCanvas plotCanvas = plotPanel.getCanvas();
    plotCanvas.reset();
    plotCanvas.clearEventHandlers();

    plotCanvas.addEventHandler(sampleSource);

  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

protected void refreshPlot() {
  try {
    PlotCanvas plotCanvas = plotPanel.getCanvas();

   	  try {
        plotCanvas.clear();

        plotCanvas.addPaintable(dataModel, -9999);

        if (curve != null)
          plotCanvas.addPaintable(curve, -9999);

       } catch (Exception e) {
         throw unwrapException(e);
       }

      plotCanvas.getStyle().setMapStyle(ChartStyle.MapStyle.Inverted);

    plotCanvas.redraw();
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

@Override
public void actionPerformed(ActionEvent event) {
  try {

    if (event.getSource() == loadButton) {

      String fileName = Tools_Chooser.getFileName();
      if (fileName == null) return;
      dataModel.load(fileName);
      refreshPlot();
    }

    if (event.getSource() == saveButton) {

      String fileName = Tools_Chooser.getSaveFileName(labels[28]);
      if (fileName == null) return;
      dataModel.save(fileName);
      refreshPlot();
    }

    if (event.getSource() == adjustButton) {

      if (curve == null) return;

      double depth = thirdParameters.getGridDouble(thirdKey, labels[14], 0., 0., 50.);
      dataModel.adjustToCurve(curve, depth);
      refreshPlot();
    }

    if (event.getSource() == thirdButton) {

      double depth = thirdParameters.getGridDouble(thirdKey, labels[45], 0., 0., 50.);
      dataModel.adjust(depth);
      refreshPlot();
    }

    if (event.getSource() == runButton) {

      double vp0 = fourthParameters.getGridDouble(fourthKey, labels[51], 2000., 500., 5000.);
      double vs0 = fourthParameters.getGridDouble(fourthKey, labels[62], 2000., 500., 5000.);
      dataModel.synthesize(labels[36], vp0, 0.001*vs0, 25., 50., 1111);
      refreshPlot();
    }

    if (event.getSource() == editButton) {

      if (curve == null) return;

      String content = JOptionPane.showInputDialog(null, labels[26], labels[19], -1);
      if (content == null) return;
      double vp1 = Tools_Widget.extractDouble(content, 2000., 1000., 6000.);
      dataModel.applyCurveValue(curve, vp1);
      refreshPlot();
      return;
    }

    if (event.getSource() == clearButton) {

      curve = null;
      refreshPlot();
      return;
    }

    if (event.getSource() == secondButton) {

      double depth0 = secondParameters.getGridDouble(secondKey, labels[63], 0., 0., 20000.);
      double depth1 = secondParameters.getGridDouble(secondKey, labels[67], depth0 + 10., depth0 + 5., depth0 + 100000.);
      double vp0 = secondParameters.getGridDouble(secondKey, labels[50], 0., 0., 6000.);
      double vs0 = secondParameters.getGridDouble(secondKey, labels[13], vp0+10., vp0+10., 226000.);
      double vp1 = secondParameters.getGridDouble(secondKey, labels[31], 2000., 1000., 6000.);

      dataModel.createLayer(depth0, depth1, vp0, vs0, vp1);
      refreshPlot();
    }

    if (event.getSource() == firstButton) {

      double distance = firstParameters.getGridDouble(firstKey, labels[66], 5000., 1000., 20000.);
      double vp0 = firstParameters.getGridDouble(firstKey, labels[24], 3000., 600., 20000.);
      double vp1 = firstParameters.getGridDouble(firstKey, labels[53], 1500., 1000., 5000.);
      double vp2 = firstParameters.getGridDouble(firstKey, labels[54], 5000., 1000., 5000.);

      dataModel.createModel(distance, vp0, vp1, vp2);
      refreshPlot();
    }

  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

public static void setTrackers(RefractionContext[] trackers) { SynthesisPanel.trackers = trackers; }
public static RefractionContext[] getTrackers() { return trackers; }

private static Exception unwrapException(Exception e) { return e; }

}
