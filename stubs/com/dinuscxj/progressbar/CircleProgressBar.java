// Stand-in for the CircleProgressBar library (not served): a ring that fills clockwise from the
// top with progress out of max, in a gradient from the start to the end colour, over a
// background ring (drawn only outside the progress when asked).
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private boolean drawBackgroundOutsideProgress;
    private int backgroundColor = 0xFFE0E0E0;
    private int startColor = 0xFF42A5F5;
    private int endColor = 0xFF1565C0;

    /**
     * Custom XML attributes in attrs are not read here, so colours, stroke and flags come only
     * from the setters and defaults, while the library's view reads them from its styleable
     * attributes.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setDrawBackgroundOutsideProgress(boolean outside) {
        drawBackgroundOutsideProgress = outside;
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setProgressStartColor(int color) {
        startColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        endColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStrokeWidth(stroke);
        float sweep = 360f * Math.max(0, Math.min(progress, max)) / max;
        paint.setShader(null);
        paint.setColor(backgroundColor);
        if (drawBackgroundOutsideProgress) {
            canvas.drawArc(oval, -90 + sweep, 360 - sweep, false, paint);
        } else {
            canvas.drawArc(oval, 0, 360, false, paint);
        }
        paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), startColor, endColor));
        canvas.save();
        canvas.rotate(-90, oval.centerX(), oval.centerY());
        canvas.drawArc(oval, 0, sweep, false, paint);
        canvas.restore();
    }
}
