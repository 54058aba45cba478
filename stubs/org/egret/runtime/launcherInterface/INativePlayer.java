// Stand-in for the Egret runtime: INativePlayer, only its nested INativeInterface (a page-to-native callback).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    interface INativeInterface {
        void callback(String message);
    }
}
