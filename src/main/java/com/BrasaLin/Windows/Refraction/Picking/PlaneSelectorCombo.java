/*
 * Lists the descriptions of the first three or four PickPlaneEnum constants in enum order, and
 * relays each selection change to subscribers with itself as caller and a null payload.
 * selectPlane sets suppressEvents around a programmatic change so itemStateChanged stays quiet,
 * then broadcasts once only if asked. getSelectedPlane depends on item index matching enum
 * ordinal.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class PlaneSelectorCombo extends JComboBox<String> implements ItemListener {
    protected GenericObjectListener listeners;

    protected boolean suppressEvents;

    /**
     * useLinear adds a fourth plane. Otherwise only the first three planes are listed.
     */
    public PlaneSelectorCombo(GenericObjectListener.Listener listener, boolean useLinear) {
        super();
        listeners = new GenericObjectListener();
        suppressEvents = false;
        try {
            if(useLinear)
                populate(listener, 4);
            else
                populate(listener, 3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public PlaneSelectorCombo(GenericObjectListener.Listener listener) {
        super();
        listeners = new GenericObjectListener();
        suppressEvents = false;
        try {
            populate(listener, 3);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * maxValues must not exceed the number of enum constants. The item listener is added only
     * after setSelectedIndex(0), so filling the list causes no broadcast.
     */
    protected void populate(GenericObjectListener.Listener listener, int maxValues) {
        try {
            
            if(listener!=null)
                this.listeners.addListener(listener);
            
            PickPlaneEnum[] planes = PickPlaneEnum.values();
            for(int i = 0; i < maxValues; i++)
                addItem(planes[i].Description);

            setSelectedIndex(0);
            setEditable(false);

            addItemListener(this);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * The plane's ordinal must be below the item count, or setSelectedIndex throws. The flag is
     * cleared again after the catch so a failure does not leave events muted.
     */
    public void selectPlane(PickPlaneEnum plane, boolean fireEvent) {
        try {
            suppressEvents = true;

            setSelectedIndex(plane.ordinal());

            suppressEvents = false;

            if (fireEvent)
            	listeners.broadcast(this, null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        suppressEvents = false;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (suppressEvents) {
                return;
            }

            listeners.broadcast(this, null);
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    public GenericObjectListener getListeners() {
        return this.listeners;
    }

    public PickPlaneEnum getSelectedPlane() {
        int n = getSelectedIndex();
        PickPlaneEnum[] values = PickPlaneEnum.values();
        // Works because populate added the items in ordinal order starting at index 0.
        return (values[n]);
    }

}
