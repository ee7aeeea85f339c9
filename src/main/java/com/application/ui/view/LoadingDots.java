/*
 * Animates itself. Each draw paints the three dots with the active one opaque and the others
 * faint. While the view is visible, it then moves to the next dot and asks for another draw 300 ms
 * later. Once hidden the cycle stops, and it starts again with the next draw.
 */
package com.application.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.application.R;

/**
 * Three dots in a row that light up one after another while a request runs.
 */
public class LoadingDots extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int activeDot = 0;

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.login_loading_dot));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes the dots so three fit, three radii apart. A 90 by 40 view gives min(40, 10) / 4 =
        // 2.5.
        float radius = Math.min(getHeight(), getWidth() / 9f) / 4f;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < 3; i++) {
            paint.setAlpha(i == activeDot ? 255 : 90);
            canvas.drawCircle(centerX + (i - 1) * radius * 3, centerY, radius, paint);
        }
        if (getVisibility() == VISIBLE) {
            activeDot = (activeDot + 1) % 3;
            postInvalidateDelayed(300);
        }
    }
}
