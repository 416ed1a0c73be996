package com.ixlelio.wsutils.objects;

import java.util.ArrayList;
import java.util.Map;

/**
 * One page of posts, newest first. paging holds the absolute URLs "before" (older page) and "since"
 * (newer posts).
 */
public class PostsList {

    private ArrayList<Post> posts;
    private Map<String, String> paging;

    public ArrayList<Post> getPosts() {
        return posts;
    }

    public Map<String, String> getPaging() {
        return paging;
    }
}
