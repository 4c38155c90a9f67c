// STAND-IN for ijkplayer (tv.danmaku.ijk.media.player), an FFmpeg-based native player that no registry serves
// and that cannot be rebuilt here. No decoding and no rendering happen: gets a SurfaceTexture back from the player.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHost {
    void releaseSurfaceTexture(SurfaceTexture surfaceTexture);
}
