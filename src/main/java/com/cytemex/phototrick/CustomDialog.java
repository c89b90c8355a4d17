/*
 * Builds a dialog with no title from the dialog_custom layout, through calls that return the
 * builder so they can be chained. builder() must run first, because it creates the view and the
 * dialog that every other method uses. The setters fill text views in the inflated layout,
 * prepare() attaches that layout to the dialog, and show() displays it. Both buttons go through
 * setButton, which wraps the caller's listener so the dialog closes after it runs.
 */
package com.cytemex.phototrick;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog of a title, a message and two buttons; each button runs its listener and closes the
 * dialog.
 */
public class CustomDialog {
    private final Context context;
    private Dialog dialog;
    private View view;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public CustomDialog builder() {
        view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        dialog = new Dialog(context);
        // Requested here, before prepare() calls setContentView, because a window feature has to
        // be requested before any content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * Puts the layout into the dialog's window.
     */
    public CustomDialog prepare() {
        dialog.setContentView(view);
        return this;
    }

    public CustomDialog setTitle(String title) {
        ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
        return this;
    }

    public CustomDialog setMsg(String msg) {
        ((TextView) view.findViewById(R.id.tv_dialog_msg)).setText(msg);
        return this;
    }

    public CustomDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_dialog_positive, text, listener);
    }

    public CustomDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btn_dialog_negative, text, listener);
    }

    private CustomDialog setButton(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) view.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before the dismiss, so it still sees the dialog open.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
