package com.ixlelio.wsutils.objects;

import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WorldShakingSDK;

/**
 * A reply to a channel message. Same JSON as Message, but not a Message, so lists can tell the two
 * apart. Votes and flags go through the Message calls under this reply's id.
 */
public class Reply {

    private String id;
    private String message;
    private String color;
    private String created;
    private String distance;
    private int score;
    private int vote;

    public void voteUp() {
        score++;
    }

    public void voteDown() {
        score--;
    }

    public void voteUp(WorldShakingSDK sdk, WorldShakingSDK.InteractionCallback callback) {
        asMessage().voteUp(sdk, callback);
    }

    public void voteDown(WorldShakingSDK sdk, WorldShakingSDK.InteractionCallback callback) {
        asMessage().voteDown(sdk, callback);
    }

    public void flagMessage(WorldShakingSDK sdk, String reason, GNTRequestUtils.GNTRequestCallback<String> callback) {
        asMessage().flagMessage(sdk, reason, callback);
    }

    private Message asMessage() {
        Message m = new Message();
        m.setId(id);
        return m;
    }

    public String getMessage() {
        return message;
    }

    public String getColor() {
        return color;
    }

    public String getCreated() {
        return created;
    }

    public String getDistance() {
        return distance;
    }

    public int getScore() {
        return score;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }
}
