/*
 * Stores the id and photo strings handed to its setters, unchecked, so a null is kept as it is.
 */
package com.solroren.tattoowallpaper;

/**
 * One entry of the web API's "List_Photo" reply.
 */
public class ImageGeterSeter {
    private String id;
    private String photo;

    public void setId(String id) {
        this.id = id;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
