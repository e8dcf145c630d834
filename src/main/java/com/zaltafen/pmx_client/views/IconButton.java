/*
 * Inflates the row layout into itself and keeps references to its four child views, then fills the
 * text and the left icon from the XML attributes. The remaining methods read or change those
 * children at run time.
 */
package com.zaltafen.pmx_client.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltafen.pmx_client.R;

/**
 * A menu row: a top divider above a left icon, the text and a right icon (e.g. the checkmark).
 * Text and left icon come from the XML attributes android:text and app:leftIcon.
 */
public class IconButton extends LinearLayout {

    private View mTopDivider;
    private TextView mLeftIcon;
    private TextView mText;
    private TextView mRightIcon;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the inflated views to this layout, so the findViewById calls
        // below can find them; they must come after inflation.
        LayoutInflater.from(context).inflate(R.layout.icon_button, this, true);
        mTopDivider = findViewById(R.id.icon_button_top_divider);
        mLeftIcon = (TextView) findViewById(R.id.icon_button_left_icon);
        mText = (TextView) findViewById(R.id.icon_button_text);
        mRightIcon = (TextView) findViewById(R.id.icon_button_right_icon);
        // Runs after the lookups, because it writes into mText and mLeftIcon.
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconButton);
        // A missing attribute gives null, which leaves the view with no text.
        mText.setText(attributes.getString(R.styleable.IconButton_android_text));
        mLeftIcon.setText(attributes.getString(R.styleable.IconButton_leftIcon));
        // Returns the TypedArray to the system pool; it must not be read after this.
        attributes.recycle();
    }

    public CharSequence getText() {
        return mText.getText();
    }

    public CharSequence getRightIcon() {
        return mRightIcon.getText();
    }

    public void setRightIcon(String icon) {
        mRightIcon.setText(icon);
    }

    public void rotateLeftIcon(float degrees, int durationMs) {
        // Animates to an absolute angle, not by an offset, so calling it with 180 twice leaves the
        // icon at 180.
        mLeftIcon.animate().rotation(degrees).setDuration(durationMs);
    }

    public void setLeftIconRotation(float degrees) {
        // Applies at once without animation, for example to restore a state.
        mLeftIcon.setRotation(degrees);
    }

    public void showTopDivider() {
        mTopDivider.setVisibility(VISIBLE);
    }

    public void hideTopDivider() {
        // GONE also removes the divider's height from the layout, unlike INVISIBLE.
        mTopDivider.setVisibility(GONE);
    }
}
