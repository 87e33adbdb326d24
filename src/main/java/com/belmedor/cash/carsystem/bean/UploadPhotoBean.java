package com.belmedor.cash.carsystem.bean;

/**
 * An uploaded feedback photo: the reply of the upload (Gson), id for the delete and path to show
 * it. A new instance with no id is the grid's add slot.
 */
public class UploadPhotoBean {

    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }
}
