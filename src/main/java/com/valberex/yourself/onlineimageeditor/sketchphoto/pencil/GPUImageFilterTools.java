/*
 * Turns a colour-button index into a GPUImageRGBFilter tint and passes it straight to a callback.
 * Nothing is stored, so each call builds a new filter.
 */
package com.valberex.yourself.onlineimageeditor.sketchphoto.pencil;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;

/** The colour effects of ShareActivity's colour bar. */
public class GPUImageFilterTools {

    // The factor of the two channels that a tint dims.
    private static final float DIM = 0.5f;

    /**
     * Hands the listener the tint of the colour button pressed (0 green, 1 blue, 2 red, as
     * ShareActivity wires them): that channel is kept, the other two are dimmed.
     */
    public static void Applyeffects(int effectindex, Context context, OnGpuImageFilterChosenListener listener) {
        GPUImageFilter filter;
        switch (effectindex) {
            case 0:
                // The arguments are the red, green and blue factors. Red and blue are halved here
                // and green is kept, so a grey of 200,200,200 becomes 100,200,100.
                filter = new GPUImageRGBFilter(DIM, 1, DIM);
                break;
            case 1:
                filter = new GPUImageRGBFilter(DIM, DIM, 1);
                break;
            // Index 2, and any other value including a negative one, lands here and gives the red
            // tint.
            default:
                filter = new GPUImageRGBFilter(1, DIM, DIM);
        }
        // The listener is called synchronously, before this method returns; a null listener
        // throws.
        listener.onGpuImageFilterChosenListener(filter);
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }
}
