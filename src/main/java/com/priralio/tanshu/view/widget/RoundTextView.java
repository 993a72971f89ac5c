/*
 * A text view that paints its own rounded, optionally bordered background from custom rtv_ XML
 * attributes. The three-argument constructor reads the attributes, builds a GradientDrawable and
 * installs it as the background. setBackColor later recolours that same drawable.
 */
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
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RoundTextView, defStyleAttr,
                0);
        // When attributes are absent the defaults are no border, a black border colour, a white
        // fill and zero radius.
        int stroke = arr.getDimensionPixelSize(R.styleable.RoundTextView_rtv_borderWidth, 0);
        int strokeColor = arr.getColor(R.styleable.RoundTextView_rtv_borderColor, Color.BLACK);
        float radius = arr.getDimension(R.styleable.RoundTextView_rtv_radius, 0);
        float topLeftRadius = arr.getDimension(R.styleable.RoundTextView_rtv_topLeftRadius, 0);
        float topRightRadius = arr.getDimension(R.styleable.RoundTextView_rtv_topRightRadius, 0);
        float bottomLeftRadius = arr.getDimension(R.styleable.RoundTextView_rtv_bottomLeftRadius, 0);
        float bottomRightRadius = arr.getDimension(R.styleable.RoundTextView_rtv_bottomRightRadius, 0);
        int backColor = arr.getColor(R.styleable.RoundTextView_rtv_backColor, Color.WHITE);
        // Recycled once every value has been read and before the drawable is built.
        arr.recycle();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backColor);

        if (stroke > 0) {
            drawable.setStroke(stroke, strokeColor);
        }
        // Any positive per-corner radius switches to per-corner mode, where unset corners stay
        // square and rtv_radius is ignored. For example, topLeft 8 with the others 0 rounds only
        // the top-left corner. The array holds x,y pairs clockwise from the top-left corner.
        if (topLeftRadius > 0 || topRightRadius > 0 || bottomLeftRadius > 0 || bottomRightRadius > 0) {
            drawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius,
                    topRightRadius, topRightRadius,
                    bottomRightRadius, bottomRightRadius,
                    bottomLeftRadius, bottomLeftRadius});
        } else {
            drawable.setCornerRadius(radius);
        }
        setBackground(drawable);
    }

    public void setBackColor(int color) {
        // Assumes the background is still the GradientDrawable set in the constructor; if it has
        // been replaced with another drawable type, this cast throws.
        GradientDrawable drawable = (GradientDrawable) getBackground();
        drawable.setColor(color);
    }
}
