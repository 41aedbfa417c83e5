/*
 * Data holder that Gson fills from one element of the ad service's data array, mapping the JSON
 * keys named in @SerializedName onto private fields. The top level holds the tracking, event,
 * impression and click lists plus one ads object, and the three inner classes model those nested
 * entries. MdhtAdMgr reads the click list, the first event's value and key, and the ad type. Every
 * class here implements Serializable, so instances can go through Java serialization.
 */
package com.evralix.qianghongbao.mdht_ad;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MdhtAdResponse implements Serializable {

    /**
     * Parsing depends only on the annotation strings, so fields can be renamed freely, but a
     * changed key string stops that value from being read.
     */
    @SerializedName("tracking")
    private List<Track> mTrackList;
    @SerializedName("event")
    private List<Event> eventList;
    @SerializedName("impression")
    private List<String> impressionList;
    @SerializedName("click")
    private List<String> clickList;
    /**
     * The "ads" key holds a single object, not a list.
     */
    @SerializedName("ads")
    private Ad mAd;

    /**
     * Gson needs no constructor here: with no no-arg constructor it allocates instances without
     * running one, so fields absent from the JSON stay null or 0.
     */
    public MdhtAdResponse(List<Track> mTrackList, List<Event> eventList, List<String> impressionList, List<String> clickList, Ad mAd) {
        this.mTrackList = mTrackList;
        this.eventList = eventList;
        this.impressionList = impressionList;
        this.clickList = clickList;
        this.mAd = mAd;
    }

    public List<Track> getmTrackList() {
        return mTrackList;
    }

    public void setmTrackList(List<Track> mTrackList) {
        this.mTrackList = mTrackList;
    }

    public List<Event> getEventList() {
        return eventList;
    }

    public void setEventList(List<Event> eventList) {
        this.eventList = eventList;
    }

    public List<String> getImpressionList() {
        return impressionList;
    }

    public void setImpressionList(List<String> impressionList) {
        this.impressionList = impressionList;
    }

    public List<String> getClickList() {
        return clickList;
    }

    public void setClickList(List<String> clickList) {
        this.clickList = clickList;
    }

    public Ad getmAd() {
        return mAd;
    }

    public void setmAd(Ad mAd) {
        this.mAd = mAd;
    }

    @Override
    public String toString() {
        return "MdhtAdResponse{" +
                "mTrackList=" + mTrackList +
                ", eventList=" + eventList +
                ", impressionList=" + impressionList +
                ", clickList=" + clickList +
                ", mAd=" + mAd +
                '}';
    }

    /**
     * Non-static inner class, so building one with new needs an enclosing MdhtAdResponse, and
     * serializing one also writes that enclosing instance.
     */
    public class Ad implements Serializable {
        @SerializedName("height")
        private int height;
        @SerializedName("width")
        private int width;
        /**
         * A value of 3 selects the coordinate-link handling in MdhtAdMgr.clickAd.
         */
        @SerializedName("ad_type")
        private int type;
        @SerializedName("media")
        private String media;

        public Ad(int height, int width, int type, String media) {
            this.height = height;
            this.width = width;
            this.type = type;
            this.media = media;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }
    }

    public class Event implements Serializable{
        @SerializedName("event_value")
        private String eventValue;
        /**
         * For type-3 ads, key "2" makes clickAd request the value in the background; any other key
         * opens the value in the web view.
         */
        @SerializedName("event_key")
        private String eventKey;

        public Event(String eventValue, String eventKey) {
            this.eventValue = eventValue;
            this.eventKey = eventKey;
        }

        public String getEventValue() {
            return eventValue;
        }

        public void setEventValue(String eventValue) {
            this.eventValue = eventValue;
        }

        public String getEventKey() {
            return eventKey;
        }

        public void setEventKey(String eventKey) {
            this.eventKey = eventKey;
        }
    }

    public class Track implements Serializable{

        /**
         * Each Track pairs an integer key with a list of URLs, the same shape exposeAd(List) sends
         * as GET requests.
         */
        @SerializedName("tracking_key")
        private int trackKey;
        @SerializedName("tracking_value")
        private List<String> trackingValue;

        public Track(int trackKey, List<String> trackingValue) {
            this.trackKey = trackKey;
            this.trackingValue = trackingValue;
        }

        public List<String> getTrackingValue() {
            return trackingValue;
        }

        public void setTrackingValue(List<String> trackingValue) {
            this.trackingValue = trackingValue;
        }

        public int getTrackKey() {
            return trackKey;
        }

        public void setTrackKey(int trackKey) {
            this.trackKey = trackKey;
        }
    }

}
