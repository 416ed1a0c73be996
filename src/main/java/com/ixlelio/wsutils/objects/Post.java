/*
 * A post as parsed from JSON, plus methods that like, unlike or flag it through the SDK and report
 * back through an InteractionCallback. like and dislike share one private request, keyed by the
 * type "post" and this id. flag uses a string request whose body is parsed with Gson. Both paths
 * end in deliver, which turns a missing reply, or one that carries an error, into onError.
 * Equality and hashing use id alone.
 */
package com.ixlelio.wsutils.objects;

import com.google.gson.Gson;
import com.ixlelio.gntutils.network.GNTRequestUtils;
import com.ixlelio.wsutils.WorldShakingSDK;

/**
 * A post of a board or feed. type is PIC, VID, TXT or URL; origin "EXT" marks a post taken from an
 * outside network (origin_name), shown with the origin user. Two posts are equal when their ids are.
 */
public class Post {

    /**
     * The only field used by equals and hashCode. It is also the key sent with like and flag
     * requests.
     */
    private String id;
    private String type;
    private String content;
    private String content_url;
    private String content_title;
    private String description;
    private String created;
    /**
     * Settable along with num_likes, so the local values can be overwritten after an interaction.
     */
    private int liked;
    private int num_likes;
    private int num_comments;
    private String origin;
    private String origin_name;
    private String origin_id;
    private String origin_user_full_name;
    private String origin_user_image;
    private String user_screenname;
    private String user_image;
    private String video;
    private String share_url;

    public void like(WorldShakingSDK sdk, WorldShakingSDK.InteractionCallback callback) {
        like(sdk, true, callback);
    }

    public void dislike(WorldShakingSDK sdk, WorldShakingSDK.InteractionCallback callback) {
        like(sdk, false, callback);
    }

    private void like(WorldShakingSDK sdk, boolean isLike, final WorldShakingSDK.InteractionCallback callback) {
        // isLike true sends a like and false sends its removal. The reply is parsed as an
        // Interaction, which holds the new count.
        sdk.like(isLike, "post", String.valueOf(id), new GNTRequestUtils.GNTRequestCallback<Interaction>() {
            @Override
            public void onSuccess(Interaction object) {
                deliver(object, callback);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Reports this post as abuse. The reply text is read as an Interaction.
     */
    public void flag(WorldShakingSDK sdk, final WorldShakingSDK.InteractionCallback callback) {
        sdk.flag(id, new GNTRequestUtils.GNTRequestCallback<String>() {
            @Override
            public void onSuccess(String object) {
                // An empty body makes Gson return null, and deliver reports that as an error.
                deliver(new Gson().fromJson(object, Interaction.class), callback);
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    private static void deliver(Interaction interaction, WorldShakingSDK.InteractionCallback callback) {
        // Success needs a reply and a null error field. For example, {"count":3} succeeds with a
        // count of 3, while {"error":"x"} goes to onError with a Throwable that has no message.
        if (interaction != null && interaction.getError() == null) {
            callback.onSuccess(interaction);
        } else {
            callback.onError(new Throwable());
        }
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getContent_url() {
        return content_url;
    }

    public String getContent_title() {
        return content_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated() {
        return created;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getNum_likes() {
        return num_likes;
    }

    public void setNum_likes(int num_likes) {
        this.num_likes = num_likes;
    }

    public int getNum_comments() {
        return num_comments;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOrigin_name() {
        return origin_name;
    }

    public String getOriginId() {
        return origin_id;
    }

    public String getOrigin_user_full_name() {
        return origin_user_full_name;
    }

    public String getOrigin_user_image() {
        return origin_user_image;
    }

    public String getUser_screenname() {
        return user_screenname;
    }

    public String getUser_image() {
        return user_image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getShare_url() {
        return share_url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so an instance of a subclass is never equal
        // to a plain Post.
        if (o == null || getClass() != o.getClass()) return false;
        Post post = (Post) o;
        // Two posts that both have a null id count as equal.
        return id != null ? id.equals(post.id) : post.id == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
