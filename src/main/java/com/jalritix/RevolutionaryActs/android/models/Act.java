/*
 * Immutable value holder for one list entry: the constructor sets all three fields once and the
 * getters only read them back, so an Act never changes after it is built.
 */
package com.jalritix.RevolutionaryActs.android.models;

/**
 * One act of the list: its 1-based id, its image drawable and whether it was updated in this
 * version and not yet viewed.
 */
public class Act {
    private final int mActId;
    private final int mImageResourceId;
    private final boolean mUpdated;

    public Act(int actId, int imageResourceId, boolean updated) {
        mActId = actId;
        mImageResourceId = imageResourceId;
        mUpdated = updated;
    }

    public int getActId() {
        return mActId;
    }

    public int getImageResourceId() {
        return mImageResourceId;
    }

    public boolean getUpdated() {
        return mUpdated;
    }
}
