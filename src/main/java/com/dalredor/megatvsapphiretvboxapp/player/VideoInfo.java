package com.dalredor.megatvsapphiretvboxapp.player;

import com.dalredor.megatvsapphiretvboxapp.model.LiveStreamsDBModel;

import java.util.ArrayList;

/**
 * One shared record of what the players are playing: the live stream last watched (id or URL),
 * the movie or episode being played, the episode's index and season, the elapsed time and the
 * stream that last finished.
 */
public class VideoInfo {
    public static final VideoInfo myObj = new VideoInfo();

    public static VideoInfo getMyObj() {
        return myObj;
    }

    private String liveRecentlyWatchedStreamID_URL = "";
    public String streamid = "-1";
    public String episodeId = "";
    public String seasonNum = "";
    public int currentWindowIndex = 0;
    public String recentlyFinishedStreamID = "";
    public ArrayList<LiveStreamsDBModel> availableChannels = null;
    private long timeElapsed = 0L;

    public String getLiveRecentlyWatchedStreamID_URL() {
        return liveRecentlyWatchedStreamID_URL;
    }

    public void setLiveRecentlyWatchedStreamID_URL(String liveRecentlyWatchedStreamID_URL) {
        this.liveRecentlyWatchedStreamID_URL = liveRecentlyWatchedStreamID_URL;
    }

    public long gettimeElapsed() {
        return timeElapsed;
    }

    public void settimeElapsed(long timeElapsed) {
        this.timeElapsed = timeElapsed;
    }
}
