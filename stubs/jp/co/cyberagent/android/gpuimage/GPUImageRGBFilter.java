// Stand-in for GPUImage (an OpenGL ES renderer; Robolectric has no GL): filters are computed on
// the CPU, as a colour matrix that the bitmap is drawn through.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

/** Multiplies each colour channel by its own factor. */
public class GPUImageRGBFilter extends GPUImageFilter {

    private final float red, green, blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    ColorMatrix getColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red, green, blue, 1);
        return matrix;
    }
}
