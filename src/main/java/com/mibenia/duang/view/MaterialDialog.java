/*
 * Builds an AlertDialog around the layout_materialdialog view and fills its title, message,
 * optional custom content and up to two borderless buttons through chained setters. Views are
 * found once in the constructor, and each button is created on first use and reused afterwards.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibenia.duang.R;

/**
 * 简单的Material风格对话框：标题、消息（或自定义内容）和两个按钮，方法可链式调用
 */
public class MaterialDialog {
    private final Context mContext;
    private final AlertDialog mAlertDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final LinearLayout mContentLayout;
    private final LinearLayout mButtonLayout;
    private Button mPositiveButton;
    private Button mNegativeButton;

    public MaterialDialog(Context context) {
        mContext = context;
        // Inflated without a parent; setView makes the dialog its host.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_materialdialog, null);
        mTitleView = view.findViewById(R.id.title);
        mMessageView = view.findViewById(R.id.message);
        mContentLayout = view.findViewById(R.id.message_content_view);
        mButtonLayout = view.findViewById(R.id.buttonLayout);
        mAlertDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    public MaterialDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    /**
     * Resource overloads resolve text with the constructor's context and delegate to the String
     * versions.
     */
    public MaterialDialog setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public MaterialDialog setMessage(String message) {
        mMessageView.setText(message);
        return this;
    }

    public MaterialDialog setContentView(View view) {
        // Replaces any earlier content view; the message text is left as set.
        mContentLayout.removeAllViews();
        mContentLayout.addView(view);
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        if (mPositiveButton == null) {
            // Added once, at the end of the button layout; later calls only change text and
            // listener.
            mPositiveButton = newButton();
            mButtonLayout.addView(mPositiveButton);
        }
        mPositiveButton.setText(text);
        // The listener does not dismiss the dialog; call dismiss from it when needed.
        mPositiveButton.setOnClickListener(listener);
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        if (mNegativeButton == null) {
            mNegativeButton = newButton();
            // Index 0 makes it the first child, before the positive button, whichever setter runs
            // first.
            mButtonLayout.addView(mNegativeButton, 0);
        }
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
        return this;
    }

    private Button newButton() {
        // Styled from the theme's borderlessButtonStyle attribute with no XML attributes.
        return new Button(mContext, null, android.R.attr.borderlessButtonStyle);
    }

    public void show() {
        mAlertDialog.show();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }
}
