package com.fenleren.hybridlib;

/**
 * Animation resource ids used by the library, taken from res/anim.
 */
public final class AnimIds {
    public static final int push_in = R.anim.push_in;

    private AnimIds() {
    }
}
