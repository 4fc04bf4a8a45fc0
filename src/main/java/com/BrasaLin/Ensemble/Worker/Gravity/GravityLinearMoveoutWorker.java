package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Worker wrapper around Tools_Ensemble.applyLinearMoveout.
 *
 * Has a single slider parameter in its editor; the worker itself reads its
 * value from the parameter tree and skips the ensemble when it is near zero.
 */
public class GravityLinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected Ensemble currentEnsemble = null;
    protected float[]  weights = null;

    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget       velocitySlider;

    private static final String[] strings;

    // Decodes the class's string table: each chunk is prefixed by its length
    // and XOR-ed with a per-part key combined with a 7-entry rolling key.
    static {
        String[] decoded = new String[20];
        int count = 0;
        setSharedStrings(new String[5]);
        String data = "";
        int dataLength = "".length();
        char chunkLength = '?';
        int index = -1;
        int key = 77;
        boolean secondPart = false;
        while (true) {
            index++;
            char[] chars = data.substring(index, Math.min(index + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int roll;
                switch (i % 7) {
                    case 0:
                        roll = 103;
                        break;
                    case 1:
                        roll = 34;
                        break;
                    case 2:
                        roll = 84;
                        break;
                    case 3:
                        roll = 102;
                        break;
                    case 4:
                        roll = 38;
                        break;
                    case 5:
                        roll = 122;
                        break;
                    default:
                        roll = 36;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ roll));
            }
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index < dataLength) {
                chunkLength = data.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0002';
            index = -1;
            key = 74;
            secondPart = true;
        }
        strings = decoded;
    }

    public GravityLinearMoveoutWorker()
    {
        try {
            workerName = strings[18];
            category = strings[12];
            visible = true;
            description = strings[11];
        }
        catch( Exception e ) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID() { return strings[10]; }

    public void handleParameterWidgetChanged(Object source)
    {
        try {
            getParametersFromWidget();
            broadcast(this, strings[8]);
        }
        catch( Exception e ) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            if( layoutWidget == null ) {
                return;
            }

            parameters.double_put(strings[1], velocitySlider.getDoubleValue());
        }
        catch( Exception e ) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() { return true; }

    @Override
    public javax.swing.JComponent editorWidget() throws Exception
    {
        getSharedStrings();
        LinearLayoutWidget widget;
        try {
            if( layoutWidget == null ) {
                layoutWidget  = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                double velocity = parameters.double_get(strings[1], 2000.0);
                velocitySlider = new SliderWidget(this, null, strings[5], 0, velocity, 200.0, 12000.0);
                velocitySlider.setRangeLocked(false);
                String help =strings[2]+strings[7];
                help = help + strings[14];
                help = help + strings[4];
                help = help + strings[3];
                help = help + strings[13];
                help = help + strings[0];
                help = help + strings[17];
                layoutWidget.addComponent(velocitySlider, 0);
                layoutWidget.createGapLabel(20);
                layoutWidget.addComponent(new javax.swing.JLabel(help), 10);

                Tools_FontChanger.changeSizeOfFont(layoutWidget, -1, null, true);
            }
            widget = layoutWidget;
        }
        catch( Exception e ) {
            ExceptionMonitor.add(e);
            throw(e);
        }
        if( RefractionContext.getState() != null ) {
            setSharedStrings(new String[5]);
        }
        return( widget );
    }

    protected void work(Ensemble e) throws Exception
    {
        String[] originalStrings = getSharedStrings();
        try {
            currentEnsemble = e;

            double velocity = parameters.double_get(strings[9], 0.0);
            if( java.lang.Math.abs(velocity) < 0.001 ) {
                success      = false;
                errorMessage = strings[19];
                return;
            }

            boolean ok = Tools_Ensemble.applyLinearMoveout(e, velocity);
            if( !ok ) {
                success      = false;
                errorMessage = strings[15];
            }
        }
        catch( Exception ex ) {
            ExceptionMonitor.add(ex);
            success      = false;
            errorMessage = ex.getMessage();
        }
        if( originalStrings == null ) {
            RefractionContext.setState(new int[1]);
        }
    }

    public int outputCount() { return( 1 ); }

    public boolean outputValid(int index) throws Exception
    {
        if( index != 0 ) {
            return( false );
        }
        return( currentEnsemble != null );
    }

    public String outputName(int index) throws Exception
    {
        return( index == 0 ? strings[16] : strings[6] );
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        if( index != 0 ) {
            return( null );
        }
        return( currentEnsemble );
    }

    public void reloadEditorWidgetFromParams() {}

    public static void setSharedStrings(String[] value)
    {
        GravityLinearMoveoutWorker.sharedStrings = value;
    }

    public static String[] getSharedStrings()
    {
        return( GravityLinearMoveoutWorker.sharedStrings );
    }

    static private String[] sharedStrings;
}
