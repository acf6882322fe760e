package com.yb.loc.model;

/**
 * A scene tab on the camera screen: the scene type it selects and its name.
 */
public class TabItem {
    private int type;
    private String name;

    public TabItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
