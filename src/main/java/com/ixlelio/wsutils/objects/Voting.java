/*
 * Holds one item's vote total and this user's voted flag; vote() asks the SDK to vote for id and
 * passes the reply on to the caller's callback. A reply that reaches onSuccess but carries an
 * error goes to onError instead, and count and voted are not changed here.
 */
package com.ixlelio.wsutils.objects;

import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WorldShakingSDK;

/**
 * Votes of a content group item: id is the item voted for, count the total, voted 1 once this user
 * has voted.
 */
public class Voting {

    private String id;
    private int count;
    private int voted;

    public void vote(WorldShakingSDK sdk, final WorldShakingSDK.InteractionCallback callback) {
        sdk.vote(id, new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if (object.getError() == null) {
                    callback.onSuccess(object);
                } else {
                    // The Throwable carries no message, so callers learn only that the vote failed
                    // and not why.
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getVoted() {
        return voted;
    }

    public void setVoted(int voted) {
        this.voted = voted;
    }
}
