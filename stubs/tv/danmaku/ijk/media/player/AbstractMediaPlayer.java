// STAND-IN for ijkplayer (tv.danmaku.ijk.media.player), an FFmpeg-based native player that no registry serves
// and that cannot be rebuilt here. No decoding and no rendering happen: this base class keeps the player's state so the
// app's player code runs: data source, prepareAsync (the source is checked: an http(s) URL must answer, a file
// must exist; the length is the one an http(s) server states in X-Content-Duration) then onPrepared, start/pause/seek with a position that advances with the clock while playing,
// stop/reset/release, and the listeners fired from the thread that created the player (the main thread).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public abstract class AbstractMediaPlayer implements IMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5,
            COMPLETED = 6, STOPPED = 7, ERROR = 8, END = 9;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnTimedTextListener onTimedTextListener;

    private final Handler handler;
    private int state = IDLE;
    private int generation;
    private String dataSource;
    private Map<String, String> headers = new HashMap<>();
    private IMediaDataSource mediaDataSource;
    private long positionMs;
    private long startedAtMs;
    private long durationMs;
    private boolean renderingStarted;

    protected AbstractMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    // ---- listeners ---------------------------------------------------------------------------

    @Override
    public final void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public final void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedTextListener = listener;
    }

    public void resetListeners() {
        onPreparedListener = null;
        onBufferingUpdateListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onTimedTextListener = null;
    }

    protected final void notifyOnPrepared() {
        if (onPreparedListener != null) onPreparedListener.onPrepared(this);
    }

    protected final void notifyOnCompletion() {
        if (onCompletionListener != null) onCompletionListener.onCompletion(this);
    }

    /**
     * This class never calls this method either, so no buffering progress reaches the listener.
     */
    protected final void notifyOnBufferingUpdate(int percent) {
        if (onBufferingUpdateListener != null) onBufferingUpdateListener.onBufferingUpdate(this, percent);
    }

    protected final void notifyOnSeekComplete() {
        if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(this);
    }

    /**
     * Nothing in this class calls this method, so a listener set here hears no video size from it.
     * The real player reports each stream's frame size once decoding begins.
     */
    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    protected final boolean notifyOnError(int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    protected final boolean notifyOnInfo(int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(this, what, extra);
    }

    protected final void notifyOnTimedText(IjkTimedText text) {
        if (onTimedTextListener != null) onTimedTextListener.onTimedText(this, text);
    }

    // ---- data source -------------------------------------------------------------------------

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(context, uri, null);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        setDataSource(uri.toString());
        if (headers != null) this.headers = new HashMap<>(headers);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        dataSource = path;
        mediaDataSource = null;
        headers = new HashMap<>();
        state = INITIALIZED;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        this.mediaDataSource = mediaDataSource;
        dataSource = null;
        state = INITIALIZED;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    // ---- playback ----------------------------------------------------------------------------

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != INITIALIZED && state != STOPPED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        final int gen = ++generation;
        final String source = dataSource;
        final IMediaDataSource custom = mediaDataSource;
        final Map<String, String> requestHeaders = new HashMap<>(headers);
        final long[] length = {0};
        Thread probe = new Thread(() -> {
            final int extra = probe(source, custom, requestHeaders, length);
            handler.post(() -> {
                if (gen != generation || state != PREPARING) return;
                if (extra != 0) {
                    state = ERROR;
                    if (!notifyOnError(MEDIA_ERROR_UNKNOWN, extra)) notifyOnCompletion();
                    return;
                }
                state = PREPARED;
                positionMs = 0;
                durationMs = length[0];
                notifyOnInfo(MEDIA_INFO_OPEN_INPUT, 0);
                notifyOnPrepared();
            });
        }, "ijk-stand-in-prepare");
        probe.setDaemon(true);
        probe.start();
    }

    /**
     * 0 when the source can be opened, else the error extra (MEDIA_ERROR_IO ...). An http(s) source's length is what
     * the server states in X-Content-Duration (seconds), kept in length[0] (ms); none: a live stream.
     */
    private static int probe(String source, IMediaDataSource custom, Map<String, String> headers, long[] length) {
        try {
            if (custom != null) {
                // A custom source counts as ready when getSize is non-zero, and none of its bytes
                // are read. The real player demuxes the data to prepare.
                return custom.getSize() != 0 ? 0 : MEDIA_ERROR_MALFORMED;
            }
            if (source == null || source.isEmpty()) return MEDIA_ERROR_IO;
            Uri uri = Uri.parse(source);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            if (scheme.equals("http") || scheme.equals("https")) {
                // One request is sent and its body is never read. A status of 400 or above fails
                // preparation, while a real player would go on to stream and decode the body.
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(10000);
                for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
                int code = c.getResponseCode();
                String seconds = c.getHeaderField("X-Content-Duration");
                if (seconds != null) length[0] = (long) (Double.parseDouble(seconds) * 1000);
                c.disconnect();
                return code >= 400 ? MEDIA_ERROR_IO : 0;
            }
            if (scheme.isEmpty() || scheme.equals("file")) {
                String path = scheme.isEmpty() ? source : uri.getPath();
                return path != null && new File(path).isFile() ? 0 : MEDIA_ERROR_IO;
            }
            // rtmp, rtsp, udp...: nothing to check without a demuxer.
            return 0;
        } catch (IOException | RuntimeException e) {
            return MEDIA_ERROR_IO;
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (state == STARTED) return;
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            throw new IllegalStateException("start in state " + state);
        }
        if (state == COMPLETED) positionMs = 0;
        state = STARTED;
        startedAtMs = SystemClock.elapsedRealtime();
        if (!renderingStarted) {
            renderingStarted = true;
            final int gen = generation;
            handler.post(() -> {
                if (gen != generation || state == END) return;
                notifyOnInfo(MEDIA_INFO_AUDIO_RENDERING_START, 0);
                notifyOnInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        if (durationMs <= 0) return;
        final int gen = generation;
        handler.postDelayed(() -> {
            if (gen != generation || state != STARTED) return;
            if (getCurrentPosition() >= durationMs) {
                positionMs = durationMs;
                state = COMPLETED;
                notifyOnCompletion();
            } else {
                scheduleCompletion();
            }
        }, Math.max(1, durationMs - getCurrentPosition()));
    }

    @Override
    public void pause() throws IllegalStateException {
        if (state == STARTED) {
            positionMs = getCurrentPosition();
            state = PAUSED;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == STARTED) positionMs = getCurrentPosition();
        if (state != IDLE && state != END) state = STOPPED;
        generation++;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        if (state != PREPARED && state != STARTED && state != PAUSED && state != COMPLETED) return;
        long target = Math.max(0, msec);
        if (durationMs > 0) target = Math.min(target, durationMs);
        positionMs = target;
        startedAtMs = SystemClock.elapsedRealtime();
        if (state == COMPLETED) state = PAUSED;
        final int gen = generation;
        handler.post(() -> {
            if (gen == generation && state != END) notifyOnSeekComplete();
        });
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (state == STARTED) position += SystemClock.elapsedRealtime() - startedAtMs;
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    /** 0: unknown (a live stream); the stand-in reads no container, only the length the server states. */
    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void release() {
        generation++;
        state = END;
        resetListeners();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void reset() {
        generation++;
        state = IDLE;
        dataSource = null;
        mediaDataSource = null;
        positionMs = 0;
        durationMs = 0;
        renderingStarted = false;
        handler.removeCallbacksAndMessages(null);
    }

    // ---- output (nothing is rendered) --------------------------------------------------------

    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    /**
     * The surface and the holder are ignored and nothing is drawn on them, unlike the real player,
     * which renders frames into them.
     */
    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * This is ignored because no audio is produced.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * This always returns 0, as are the height and the fixed 1:1 aspect values, because no frame
     * is decoded. Views that size themselves from the video dimensions get nothing to work with.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * This returns an empty array because no container is read, whereas the real player lists the
     * stream's tracks.
     */
    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }
}
