package com.allalia.amituofo.model;

import com.google.gson.annotations.Expose;

/**
 * Contents of apk/gifts.txt: one text per ranking list (GetObjectHelper picks one by type 0..5).
 * Gson fills the fields; a key missing from the file leaves its field null.
 */
public class GiftsModel {
    @Expose
    private String nianFoRankingList;
    @Expose
    private String lotusPondRankingList;
    @Expose
    private String studyTogetherRankingList;
    @Expose
    private String guanYinRankingList;
    @Expose
    private String inviteRespectfullyInfo;
    @Expose
    private String diZangRankingList;

    public final String getNianFoRankingList() {
        return nianFoRankingList;
    }

    public final String getLotusPondRankingList() {
        return lotusPondRankingList;
    }

    public final String getStudyTogetherRankingList() {
        return studyTogetherRankingList;
    }

    public final String getGuanYinRankingList() {
        return guanYinRankingList;
    }

    public final String getInviteRespectfullyInfo() {
        return inviteRespectfullyInfo;
    }

    public final String getDiZangRankingList() {
        return diZangRankingList;
    }
}
