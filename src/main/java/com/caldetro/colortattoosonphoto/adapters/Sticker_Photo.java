/*
 * Serializable record for one tattoo or category tile, filled either from bundled drawables or
 * from a downloaded XML record. A non-zero ImageId holds a drawable resource id; while it stays 0
 * the adapters load the image from imagename or imagethumbnail instead.
 */
package com.caldetro.colortattoosonphoto.adapters;

import java.io.Serializable;

public class Sticker_Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String imageid;
    public String Description;
    public int ImageId;
    private String categoryid;
    private String imagename;
    private String imagethumbnail;

    public int ThumnailId;

    /**
     * Returns the String imageid field, which is separate from the int ImageId resource id.
     */
    public String getImageId() {
        return imageid;
    }

    public void setImageId(String imageID) {
        this.imageid = imageID;
    }

    public String getCategoryId() {
        return categoryid;
    }

    public void setCategoryId(String categoryId) {
        this.categoryid = categoryId;
    }

    public String getImageName() {
        return imagename;
    }

    public void setImageName(String imageName) {
        this.imagename = imageName;
    }

    public String getImageThumbnail() {
        return imagethumbnail;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imagethumbnail = imageThumbnail;
    }
}
