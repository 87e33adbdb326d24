/*
 * One flat record that Gson fills from a reply and that also serves as a database row. It holds an
 * id, title, content, a numeric state, a logo and the shake time as text. Every field has both a
 * getter and a setter.
 */
package com.belmedor.cash.carsystem.bean;

/**
 * A shake prize (FinalDb in "shakeHis.db", key the server's String id; Gson from the history
 * reply). state 0 ability, 1 goods, 2 nothing.
 */
public class ShakeHisBean {

    private String id;
    private String title;
    private String content;
    /**
     * An int, so an absent state reads as 0, the same as a real 0.
     */
    private int state;
    private String logo;
    /**
     * Kept as the text the server sends; nothing here parses it into a date.
     */
    private String shakeTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShakeTime() {
        return shakeTime;
    }

    public void setShakeTime(String shakeTime) {
        this.shakeTime = shakeTime;
    }
}
