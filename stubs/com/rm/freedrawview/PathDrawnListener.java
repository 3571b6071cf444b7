// Stand-in for rm FreeDrawView: told when a stroke starts and when it is finished.
package com.rm.freedrawview;

public interface PathDrawnListener {
    void onPathStart();

    void onNewPathDrawn();
}
