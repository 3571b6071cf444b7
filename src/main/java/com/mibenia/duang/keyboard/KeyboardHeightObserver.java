/*
 * Receives the keyboard height and current orientation from the provider's layout checks.
 */
package com.mibenia.duang.keyboard;

// 键盘高度观察者
public interface KeyboardHeightObserver {

    void onKeyboardHeightChanged(int height, int orientation);
}
