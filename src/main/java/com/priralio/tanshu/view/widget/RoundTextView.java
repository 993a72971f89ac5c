package com.priralio.tanshu.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.priralio.tanshu.R;

public class RoundTextView extends AppCompatTextView {

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The indices 0 to 7 below must match the attribute order of the RoundTextView styleable.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyleAttr,
                0);
        int storke = arr.getDimensionPixelSize(2, 0);
        int storkeColor = arr.getColor(1, Color.BLACK);
        float radius = arr.getDimension(5, 0);
        float topLeftRadius = arr.getDimension(6, 0);
        float topRightRadius = arr.getDimension(7, 0);
        float bottomLeftRadius = arr.getDimension(3, 0);
        float bottomRightRadius = arr.getDimension(4, 0);
        int backColor = arr.getColor(0, Color.WHITE);
        arr.recycle();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backColor);

        if (storke > 0) {
            drawable.setStroke(storke, storkeColor);
        }
        // Any per-corner radius above zero overrides radius, and corners left unset stay square.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            // Radii are x/y pairs going clockwise from top-left, so bottom-right comes before
            // bottom-left.
            drawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius});
        } else {
            drawable.setCornerRadius(radius);
        }
        setBackground(drawable);
    }

    /**
     * Expects the background to still be the GradientDrawable set in the constructor. Any other
     * background type makes this cast fail.
     */
    public void setBackColor(int color) {
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(color);
    }
}
