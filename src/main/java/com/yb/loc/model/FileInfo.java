/*
 * Mutable bean for one image record, and every field keeps Java's default (0 or null) until its
 * setter runs. The two ints id and side can be set but not read back through this class, while
 * name, image, localImage, showType, result and datetime each have a getter and setter pair. Its
 * fields line up with the name, side, show_type, result and local_image values that
 * HttpApi.submitImageCheck posts, though nothing shown here copies between them.
 */
package com.yb.loc.model;

public class FileInfo {
    private int id;
    private String name;
    private int side;
    private String image;
    private String localImage;
    private int showType;
    private String result;
    private String datetime;

    public void setId(int id) {
        this.id = id;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLocalImage() {
        return this.localImage;
    }

    public void setLocalImage(String localImage) {
        this.localImage = localImage;
    }

    public int getShowType() {
        return this.showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getResult() {
        return this.result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDatetime() {
        return this.datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }
}
