/*
 * Keeps a table of player details up to date through a main-looper Handler that sends itself
 * MSG_UPDATE_HUD every 500 ms. setMediaPlayer starts the loop or stops it with null. setHudView
 * swaps the table and asks for an immediate refresh. Each refresh reads the player's size,
 * duration and position, plus the load and seek times the caller supplied in milliseconds. It
 * writes them into rows that are created on first use and keyed by their label's string resource.
 */
package com.dalredor.megatvsapphiretvboxapp.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalredor.megatvsapphiretvboxapp.R;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

/**
 * Fills a table on screen with what the player is doing: the player's kind, the video size,
 * position and duration, and how long the last load and seek took. Refreshed every half second
 * while it has a player and a table.
 */
public class InfoHudViewHolder {
    private static final int MSG_UPDATE_HUD = 1;

    private final Context mContext;
    private TableLayout mTableLayout;
    /**
     * Maps each label resource to its row; the row's tag is the value TextView, so every label
     * appears once and later refreshes only change the text.
     */
    private final SparseArray<View> mRowMap = new SparseArray<>();
    private IMediaPlayer mMediaPlayer;
    private long mLoadCost = 0;
    private long mSeekCost = 0;

    public InfoHudViewHolder(Context context, TableLayout tableLayout) {
        mContext = context;
        mTableLayout = tableLayout;
    }

    public void setHudView(TableLayout tableLayout) {
        mTableLayout = tableLayout;
        // Clearing the map makes rows be created again in the new table; rows in the old table are
        // left where they are.
        mRowMap.clear();
        if (mTableLayout != null) {
            // Removing first keeps one pending refresh; the refresh returns early if there is no
            // player.
            mHandler.removeMessages(MSG_UPDATE_HUD);
            mHandler.sendEmptyMessage(MSG_UPDATE_HUD);
        }
    }

    public void setMediaPlayer(IMediaPlayer mp) {
        mMediaPlayer = mp;
        if (mMediaPlayer != null) {
            // A second non-null call may queue another message, but each refresh removes all
            // pending ones before it schedules the next.
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_HUD, 500);
        } else {
            // A null player stops the loop.
            mHandler.removeMessages(MSG_UPDATE_HUD);
        }
    }

    public void updateLoadCost(long time) {
        mLoadCost = time;
    }

    public void updateSeekCost(long time) {
        mSeekCost = time;
    }

    private void setRowValue(int id, String value) {
        // Without a table the value is dropped, but the loop keeps running.
        if (mTableLayout == null) {
            return;
        }
        View rowView = mRowMap.get(id);
        if (rowView == null) {
            TableRow row = new TableRow(mContext);
            TextView name = new TextView(mContext);
            name.setText(mContext.getString(id));
            TextView text = new TextView(mContext);
            // Puts a 16 px gap between the label and its value.
            text.setPadding(16, 0, 0, 0);
            row.addView(name);
            row.addView(text);
            // The value TextView is kept as the tag so later updates reach it without searching
            // the row's children.
            row.setTag(text);
            mTableLayout.addView(row);
            mRowMap.put(id, row);
            rowView = row;
        }
        ((TextView) rowView.getTag()).setText(value);
    }

    private static String formatedDurationMilli(long duration) {
        // For example, 1500 ms gives "1.50 sec" and 999 gives "999 msec"; Locale.US keeps the
        // decimal point.
        if (duration >= 1000) {
            return String.format(Locale.US, "%.2f sec", ((float) duration) / 1000);
        } else {
            return String.format(Locale.US, "%d msec", duration);
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != MSG_UPDATE_HUD) {
                return;
            }
            IMediaPlayer mp = mMediaPlayer;
            if (mp == null) {
                return;
            }
            IMediaPlayer internal = mp;
            // A proxy is unwrapped so the row shows the kind of player underneath; a null inner
            // player shows an empty value.
            if (mp instanceof MediaPlayerProxy) {
                internal = ((MediaPlayerProxy) mp).getInternalMediaPlayer();
            }
            setRowValue(R.string.mi_player, internal instanceof IjkMediaPlayer ? "IjkMediaPlayer"
                    : internal == null ? "" : internal.getClass().getSimpleName());
            // Size and times come from the outer player, not the unwrapped one.
            setRowValue(R.string.mi_resolution, mp.getVideoWidth() + " x " + mp.getVideoHeight());
            setRowValue(R.string.mi_length, formatedDurationMilli(mp.getDuration()));
            setRowValue(R.string.mi_position, formatedDurationMilli(mp.getCurrentPosition()));
            setRowValue(R.string.mi_load_cost, formatedDurationMilli(mLoadCost));
            setRowValue(R.string.mi_seek_cost, formatedDurationMilli(mSeekCost));
            // Clears any queued duplicates, then schedules a single next refresh 500 ms later.
            mHandler.removeMessages(MSG_UPDATE_HUD);
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_HUD, 500);
        }
    };
}
