package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

/**
 * One line of a ranking list's like file: {"likeUserId":...,"toUserId":...}.
 */
public class LikeModel {
    @Expose
    private String likeUserId;
    @Expose
    private String toUserId;

    public final String getLikeUserId() {
        return likeUserId;
    }

    public final String getToUserId() {
        return toUserId;
    }
}
