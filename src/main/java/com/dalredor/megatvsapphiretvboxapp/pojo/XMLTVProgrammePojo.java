/*
 * Plain mutable bean for one guide programme. Every field starts null and is set only through its
 * setter, and no setter validates or converts its value. The guide's own fields (times, title,
 * channel key) and the live-channel fields filled in after matching sit side by side, so the same
 * object can travel through the pipeline before and after it is matched.
 */
package com.dalredor.megatvsapphiretvboxapp.pojo;

/**
 * A programme of an XMLTV guide (start/stop as the file gives them, or as epoch timestamps), with
 * the live channel it belongs to once matched.
 */
public class XMLTVProgrammePojo {
    /**
     * start and stop hold the programme's times as unparsed text, and nothing here checks their
     * format or that stop comes after start.
     */
    private String start;
    private String stop;
    private String title;
    private String desc;
    /**
     * channel is the guide's own channel key. It is held apart from liveStreamID so that a
     * programme can exist before it is tied to a live stream.
     */
    private String channel;
    private String sourceRef;
    /**
     * Epoch values are stored as String; parse them to a number before comparing, because text
     * order and numeric order differ.
     */
    private String startTimeStamp;
    private String endTimeStamp;
    /**
     * liveStreamID, the other live* fields and url stay null until the programme is matched to a
     * channel, so code reading them must handle null.
     */
    private String liveStreamID;
    private String liveCategoryId;
    private String liveLogo;
    private String liveName;
    private String liveNum;
    private String url;

    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public String getStop() { return stop; }
    public void setStop(String stop) { this.stop = stop; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getSourceRef() { return sourceRef; }
    public void setSourceRef(String sourceRef) { this.sourceRef = sourceRef; }
    public String getStartTimeStamp() { return startTimeStamp; }
    public void setStartTimeStamp(String startTimeStamp) { this.startTimeStamp = startTimeStamp; }
    public String getEndTimeStamp() { return endTimeStamp; }
    public void setEndTimeStamp(String endTimeStamp) { this.endTimeStamp = endTimeStamp; }
    public String getLiveStreamID() { return liveStreamID; }
    public void setLiveStreamID(String liveStreamID) { this.liveStreamID = liveStreamID; }
    public String getLiveCategoryId() { return liveCategoryId; }
    public void setLiveCategoryId(String liveCategoryId) { this.liveCategoryId = liveCategoryId; }
    public String getLiveLogo() { return liveLogo; }
    public void setLiveLogo(String liveLogo) { this.liveLogo = liveLogo; }
    public String getLiveName() { return liveName; }
    public void setLiveName(String liveName) { this.liveName = liveName; }
    public String getLiveNum() { return liveNum; }
    public void setLiveNum(String liveNum) { this.liveNum = liveNum; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
