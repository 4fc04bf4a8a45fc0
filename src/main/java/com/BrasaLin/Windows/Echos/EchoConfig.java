/*
 * Holds descriptive fields for one echo entry plus two echo settings, and keeps one static string
 * array shared by every instance. The static block installs a one-slot array when none is set;
 * each constructor resets its fields and may swap the shared array.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class EchoConfig {

    public String title;
    public String description;
    public int index;
    public XtParadigmSurvey survey;
    public int sequence;
    public String path;

    EchoSettings primaryEcho;
    EchoSettings secondaryEcho;

    private static String[] sharedStrings;

    static {
        if (EchoConfig.getSharedStrings() == null) {
            EchoConfig.setSharedStrings(new String[1]);
        }
    }

    public EchoConfig() {

        String[] ss = EchoConfig.getSharedStrings();

        this.title = "";
        this.description = "";
        this.index = -1;
        this.sequence = -1;
        this.path = "";

        // When an active context exists, every construction replaces the shared array with a new
        // two-slot one, which all instances then see.
        if (RefractionContext.getActiveInstance() != null) {
            EchoConfig.setSharedStrings(new String[2]);
        }
    }

    public static void setSharedStrings(String[] sharedStrings) {
        EchoConfig.sharedStrings = sharedStrings;
    }

    public static String[] getSharedStrings() {
        return sharedStrings;
    }
}
