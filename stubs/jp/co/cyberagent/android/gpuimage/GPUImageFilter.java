// Stand-in for GPUImage (an OpenGL ES renderer; Robolectric has no GL): filters are computed on
// the CPU, as a colour matrix that the bitmap is drawn through.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    /** The plain filter leaves every pixel as it is. */
    ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
