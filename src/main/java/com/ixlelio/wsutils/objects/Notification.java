/*
 * Carries one notification's content type, message key, channel, terms id and text as plain
 * strings, set and read through accessors with no validation or conversion.
 */
package com.ixlelio.wsutils.objects;

public class Notification {

    private String contenttype;
    private String messagekey;
    private String channel;
    private String termsid;
    private String message;

    /**
     * Every field stays null until its setter is called.
     */
    public Notification(){

    }

    public void setChannel(String channel){
        this.channel = channel;
    }

    public void setTermsID(String termsID){
        this.termsid = termsID;
    }

    public void setContentType(String contentType){
        this.contenttype = contentType;
    }

    public void setMessageKey(String messageKey){
        this.messagekey = messageKey;
    }

    public void setMessage(String message){
        this.message = message;
    }

    public String getContentType(){
        return contenttype;
    }

    public String getMessageKey(){
        return messagekey;
    }

    public String getChannel(){
        return channel;
    }

    public String getTermsID(){
        return termsid;
    }

    public String getMessage(){
        return message;
    }
}
