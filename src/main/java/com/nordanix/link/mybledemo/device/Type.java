package com.nordanix.link.mybledemo.device;

/**
 * 产品分类中的一个产品：序号、名称与图标。
 */
public class Type {

    private final int id;
    private final String name;
    private final int icon;

    public Type(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }
}
