// STAND-IN for ijkplayer (tv.danmaku.ijk.media.player), an FFmpeg-based native player that no registry serves
// and that cannot be rebuilt here. No decoding and no rendering happen: a player that holds on to the view's SurfaceTexture.
package tv.danmaku.ijk.media.player;

import android.graphics.SurfaceTexture;

public interface ISurfaceTextureHolder {
    void setSurfaceTexture(SurfaceTexture surfaceTexture);

    SurfaceTexture getSurfaceTexture();

    void setSurfaceTextureHost(ISurfaceTextureHost surfaceTextureHost);
}
