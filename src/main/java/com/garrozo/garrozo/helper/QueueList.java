/*
 * Holds one queued post: the post's own content fields together with the network and account it
 * targets. All fourteen fields are set by the constructor and read back through getters.
 */
package com.garrozo.garrozo.helper;

/**
 * List of queue posts
 */
public class QueueList {

    /**
     * id and post_id are separate values; in SQLiteHandler's queue table, post_id is not unique,
     * so several queue rows can share one post_id.
     */
    private Integer id;
    private Integer post_id;
    private String network_name;
    private Integer network_id;
    /**
     * Kept as a String, while SQLiteHandler stores network_account_id as INTEGER and getQueuePosts
     * returns it as text under the key "account_id".
     */
    private String account_id;
    private String network_user_name;
    private String body;
    private String title;
    private String url;
    private Integer status;
    private String img;
    private String video;
    private Integer time_from;
    private Integer time_to;

    public Integer getId() {
        return id;
    }

    public Integer getPost_id() {
        return post_id;
    }

    public String getNetwork_name() {
        return network_name;
    }

    public Integer getNetwork_id() {
        return network_id;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getNetwork_user_name() {
        return network_user_name;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Integer getStatus() {
        return status;
    }

    public String getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    /**
     * Like the other Integer fields, these may be null, and unboxing a null value throws.
     */
    public Integer timeFrom() {
        return time_from;
    }

    public Integer timeTo() {
        return time_to;
    }

    public QueueList(Integer id, Integer post_id, String network_name, Integer network_id, String account_id, String network_user_name, String body, String title, String url, Integer status, String img, String video, Integer time_from, Integer time_to) {

        this.id = id;
        this.post_id = post_id;
        this.network_name = network_name;
        this.network_id = network_id;
        this.account_id = account_id;
        this.network_user_name = network_user_name;
        this.body = body;
        this.title = title;
        this.url = url;
        this.status = status;
        this.img = img;
        this.video = video;
        this.time_from = time_from;
        this.time_to = time_to;

    }

}
