/*
 * Shows an ensemble's rows in a gridded JTable backed by an EnsembleTableModel, with Color-typed
 * cells drawn and edited by the shared color renderer and editor. The pane subscribes to the
 * model's listener and re-broadcasts each model event through its own GenericObjectListener, with
 * itself as caller and a null payload. setEnsemble passes the ensemble to the model, and every
 * failure goes to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Shared.ColorCellEditor;
import com.BrasaLin.Windows.Shared.ColorCellRenderer;

import java.awt.Color;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class EnsembleTablePane extends JScrollPane implements GenericObjectListener.Listener {

    /**
     * Created at field initialisation, so it already exists when the constructor registers on its
     * listener and installs it in the table.
     */
    protected EnsembleTableModel model = EnsembleTableModel.create();
    protected JTable table;
    /**
     * Outside code subscribes here, through getListener, to hear about model changes.
     */
    protected GenericObjectListener listener;
    protected JComboBox<String> symbolCombo;

    public GenericObjectListener getListener() {
        return (this.listener);
    }

    public EnsembleTablePane() {
        table = new JTable();
        listener = new GenericObjectListener();

        symbolCombo = new JComboBox<>();

        try {
            setViewportView(table);

            model.getListener().addListener(this);
            table.setModel(model);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            // JTable looks these up by column class, so they apply only to columns whose model
            // class is Color.
            table.setDefaultRenderer(Color.class, new ColorCellRenderer(true));
            table.setDefaultEditor(Color.class, new ColorCellEditor());

            for (Java2D_PointSymbol symbol : Java2D_PointSymbol.values()) {
                symbolCombo.addItem(symbol.toString());
            }

            // Assumes the model exposes at least four columns; if it does not, getColumn throws,
            // the exception is logged, and the remaining width settings are skipped.
            table.getColumnModel().getColumn(0).setMinWidth(90);
            TableColumn col = table.getColumnModel().getColumn(1);
            col.setMaxWidth(30);
            col = table.getColumnModel().getColumn(2);
            col.setMaxWidth(30);
            col = table.getColumnModel().getColumn(3);
            col.setMaxWidth(30);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object caller, Object payload) {
        try {
            // Events from any other caller are ignored, and the model's payload is not passed on.
            if (caller == this.model) {
                listener.broadcast(this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void setEnsemble(Ensemble ensemble) {
        try {
            model.setEnsemble(ensemble);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
