/*
 * Holds one chat message with its score, reply count, timing and distance text and the current
 * user's vote, and sends vote and flag requests for it through WorldShakingSDK. The no-argument
 * voteUp and voteDown change only the local score, while the SDK overloads send a request and
 * leave score untouched, so a caller wanting the shown score to follow a successful vote has to
 * call the local method itself. SDK results are forwarded to the caller, with an Interaction that
 * carries an error turned into onError.
 */
package com.ixlelio.wsutils.objects;

import android.support.v4.util.ArrayMap;

import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WorldShakingSDK;

@SuppressWarnings("unused")
public class Message {

    /**
     * Values compared against the type field to tell picture messages from text messages.
     */
    public final static String TYPE_PIC = "PIC"; // Picture Message;
    public final static String TYPE_TXT = "TXT"; // Text Message;
    /**
     * Integer markers for the vote field: 1, -1 and 0.
     */
    public final static int UPVOTED = 1; // voted up
    public final static int DOWNVOTED = -1; // voted down
    public final static int NOTVOTED = 0;

    private String id;
    private String message;
    private String media;
    private String type;
    private int replies;
    private int score;
    private String color;
    private String messagekey;
    private String created;
    /**
     * Kept as text exactly as set; nothing in this class parses it.
     */
    private String TTL;
    private String distance;
    private int vote;


    public Message(){

    }

    public void voteUp() {
        // Adds one with no bound and no server call; repeated calls keep counting up.
        score ++;
    }
    
    public void voteDown() {
    	score --;
    }

    /**
     * Sends the id twice, once in the options map under "id" and once as its own argument.
     */
    public void voteUp(WorldShakingSDK sdk, final WorldShakingSDK.InteractionCallback callback) {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", id);

        sdk.voteUp(options, id, new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if(object.getError() == null){
                    callback.onSuccess(object);
                } else {
                    // The server error is dropped and replaced by a Throwable with no message.
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void voteDown(WorldShakingSDK sdk, final WorldShakingSDK.InteractionCallback callback) {
        ArrayMap<String, String> options = new ArrayMap<>();
        options.put("id", id);

        sdk.voteDown(options, id, new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                if(object.getError() == null){
                    callback.onSuccess(object);
                } else {
                    callback.onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reports this message with a reason; the result string is passed through unchanged, with no
     * error check like the vote methods have.
     */
    public void flagMessage(WorldShakingSDK sdk, String reason, final GNTRequestUtils.GNTRequestCallback<String> callback){
        sdk.flagMessage(id, reason, new GNTRequestUtils.GNTRequestCallback<String>() {
            @Override
            public void onSuccess(String object) {
               callback.onSuccess(object);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setType(String type){
        this.type = type;
    }

    public void setReplies(int replies){
        this.replies = replies;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setColor(String color){
        this.color = color;
    }

    public void setMessageKey(String messageKey){
        this.messagekey = messageKey;
    }

    public void setCreated(String created){
        this.created = created;
    }

    public void setTTL(String TTL){
        this.TTL = TTL;
    }

    public void setDistance(String distance){
        this.distance = distance;
    }

    public void setVote(int vote){
        this.vote = vote;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getMedia() {
        return media;
    }

    public String getType(){
        return type;
    }

    public int getReplies(){
        return replies;
    }

    public int getScore(){
        return score;
    }

    public String getColor(){
        return color;
    }

    public String getMessageKey(){
        return messagekey;
    }

    public String getCreated(){
        return created;
    }

    public String getTTL(){
        return TTL;
    }

    public String getDistance(){
        return distance;
    }

    public int getVote(){
        return vote;
    }
}
