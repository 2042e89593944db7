/*
 * Holds one process-wide current user, created on the first getInstance call. It answers the login
 * and id questions by delegating to that User.
 */
package com.drateno.sdk.account;

import com.drateno.sdk.adapter.entity.User;

/**
 * The current user of the app. There is always a user object: setUser(null), as done at logout,
 * replaces it with an empty one, which is not logged in.
 */
public class Yodo1OpsUser {
    private static Yodo1OpsUser instance;

    /**
     * Starts as an empty User, so getUser never returns null and isLogin needs no null check.
     */
    private User user = new User();

    private Yodo1OpsUser() {
    }

    public static synchronized Yodo1OpsUser getInstance() {
        if (instance == null) {
            instance = new Yodo1OpsUser();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user == null ? new User() : user;
    }

    public boolean isLogin() {
        return user.isLogin();
    }

    public String getYid() {
        return user.getYid();
    }
}
