/*
 * Callback a cache-clean job invokes when it has finished, so its owner can stop.
 */
package com.tencent.tvgamehall.bgservice.clearcache;

public interface ServiceStopCallBack {
    void callStopService();
}
