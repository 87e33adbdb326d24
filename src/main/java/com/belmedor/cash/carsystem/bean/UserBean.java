/*
 * Holds a user's real name and phone as Gson fills them; afterwards only the name can be set,
 * since the phone has just a getter.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * The user's profile (Gson).
 */
public class UserBean {

    private String realName;
    private String telphone;

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTelphone() {
        return telphone;
    }
}
