/*
 * Carries one board's properties as string and boolean fields and inherits from APIError. It
 * exposes camelCase accessors over snake_case fields and a toString that prints each field
 * declared here. Its public constants give fixed key names and type values as strings.
 */
package com.ixlelio.wsutils.objects;

public class Board
    extends APIError
{
    /**
     * As public static final String literals these are compile-time constants copied into any
     * class that reads them, so changing a value needs those classes recompiled too.
     */
    public static final String KEY_FOR_ACTION     = "foraction";
    public static final String KEY_LIMIT          = "limit";
    public static final String KEY_CONTENT_NAME   = "content_name";
    public static final String KEY_DESCRIPTION    = "description";
    public static final String KEY_BLACKLISTED    = "blacklisted";
    
    public static final String TYPE_MODERATE      = "moderate";
    public static final String TYPE_PRODUCE       = "produce";

    /**
     * Every identifier here, including rootcontent_id, is a String, unlike App where the matching
     * ids are ints, so values from the two classes do not compare directly.
     */
    private String id;
    private String status;
    private String account_id;
    private String display_name;
    private String display_subtitle;
    private String description;
    private String vanity;
    private String container_id;
    private String rootcontent_id;
    private String cover;
    private String covercredits;
    private String avatar;
    /**
     * The only primitive field: it reads false until setPublicAvailable is called, while every
     * other field reads null.
     */
    private boolean public_available;
    private String type;
    private String externalurl;
    /**
     * Held as a String rather than a boolean, so any text value passes through unchanged.
     */
    private String moderated;
    
    /**
     * Lists all sixteen declared fields in declaration order, each wrapped in single quotes,
     * including the boolean. An unset field prints as the text null inside quotes, e.g. id='null',
     * so it looks different from an empty string, which prints as id=''.
     */
    public String toString(){
        return  "Board{"                       +
                "id='"              + id       + '\'' +
                ", status='"        + status   + '\'' +
                ", account_id='"    + account_id   + '\'' +
                ", display_name='"  + display_name + '\'' +
                ", display_subtitle='" + display_subtitle + '\'' +
                ", description='"   + description + '\'' +
                ", vanity='"        + vanity + '\'' +
                ", container_id='"  + container_id + '\'' +
                ", rootcontent_id='"+ rootcontent_id + '\'' +
                ", cover='"         + cover + '\'' +
                ", covercredits='"  + covercredits + '\'' +
                ", avatar='"        + avatar + '\'' +
                ", public_available='" + public_available + '\'' +
                ", type='"          + type + '\'' +
                ", externalurl='"   + externalurl + '\'' +
                ", moderated='"     + moderated + '\'' +
                '}';
    }
    
    /**
     * Accessors rename each snake_case field to camelCase, e.g. getAccountId for account_id. They
     * return the stored value as is, with no defaulting of null.
     */
    public String getId(){ return id; }
    public String getStatus(){ return status; }
    public String getAccountId(){ return account_id; }
    public String getDisplayName(){ return display_name; }
    public String getDisplaySubtitle(){ return display_subtitle; }
    public String getDescription(){ return description; }
    public String getVanity(){ return vanity; }
    public String getContainerId(){ return container_id; }
    public String getRootContentId(){ return rootcontent_id; }
    public String getCover(){ return cover; }
    public String getCoverCredits(){ return covercredits; }
    public String getAvatar(){ return avatar; }
    public boolean getPublicAvailable(){ return public_available; }
    public String getType(){ return type; }
    public String getExternalUrl(){ return externalurl; }
    public String getModerated(){ return moderated; }
    
    /**
     * Setters assign without validation, so null or empty strings are stored exactly as given.
     */
    public void setId( String id ){ this.id = id; }
    public void setStatus( String status ){ this.status = status; }
    public void setAccountId( String account_id ){ this.account_id = account_id; }
    public void setDisplayName( String display_name ){ this.display_name = display_name; }
    public void setDisplaySubtitle( String display_subtitle ){ this.display_subtitle = display_subtitle; }
    public void setDescription( String description ){ this.description = description; }
    public void setVanity( String vanity ){ this.vanity = vanity; }
    public void setContainerId( String container_id ){ this.container_id = container_id; }
    public void setRootContentId( String root_content_id ){ this.rootcontent_id = root_content_id; }
    public void setCover( String cover ){ this.cover = cover; }
    public void setCoverCredits( String cover_credits ){ this.covercredits = cover_credits; }
    public void setAvatar( String avatar ){ this.avatar = avatar; }
    public void setPublicAvailable( boolean public_available ){ this.public_available = public_available; }
    public void setType( String type ){ this.type = type; }
    public void setExternalUrl( String external_url ){ this.externalurl = external_url; }
    public void setModerated( String moderated ){ this.moderated = moderated; }
}
