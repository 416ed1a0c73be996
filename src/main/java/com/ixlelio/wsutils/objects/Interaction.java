package com.ixlelio.wsutils.objects;

/**
 * Reply to a like, follow, participate or vote: count is the new total, which replaces the local one.
 */
public class Interaction extends APIError {

    private int count;

    public int getCount() {
        return count;
    }
}
