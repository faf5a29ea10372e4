package com.cydanex.meitu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that draws its image clipped to a shape chosen by type:
 * 0 (the default) a circle, used for avatars; 3 a rectangle with only the top two corners
 * rounded; any other value, such as 1, a rectangle with all four corners rounded. The corner
 * radius is in pixels and starts at 5dp; 0 gives square corners.
 */
public class MyCornerImageView extends AppCompatImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;
    public static final int TYPE_TOP_ROUND = 3;

    private int type = TYPE_CIRCLE;
    private int roundRadius;
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public MyCornerImageView(Context context) {
        this(context, null);
    }

    public MyCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        roundRadius = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void setRoundRadius(int roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        clipPath.reset();
        rect.set(0, 0, width, height);
        if (type == TYPE_CIRCLE) {
            clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        } else if (type == TYPE_TOP_ROUND) {
            float r = roundRadius;
            clipPath.addRoundRect(rect, new float[]{r, r, r, r, 0, 0, 0, 0}, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
