// Stand-in for the MediaChooser gallery library (not served here).
package com.learnncode.mediachooser;

public class MediaChooser {

    /** A tap in BucketImageFragment picks one picture, which any limit of one or more allows. */
    public static void setSelectionLimit(int limit) {
    }
}
