// STAND-IN for ijkplayer (tv.danmaku.ijk.media.player), an FFmpeg-based native player that no registry serves
// and that cannot be rebuilt here. No decoding and no rendering happen: the player backed by the platform's MediaPlayer in the real library;
// here it keeps the same playback state as the other players (see AbstractMediaPlayer).
package tv.danmaku.ijk.media.player;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    public AndroidMediaPlayer() {
    }
}
