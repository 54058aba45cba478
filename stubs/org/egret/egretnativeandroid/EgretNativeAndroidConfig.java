// Stand-in for the Egret runtime: EgretNativeAndroidConfig, the engine switches set before initialize.
package org.egret.egretnativeandroid;

public class EgretNativeAndroidConfig {
    public boolean showFPS;
    public int fpsLogTime;
    public boolean disableNativeRender;
    public boolean clearCache;
    public long loadingTimeout;
}
