package com.nordanix.link.mybledemo.select;

/**
 * One entry of a picker list: an id and the name the picker shows.
 */
public class GoodsCategory {

    private final int id;
    private final String name;

    public GoodsCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
