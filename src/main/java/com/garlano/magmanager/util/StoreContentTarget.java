/*
 * Holds a magazine id with the username and password used to fetch its content. The values are set
 * once in the constructor and only read afterwards.
 */
package com.garlano.magmanager.util;

/**
 * Magazine id and the credentials for fetching content of a target magazine
 */
public class StoreContentTarget {

    private int magazineId;
    private String contentUsername;
    private String contentPassword;

    /**
     * Stores the arguments as given, and null credentials are accepted.
     */
    public StoreContentTarget(int magazineId, String contentUsername, String contentPassword) {
        this.magazineId = magazineId;
        this.contentUsername = contentUsername;
        this.contentPassword = contentPassword;
    }

    public int getMagazineId() {
        return magazineId;
    }

    public String getContentUsername() {
        return contentUsername;
    }

    public String getContentPassword() {
        return contentPassword;
    }
}
