/*
 * Callback that receives a download speed and returns a float.
 */
package com.tencent.tvgamehall.hall.util;

public interface NetWorkListen {
    
    float onDownloadSpeed(final float speed);
}
