// Stand-in for the MediaChooser gallery library (not served here).
package com.learnncode.mediachooser.Utilities;

import android.app.AlertDialog;
import android.content.Context;

public class MediaChooserConstants {

    /** The gallery has its image tab. */
    public static boolean showImage = true;

    public static AlertDialog.Builder getDialog(Context context) {
        return new AlertDialog.Builder(context).setMessage("Please wait...").setCancelable(false);
    }
}
