/*
 * Holds one app record as mutable fields, each with a getter and setter, and defines identity by
 * three of them. equals and hashCode both use only id, parent_app_id and vanity, so the two stay
 * consistent, and every other field is ignored when comparing or hashing.
 */
package com.ixlelio.wsutils.objects;

public class App {

    /**
     * Fields start at Java defaults (0, null, false) until a setter runs, and nothing here checks
     * ranges or nulls.
     */
    private int id;
    private String display_name;
    private String display_subtitle;
    private String display_description;
    private String appicon;
    private String appimage;
    private String vanity;
    private String type;
    private int parent_app_id;
    private boolean subscribed;
    private int num_follows;
    private boolean isFollowing;
    private String maincolor;
    private int rootcontent_id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getDisplay_subtitle() {
        return display_subtitle;
    }

    public void setDisplay_subtitle(String display_subtitle) {
        this.display_subtitle = display_subtitle;
    }

    public String getDisplay_description() {
        return display_description;
    }

    public void setDisplay_description(String display_description) {
        this.display_description = display_description;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public String getAppimage() {
        return appimage;
    }

    public void setAppimage(String appimage) {
        this.appimage = appimage;
    }

    public String getVanity() {
        return vanity;
    }

    public void setVanity(String vanitiy) {
        this.vanity = vanitiy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getParent_app_id() {
        return parent_app_id;
    }

    public void setParent_app_id(int parent_app_id) {
        this.parent_app_id = parent_app_id;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getMaincolor() {
        return maincolor;
    }

    public void setMaincolor(String maincolor) {
        this.maincolor = maincolor;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setFollowing(boolean following) {
        isFollowing = following;
    }

    public int getNum_follows() {
        return num_follows;
    }

    public void setNum_follows(int num_follows) {
        this.num_follows = num_follows;
    }

    public int getRootcontent_id() {
        return rootcontent_id;
    }

    public void setRootcontent_id(int rootcontent_id) {
        this.rootcontent_id = rootcontent_id;
    }

    /**
     * Two apps with the same id, parent_app_id and vanity are equal even if their names, colors or
     * counts differ. getClass() rather than instanceof means a subclass instance never equals a
     * plain App, and a null vanity equals only another null vanity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        App app = (App) o;

        if (id != app.id) return false;
        if (parent_app_id != app.parent_app_id) return false;
        if (vanity != null ? !vanity.equals(app.vanity) : app.vanity != null) return false;

        return true;
    }

    /**
     * Mixes the same three fields as equals, in the order id, vanity, parent_app_id, using
     * multiplier 31 and silent int wraparound. For id 5, vanity null and parent_app_id 2 it goes
     * 5, then 155, then 4807. Changing any of these fields while the object is a key in a hash map
     * or set makes it unfindable there.
     */
    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (vanity != null ? vanity.hashCode() : 0);
        result = 31 * result + parent_app_id;
        return result;
    }
}
