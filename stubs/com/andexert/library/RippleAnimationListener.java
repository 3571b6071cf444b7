// Stand-in for traex RippleEffect (lollipin fork 1.3.1-OG): told when a ripple animation ends.
package com.andexert.library;

public interface RippleAnimationListener {
    void onRippleAnimationEnd();
}
