/*
 * Holds one group's list id and name; both are set only by the constructor and read through
 * getters.
 */
package com.garrozo.garrozo.helper;

/**
 * List of groups
 */
public class GroupsList {

    private Integer list_id;
    private String name;

    public Integer getList_id() {
        return list_id;
    }

    public String getName() {
        return name;
    }

    public GroupsList(Integer list_id, String name) {

        this.list_id = list_id;
        this.name = name;

    }

}
