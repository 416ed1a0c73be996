package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * A message with its replies, oldest reply first.
 */
public class MessageReplies {

    private Message message;
    private ArrayList<Reply> replies;

    public Message getMessage() {
        return message;
    }

    public ArrayList<Reply> getReplies() {
        return replies;
    }
}
