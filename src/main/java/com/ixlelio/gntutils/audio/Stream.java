package com.ixlelio.gntutils.audio;

/**
 * A playable stream. Two streams are equal when name, subname, image and url all match, which is
 * how the players tell that the stream asked for is already playing.
 */
public class Stream {

    //region Variables
    private String name;
    private String subname;
    private String image;
    private String url;
    //endregion

    //region Getters and Setters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
    //endregion

    //region Methods
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Stream)) {
            return false;
        }
        Stream other = (Stream) o;
        return same(name, other.name) && same(subname, other.subname)
                && same(image, other.image) && same(url, other.url);
    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
    //endregion
}
