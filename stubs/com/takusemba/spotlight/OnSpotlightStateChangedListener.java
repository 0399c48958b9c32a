// Stand-in for the Spotlight library: told when the tutorial overlay starts and ends.
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
