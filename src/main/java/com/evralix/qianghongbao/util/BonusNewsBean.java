/*
 * Holds one bonus-news item as plain values set once by the constructor and read back through
 * getters; no setter exists, so an item's data cannot change after it is built.
 */
package com.evralix.qianghongbao.util;

/**
 * One item of the NB bonus wall (news to share for NB), as read from cmd load_news_list.
 */
public class BonusNewsBean {
    private int mId;
    private String mTitle;
    private String mSummary;
    private String mThumb;
    private String mContent;
    private String mEncoded;
    private String mVideo;
    /**
     * mBonus and mBonusComplete are stored exactly as given; nothing here checks how the two
     * relate or that either is non-negative.
     */
    private int mBonus;
    private int mBonusComplete;
    /**
     * Copied without checks, so a null passed to the constructor comes back as null from
     * getmUrlForward.
     */
    private String mUrlForward;

    public BonusNewsBean(int id, String title, String summary, String thumb, String content,
                         String encoded, String video, int bonus, int bonusComplete, String urlForward) {
        this.mId = id;
        this.mTitle = title;
        this.mSummary = summary;
        this.mThumb = thumb;
        this.mContent = content;
        this.mEncoded = encoded;
        this.mVideo = video;
        this.mBonus = bonus;
        this.mBonusComplete = bonusComplete;
        this.mUrlForward = urlForward;
    }

    public int getmId() {
        return mId;
    }

    public String getmTitle() {
        return mTitle;
    }

    public String getmThumb() {
        return mThumb;
    }

    public String getmContent() {
        return mContent;
    }

    public int getmBonus() {
        return mBonus;
    }

    public int getmBonusComplete() {
        return mBonusComplete;
    }

    public String getmUrlForward() {
        return mUrlForward;
    }
}
