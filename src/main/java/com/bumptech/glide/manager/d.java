package com.bumptech.glide.manager;

/**
 * One class for several callbacks, told apart by kind (15: the pool resetter that does nothing).
 */
public final class d {
    public final int kind;

    public d(int kind) {
        this.kind = kind;
    }
}
