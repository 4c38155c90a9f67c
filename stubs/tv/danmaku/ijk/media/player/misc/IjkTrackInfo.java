// STAND-IN for ijkplayer (tv.danmaku.ijk.media.player), an FFmpeg-based native player that no registry serves
// and that cannot be rebuilt here. No decoding and no rendering happen: a track description.
package tv.danmaku.ijk.media.player.misc;

/**
 * Holds a track's type, language and format and builds a one-line label from them, reading a null
 * or empty language as "und".
 */
public class IjkTrackInfo implements ITrackInfo {
    private final int trackType;
    private final String language;
    private final IjkMediaFormat format;

    public IjkTrackInfo(int trackType, String language, IjkMediaFormat format) {
        this.trackType = trackType;
        this.language = language;
        this.format = format;
    }

    @Override
    public IMediaFormat getFormat() {
        return format;
    }

    @Override
    public String getLanguage() {
        return language == null || language.isEmpty() ? "und" : language;
    }

    @Override
    public int getTrackType() {
        return trackType;
    }

    @Override
    public String getInfoInline() {
        String codec = format != null ? format.getString(IjkMediaFormat.KEY_IJK_CODEC_NAME_UI) : "N/A";
        switch (trackType) {
            case MEDIA_TRACK_TYPE_VIDEO:
                return "VIDEO, " + codec;
            case MEDIA_TRACK_TYPE_AUDIO:
                return "AUDIO, " + codec + ", " + getLanguage();
            case MEDIA_TRACK_TYPE_TIMEDTEXT:
                return "TIMEDTEXT, " + getLanguage();
            case MEDIA_TRACK_TYPE_SUBTITLE:
                return "SUBTITLE";
            default:
                return "UNKNOWN";
        }
    }
}
