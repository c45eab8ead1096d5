/*
 * A GLSurfaceView renderer used only to read GPU identity strings once a GL context exists.
 * Drawing and resize do nothing. onSurfaceCreated sets some basic GL state, then copies the
 * renderer, vendor and version strings into static fields of HDInfoReport for the hardware report.
 */
package com.tencent.tvgamehall.hall.util;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUGLRenderer implements GLSurfaceView.Renderer {
    Context  context;
    Random   r           = new Random();
    public static String deviceInfo = "";

     public static String s_gpuInfo_renderer;//renderer
     public static String s_gpuInfo_vendor;//供货商
     public static String s_gpuInfo_version;//版本
     public static String s_gpuInfo_extensions;//功能

    public GPUGLRenderer(Context ctx) {
        context = ctx;
    }

    public void onDrawFrame(GL10 gl) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Runs on the GL thread when the surface is created. HDInfoReport reads these statics from
     * whatever thread builds its report, so they stay null until this has run.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, .5f);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        // 读取OpenGL开启后的硬件信息
        s_gpuInfo_renderer = gl.glGetString(GL10.GL_RENDERER);
        HDInfoReport.gpuRender = gl.glGetString(GL10.GL_RENDERER);
        HDInfoReport.gpuSupply = gl.glGetString(GL10.GL_VENDOR);
        HDInfoReport.gpuOpenGL = gl.glGetString(GL10.GL_VERSION);
        System.out.println("YYY  gpuRender = " + HDInfoReport.gpuRender + "  gpuSupply = " + HDInfoReport.gpuSupply
                + "   gpuOpenGL = " + HDInfoReport.gpuOpenGL);
    }
}
