/*
 * A two-button dialog configured through setters for icon, title, content, button labels and
 * whether the header or left button is hidden. onCreate applies all of these once, when the layout
 * is inflated, so setters called after the first show do not change the views. A click on either
 * button reports to the ButtonListener, saying which side was pressed, and then dismisses.
 * Cancelling reports onCancel instead.
 */
package com.altetec.dialer.callsplash.colorphone.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altetec.dialer.callsplash.colorphone.R;

public class GenericDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    /**
     * onBtnClicked receives true for the left button and false for the right. onCancel runs only
     * when the dialog is cancelled, never after a button dismissed it.
     */
    public interface ButtonListener {
        void onBtnClicked(boolean isLeftBtn);

        void onCancel();
    }

    private String title;
    private String content;
    private String leftBtnText;
    private String rightBtnText;

    /**
     * -1 means no icon, and iv_icon then keeps the visibility set in the layout.
     */
    private int iconResId = -1;
    private boolean headerHidden = false;
    private boolean leftBtnHidden = false;
    private ButtonListener listener;

    Context context;

    public GenericDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        // getWindow is available once the super constructor has run, so the window background and
        // animations are set here before any show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
    }

    public void setIcon(int resId) {
        iconResId = resId;
    }

    /**
     * An overload of Dialog.setTitle(CharSequence), not an override. It only stores the text for
     * tv_title in the custom layout.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void hideHeader() {
        this.headerHidden = true;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLeftBtnText(String text) {
        this.leftBtnText = text;
    }
    
    public void hideLeftBtn() {
        this.leftBtnHidden = true;
    }

    public void setRightBtnText(String text) {
        this.rightBtnText = text;
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                if (listener != null) {
                    listener.onBtnClicked(true);
                }
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                dismiss();
                break;
            case R.id.btn_right:
                if (listener != null) {
                    listener.onBtnClicked(false);
                }
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_generic_dialog);
        // The icon view is made visible only when setIcon supplied a resource.
        if (iconResId != -1) {
            findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.iv_icon)).setImageResource(iconResId);
        }
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        if (headerHidden){
            findViewById(R.id.layout_header).setVisibility(View.GONE);
        }

        if (leftBtnHidden){
            findViewById(R.id.btn_left).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.tv_content)).setText(content);

        // A button keeps its layout label unless a non-empty text was set. Title and content are
        // written unconditionally, so a null value shows as empty text.
        if (!TextUtils.isEmpty(leftBtnText)) {
            ((Button) findViewById(R.id.btn_left)).setText(leftBtnText);
        }

        if (!TextUtils.isEmpty(rightBtnText)) {
            ((Button) findViewById(R.id.btn_right)).setText(rightBtnText);
        }

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        // The dialog listens to its own cancel so it can forward it as ButtonListener.onCancel.
        this.setOnCancelListener(this);
    }
}
