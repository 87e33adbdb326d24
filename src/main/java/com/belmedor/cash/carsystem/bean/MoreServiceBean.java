/*
 * Holds a title, an int image reference and a url as public fields, with no accessors or logic.
 */
package com.belmedor.cash.carsystem.bean;

public class MoreServiceBean {

    public String title;
    public int uri;//图片icon
    public String url;
}
