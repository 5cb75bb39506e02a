package com.solroren.tattoowallpaper;

/**
 * The web API's reply to a like: the like's id.
 */
public class UserGeterSeter {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
