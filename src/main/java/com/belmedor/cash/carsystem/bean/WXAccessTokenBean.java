package com.belmedor.cash.carsystem.bean;

/**
 * The WeChat OAuth access-token reply (Gson; field names are its JSON keys).
 */
public class WXAccessTokenBean {

    private String access_token;
    private String openid;
    private String unionid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }
}
