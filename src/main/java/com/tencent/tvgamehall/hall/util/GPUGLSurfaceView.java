/*
 * A surface view that exists to create a GL context so GPUGLRenderer can read GPU strings. It
 * requests an 8-bit RGBA config with no depth or stencil buffer.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class GPUGLSurfaceView extends GLSurfaceView{
public static String gpuRenderer;

     public GPUGLRenderer mRenderer;

    public GPUGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        mRenderer =new GPUGLRenderer(context);
        setRenderer(mRenderer);
    }
}
