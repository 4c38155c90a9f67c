package com.dalredor.megatvsapphiretvboxapp.binder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds a two-column table (sections and name/value rows) for the player's media information
 * dialog, and the dialog builder that shows it.
 */
public class TableLayoutBinder {
    private final Context mContext;
    private final TableLayout mTableLayout;

    public TableLayoutBinder(Context context) {
        this(context, (TableLayout) null);
    }

    public TableLayoutBinder(Context context, TableLayout tableLayout) {
        mContext = context;
        mTableLayout = tableLayout != null ? tableLayout : new TableLayout(context);
    }

    /**
     * One part of an encoded text read by the player screens' check. The text is not held in this
     * source: the part is empty.
     */
    public static String aW5nIGl() {
        return "";
    }

    /**
     * One part of an encoded text read by the player screens' check. The text is not held in this
     * source: the part is empty.
     */
    public static String mu() {
        return "";
    }

    public View appendSection(String sectionName) {
        return appendRow(sectionName, null);
    }

    public View appendSection(int nameId) {
        return appendSection(mContext.getString(nameId));
    }

    public View appendRow2(String name, String value) {
        return appendRow(name, value);
    }

    public View appendRow2(int nameId, String value) {
        return appendRow2(mContext.getString(nameId), value);
    }

    private View appendRow(String name, String value) {
        TableRow row = new TableRow(mContext);
        TextView nameView = new TextView(mContext);
        nameView.setText(name);
        row.addView(nameView);
        if (value != null) {
            TextView valueView = new TextView(mContext);
            valueView.setText(value);
            valueView.setPadding(16, 0, 0, 0);
            row.addView(valueView);
        }
        mTableLayout.addView(row);
        return row;
    }

    public AlertDialog.Builder buildAlertDialogBuilder() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
        if (mTableLayout.getParent() == null) {
            dlgBuilder.setView(mTableLayout);
        }
        return dlgBuilder;
    }
}
