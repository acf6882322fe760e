/*
 * Value object pairing a type code, an icon code and a name. It has no setters, so values come
 * only from the three-argument constructor. The empty constructor leaves type and icon at 0 and
 * name null.
 */
package com.yb.loc.model;

public class ApiResponse {
    private int type;
    private int icon;
    private String name;

    public ApiResponse() {

    }

    public ApiResponse(int type, int icon, String name) {
        this.type = type;
        this.icon = icon;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
