package com.ixlelio.wsutils.objects;

/**
 * The logged-in user's profile as the me route returns it.
 */
public class User {

    private String id;
    private String username;
    private String screenname;
    private String image;
}
