/*
 * Callback interface with a single no-argument method, doRes, for callers to implement.
 */
package com.cynedex.wydsf;

public interface DoRestart {
    void doRes();
}
