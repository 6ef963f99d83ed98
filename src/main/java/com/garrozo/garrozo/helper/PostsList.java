/*
 * Holds one post's text, links, media, status, time range and attached profiles. Every field is
 * set once by the constructor and read back through getters.
 */
package com.garrozo.garrozo.helper;

import org.json.JSONArray;

/**
 * List of posts
 */
public class PostsList {

    private Integer post_id;
    private String body;
    private String title;
    private String url;
    private Integer status;
    private String img;
    private String video;
    private Integer time_from;
    private Integer time_to;
    /**
     * The JSONArray reference passed in is stored as is, so later changes the caller makes to that
     * array are seen through getAll_profiles.
     */
    private JSONArray all_profiles;

    public Integer getPost_id() {
        return post_id;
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
     * timeFrom and timeTo return boxed Integers that may be null; unboxing them, for example into
     * GetTime.calculateTime's int parameters, throws if the constructor was given null.
     */
    public Integer timeFrom() {
        return time_from;
    }

    public Integer timeTo() {
        return time_to;
    }

    public JSONArray getAll_profiles() {
        return all_profiles;
    }

    public PostsList(Integer post_id, String body, String title, String url, Integer status, String img, String video, Integer time_from, Integer time_to, JSONArray all_profiles) {

        this.post_id = post_id;
        this.body = body;
        this.title = title;
        this.url = url;
        this.status = status;
        this.img = img;
        this.video = video;
        this.time_from = time_from;
        this.time_to = time_to;
        this.all_profiles = all_profiles;

    }

}
