package com.application.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that shows a touch ripple over (or under) its child. In layouts it wraps a view;
 * {@link #on(View)} wraps a view that is already laid out.
 */
public class MaterialRippleLayout extends FrameLayout {

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setRipple(Color.argb(51, 0, 0, 0), true, Color.TRANSPARENT);
    }

    /** Sets the ripple colour, drawn over the child when overlay is true, else under it. */
    public void setRipple(int rippleColor, boolean overlay, int backgroundColor) {
        RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(rippleColor), null, new ColorDrawable(Color.WHITE));
        if (overlay) {
            setForeground(ripple);
            setBackgroundColor(backgroundColor);
        } else {
            setForeground(null);
            setBackground(new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(backgroundColor), null));
        }
    }

    public static RippleBuilder on(View view) {
        return new RippleBuilder(view);
    }

    /** Wraps a laid-out view in a MaterialRippleLayout that takes its place in the parent. */
    public static class RippleBuilder {

        private final View child;
        private int rippleColor = Color.BLACK;
        private float rippleAlpha = 0.2f;
        private boolean rippleOverlay = true;
        private int rippleBackground = Color.TRANSPARENT;

        public RippleBuilder(View child) {
            this.child = child;
        }

        public RippleBuilder rippleColor(int color) {
            rippleColor = color;
            return this;
        }

        public RippleBuilder rippleAlpha(float alpha) {
            rippleAlpha = alpha;
            return this;
        }

        public RippleBuilder rippleOverlay(boolean overlay) {
            rippleOverlay = overlay;
            return this;
        }

        /** Touch feedback on hover follows the platform ripple; kept for the callers' chains. */
        public RippleBuilder rippleHover(boolean hover) {
            return this;
        }

        public RippleBuilder rippleBackground(int color) {
            rippleBackground = color;
            return this;
        }

        public MaterialRippleLayout create() {
            MaterialRippleLayout layout = new MaterialRippleLayout(child.getContext());
            int color = Color.argb(Math.round(255 * rippleAlpha), Color.red(rippleColor), Color.green(rippleColor), Color.blue(rippleColor));
            layout.setRipple(color, rippleOverlay, rippleBackground);
            ViewGroup parent = (ViewGroup) child.getParent();
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int index = 0;
            if (parent != null) {
                index = parent.indexOfChild(child);
                parent.removeView(child);
            }
            layout.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (parent != null) {
                parent.addView(layout, index, params);
            }
            return layout;
        }
    }
}
