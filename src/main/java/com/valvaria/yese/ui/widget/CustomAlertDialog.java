/*
 * A full-screen-width alert dialog assembled through a builder. Builder setters fill a
 * DialogParams holder, and create() builds the dialog with an inflated, title-less layout. apply()
 * then hides or shows the title, message and button areas and wires both buttons to one shared
 * click handler. show() displays the dialog only while its Activity is alive, then gives the
 * window a transparent background and pins it to the top of the screen when position is non-zero.
 * A tap on either button runs that button's listener and then dismisses the dialog.
 */
package com.valvaria.yese.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvaria.yese.BaseApplication;
import com.valvaria.yese.R;

/**
 * 自定义的 AlertDialog
 *
 */
public class CustomAlertDialog extends Dialog {

    private View.OnClickListener mPositiveOnClickListener;
    private View.OnClickListener mNegativeOnClickListener;
    /**
     * 居中，0；非0则靠上
     */
    public int position = 1;
    /**
     * Shared handler for both buttons: it looks up the clicked view by id and hands it to the
     * matching listener. dismiss() runs after the listener, even when that listener is null.
     */
    View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.positive_btn:
                    if (mPositiveOnClickListener != null) {
                        mPositiveOnClickListener.onClick(findViewById(R.id.positive_btn));
                    }
                    break;
                case R.id.negative_btn:
                    if (mNegativeOnClickListener != null) {
                        mNegativeOnClickListener.onClick(findViewById(R.id.negative_btn));
                    }
                    break;
            }
            dismiss();
        }
    };
    private Activity activity;

    /**
     * The context must be an Activity, or the cast throws ClassCastException. requestWindowFeature
     * has to run before setContentView, because Android rejects window feature requests once
     * content has been added.
     */
    protected CustomAlertDialog(Context context) {
        super(context);
        activity = ((Activity) context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_focus_alert_dialog);
    }

    /**
     * The first two checks only hide areas and the later blocks only reveal them. The message area
     * and each single button are never hidden here, so they keep the layout's default visibility
     * when their text is empty. For example, with only the positive text "OK", the bottom area
     * stays visible, the positive button is shown and wired, and the negative button is left as
     * the layout defines it.
     */
    private void apply(DialogParams dialogParams) {
        if (TextUtils.isEmpty(dialogParams.mTitle)) {
            findViewById(R.id.title_area).setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(dialogParams.mNegativeButtonText) && TextUtils.isEmpty(dialogParams.mPositiveButtonText)) {
            findViewById(R.id.bottom_area).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(dialogParams.mTitle)) {
            findViewById(R.id.title_area).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title)).setText(dialogParams.mTitle);
        }

        if (!TextUtils.isEmpty(dialogParams.mMessage)) {
            findViewById(R.id.message_area).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.message)).setText(dialogParams.mMessage);
        }

        if (!TextUtils.isEmpty(dialogParams.mNegativeButtonText)) {
            findViewById(R.id.negative_btn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.negative_btn)).setText(dialogParams.mNegativeButtonText);
            findViewById(R.id.negative_btn).setOnClickListener(mButtonClickListener);
        }

        if (!TextUtils.isEmpty(dialogParams.mPositiveButtonText)) {
            findViewById(R.id.positive_btn).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.positive_btn)).setText(dialogParams.mPositiveButtonText);
            findViewById(R.id.positive_btn).setOnClickListener(mButtonClickListener);
        }
        // Listeners are stored even when their button text is empty, but such a button never gets
        // mButtonClickListener, so the stored listener is never invoked.
        mPositiveOnClickListener = dialogParams.mPositiveButtonListener;
        mNegativeOnClickListener = dialogParams.mNegativeButtonListener;
    }

    public CustomAlertDialog setPositon(int position) {
        this.position = position;
        this.position = 1; //始终靠上，传入的值不生效
        return this;
    }

    @Override
    public void show() {
        // Does nothing while the owning Activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            super.show();
            // The alpha byte of this color is zero, so the window background is fully transparent
            // and only the layout's own drawing shows.
            ColorDrawable dw = new ColorDrawable(0x00ff00);
            getWindow().setBackgroundDrawable(dw);
            int width = BaseApplication.getInstance().getScreenWidth();
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // position starts at 1 and setPositon always leaves it at 1, so this branch is skipped
            // only when the public field is set to 0 directly.
            if (position != 0) {
                WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
                wl.x = 0;
                wl.y = 0;
                wl.width = width;
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                wl.gravity = Gravity.TOP;
                getWindow().setAttributes(wl);
            }
        }
    }

    /**
     * Mutable holder that the Builder fills and create() reads once. mCancelable defaults to
     * false.
     */
    static class DialogParams {
        public final Context mContext;
        public String mTitle;
        public String mMessage;
        public String mPositiveButtonText;
        public View.OnClickListener mPositiveButtonListener;
        public String mNegativeButtonText;
        public View.OnClickListener mNegativeButtonListener;
        public boolean mCancelable;
        public String imgUrl;

        DialogParams(Context context) {
            this.mContext = context;
        }
    }

    /**
     * Every setter writes into the same DialogParams and returns this for chaining. A later call
     * to a setter overwrites the earlier value.
     */
    public static class Builder {
        private DialogParams dialogParams;

        public Builder(Context context) {
            dialogParams = new DialogParams(context);
        }

        public Builder setTitle(String title) {
            dialogParams.mTitle = title;
            return this;
        }

        public Builder setAvatar(String imgUrl) {
            dialogParams.imgUrl = imgUrl;
            return this;
        }

        public Builder setMessage(String message) {
            dialogParams.mMessage = message;
            return this;
        }

        /**
         * Resolves the string resource at once through the context. An unknown id throws
         * Resources.NotFoundException.
         */
        public Builder setPositiveButton(int textId, View.OnClickListener listener) {
            dialogParams.mPositiveButtonListener = listener;
            dialogParams.mPositiveButtonText = dialogParams.mContext.getString(textId);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialogParams.mPositiveButtonText = text;
            dialogParams.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, View.OnClickListener listener) {
            dialogParams.mNegativeButtonText = dialogParams.mContext.getString(textId);
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialogParams.mNegativeButtonText = text;
            dialogParams.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialogParams.mCancelable = cancelable;
            return this;
        }

        /**
         * setCanceledOnTouchOutside(false) is applied regardless of mCancelable, so a tap outside
         * the dialog never dismisses it.
         */
        public CustomAlertDialog create() {
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(dialogParams.mContext);
            customAlertDialog.apply(dialogParams);
            customAlertDialog.setCancelable(dialogParams.mCancelable);
            customAlertDialog.setCanceledOnTouchOutside(false);
            return customAlertDialog;
        }
    }

}
