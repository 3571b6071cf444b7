// Stand-in for takusemba Spotlight 1.x: told when the overlay starts and ends.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
