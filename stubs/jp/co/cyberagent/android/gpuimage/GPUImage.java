// Stand-in for GPUImage (an OpenGL ES renderer; Robolectric has no GL): filters are computed on
// the CPU, as a colour matrix that the bitmap is drawn through.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    /**
     * The context is ignored here, while GPUImage's own constructor throws when OpenGL ES 2.0 is
     * missing.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void requestRender() {
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
