/*
 * Holds one social profile's network id, network name and user name; all three are set only by the
 * constructor and read back through getters.
 */
package com.garrozo.garrozo.helper;

/**
 * List of social profiles
 */
public class AccountsList {

    private Integer network_id;
    private String network_name;
    private String user_name;

    public Integer getNetwork_id() {
        return network_id;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public String getUser_name() {
        return user_name;
    }

    public AccountsList(Integer network_id, String network_name, String user_name) {

        this.network_id = network_id;
        this.network_name = network_name;
        this.user_name = user_name;
    }

}
