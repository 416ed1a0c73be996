package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

/**
 * The channels of a channel list. location asks the app for the location permission.
 */
public class Channels {

    private boolean location;
    private ArrayList<Channel> channels;

    public ArrayList<Channel> getObjects() {
        return channels;
    }

    public boolean getLocation() {
        return location;
    }
}
