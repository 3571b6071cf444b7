/*
 * Declares three notifications: a move from one position to another, plus start and end signals
 * around it.
 */
package com.mibenia.duang.ui.decday;

public interface ActionCallback {
    void onMove(int formPosition, int toPosition);
    void startMove();
    void endMove();

}
