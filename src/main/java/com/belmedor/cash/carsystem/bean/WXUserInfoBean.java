package com.belmedor.cash.carsystem.bean;

/**
 * The WeChat user-info reply (Gson; field names are its JSON keys).
 */
public class WXUserInfoBean {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
