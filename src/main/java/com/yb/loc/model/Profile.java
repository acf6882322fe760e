/*
 * Plain mutable bean of three ints, six strings and one boolean, with a getter and a setter for
 * each. Nothing validates or links the fields, so every value is whatever the last setter stored,
 * including negative counts or indexes.
 */
package com.yb.loc.model;

public class Profile {

    /**
     * Until set, the numbers read as 0, the strings as null and enabled as false, so a freshly
     * created Profile cannot be told apart from one explicitly set to those values.
     */
    private int status;
    private int count;
    private int index;
    private String title;
    private String subtitle;
    private String summary;
    private String url;
    private String imageUrl;
    private String note;
    private boolean enabled;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
