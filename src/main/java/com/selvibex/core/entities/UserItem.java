/*
 * Holds a user's ids, access tokens and email as plain String fields with getters and setters that
 * only read or assign. Nothing here checks, derives or clears any value, and every field is null
 * until set.
 */
package com.selvibex.core.entities;

/**
 * A user of the brand server, as its sign-in and update replies describe it.
 */
public class UserItem {

    /**
     * A String id, unlike the int ids of the other items here.
     */
    private String id;

    private String name;

    /**
     * Held as given; nothing here builds or checks it.
     */
    private String userCredentials;

    /**
     * Held together with oauthSecret as a pair; each is set on its own.
     */
    private String oauthToken;

    private String oauthSecret;

    /**
     * The Facebook session secret and key are held apart from the Facebook OAuth token and uid
     * below.
     */
    private String facebookSessionSecret;

    private String facebookSessionKey;

    private String facebookOauthToken;

    private String facebookUId;

    /**
     * Nothing here validates the address.
     */
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthSecret() {
        return oauthSecret;
    }

    public void setOauthSecret(String oauthSecret) {
        this.oauthSecret = oauthSecret;
    }

    public String getFacebookSessionSecret() {
        return facebookSessionSecret;
    }

    public void setFacebookSessionSecret(String facebookSessionSecret) {
        this.facebookSessionSecret = facebookSessionSecret;
    }

    public String getFacebookSessionKey() {
        return facebookSessionKey;
    }

    public void setFacebookSessionKey(String facebookSessionKey) {
        this.facebookSessionKey = facebookSessionKey;
    }

    public String getFacebookOauthToken() {
        return facebookOauthToken;
    }

    public void setFacebookOauthToken(String facebookOauthToken) {
        this.facebookOauthToken = facebookOauthToken;
    }

    public String getFacebookUId() {
        return facebookUId;
    }

    public void setFacebookUId(String facebookUId) {
        this.facebookUId = facebookUId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
