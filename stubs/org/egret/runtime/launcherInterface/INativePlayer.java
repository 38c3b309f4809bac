// Stand-in for the Egret runtime's INativePlayer (not served by any registry): only the page-interface type.
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** What the page calls by name; the engine hands it the page's message. */
    interface INativeInterface {
        void callback(String message);
    }
}
