/*
 * Holds one channel's settings, its message list and its color list as plain fields, with setters
 * and getters that store and return the same objects.
 */
package com.ixlelio.wsutils.objects;

import java.util.ArrayList;

public class Channel{
    
    public static final String TYPE_ANON_GROUP_CHAT_MESSAGE = "wsanongroupchatmessage";
    
    private String parentchannelid;
    private String app_id;
    private String channel;
    private String title;
    private String type;
    private boolean active;
    private boolean location;
    private String termsid;
    /**
     * The list passed to setObjects is kept by reference, and getObjects returns that same list,
     * so changes made to it elsewhere change this channel's messages. It stays null until set.
     */
    private ArrayList<Message> messages;
    /**
     * Stored by setColor and read by getColors. JavaBeans-style introspection treats these as two
     * separate properties, color and colors, because the names differ.
     */
    private ArrayList<String> colors;

    public void setParentChannelID( String parentChannelID ){ this.parentchannelid = parentChannelID; }
    public void setAppID( String appID ){ this.app_id = appID; }
    public void setChannel( String channel ){ this.channel = channel; }
    public void setTitle( String title ){ this.title = title; }
    public void setType( String type ){ this.type = type; }
    public void setActive( boolean active ){ this.active = active; }
    public void setLocation( boolean location ){ this.location = location; }
    public void setTermsId( String termsId ){ this.termsid = termsId; }
    public void setObjects( ArrayList<Message> objects ){ this.messages = objects; }
    public void setColor( ArrayList<String> colors ){ this.colors = colors; }
    public String getParentChannelID(){ return this.parentchannelid; }
    public String getAppID(){ return this.app_id; }
    public String getChannel(){ return this.channel; }
    public String getTitle(){ return this.title; }
    public String getType(){ return this.type; }
    public boolean getActive(){ return this.active; }
    public boolean getLocation(){ return this.location; }
    public String getTermsId(){ return this.termsid; }
    public ArrayList<Message> getObjects(){ return this.messages; }
    public ArrayList<String> getColors(){ return this.colors; }
}
