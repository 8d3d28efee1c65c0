/*
 * Draws a day-progress dial: a dashed 140° arc across the view, a translucent wedge swept as far
 * as the current time has reached, a ground line, a dot beyond each end of the arc, and the sun
 * image at the current point on the arc. The begin, end and now times come from XML attributes in
 * the constructor and can be changed through the setters. Each setter calls invalidate, so onDraw
 * recomputes every shape from these three values and the view size.
 */
package com.cyrinix.weather.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cyrinix.weather.R;

public class SunView extends View {
    /**
     * Only the differences between these times are used, so any unit works as long as all three
     * share it.
     */
    private int beginTime, endTime, nowTime ;
    private Drawable sunImage;

    public SunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Absent attributes default to 0 or null.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SunView, 0, 0);
        try {
            beginTime = a.getInteger(R.styleable.SunView_beginTime, 0);
            endTime = a.getInteger(R.styleable.SunView_endTime, 0);
            nowTime = a.getInteger(R.styleable.SunView_nowTime, 0);
            sunImage = a.getDrawable(R.styleable.SunView_sunImage);
        } finally {
            // Recycling in finally releases the TypedArray even when reading an attribute throws.
            a.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        float mRoundPathRadius = width / 3.0f;
        float cx = width / 2.0f;
        float cy = height - 20.0f;

        // dashed paint for the sun's arc
        Paint paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2f);
        DashPathEffect dash = new DashPathEffect(new float[] {2, 2}, 0);
        paint.setPathEffect(dash);
        paint.setStyle(Paint.Style.STROKE);

        // Create default obj
        Paint paint_line = new Paint();
        paint_line.setColor(0xFFFFFFFF);
        paint_line.setStrokeWidth(2);
        paint_line.setStyle(Paint.Style.STROKE);

        Paint paint_fill = new Paint();
        paint_fill.setColor(0x30ffffff);
        paint_fill.setStrokeWidth(2);
        paint_fill.setStyle(Paint.Style.FILL);

        Paint paint_sun = new Paint();
        paint_sun.setColor(0xffffec86);
        paint_sun.setStyle(Paint.Style.FILL);

        // Create draw area
        RectF rec = new RectF();

        // The circle's bounding box is moved down by r·sin 20°, so the points at 200° and 340°
        // land on the ground line y = cy. Example: width 300 gives r = 100 and a shift of (int)
        // 34.2 = 34.
        rec.set(cx - mRoundPathRadius, cy - mRoundPathRadius + (int)(Math.sin(Math.PI * 20 /180) * mRoundPathRadius), cx + mRoundPathRadius, cy + mRoundPathRadius +  (int)(Math.sin(Math.PI * 20 /180) * mRoundPathRadius));

        Path mSunPath = new Path();
        int mArcSpacingAngle = 140;

        // Progress is held between the begin and end times, and a zero span gives 0° instead of
        // dividing by zero. The math is integer: begin 600, end 1800 and now 1200 give
        // 600·140/1200 = 70°, the top of the arc.
        int nTotal = endTime - beginTime ;
        int nNow = nowTime - beginTime ;
        if ( nNow > nTotal )
            nNow = nTotal;
        if ( nNow < 0 )
            nNow = 0;

        int mRotationDegree =0;
        if ( nTotal != 0 )
            mRotationDegree = (nNow * mArcSpacingAngle) / nTotal;

        // forceMoveTo starts a new contour at the 200° end. The following lineTo drops straight to
        // the ground, and the fill paint closes the path back to the start, so the translucent
        // wedge covers only the part of the day already passed.
        mSunPath.arcTo(rec, 200, mRotationDegree, true);
        // Begin next line at the bottom of the screen.
        mSunPath.lineTo(cx + (float)(mRoundPathRadius * (Math.cos(Math.PI * (200 + mRotationDegree) / 180))), cy);
        // sun rise and west down fill
        canvas.drawPath(mSunPath,paint_fill);

        // sun rise and west down line
        canvas.drawArc(rec, 200, mArcSpacingAngle, false, paint);

        // sun ground line
        canvas.drawLine(50, cy, width - 50, cy, paint_line);

        // draw sun rise and west down
        canvas.drawCircle(cx + (float)(mRoundPathRadius * (Math.cos(Math.PI * 200 / 180))) - 10, cy , 10, paint_sun);
        // The two dots sit 10 px outside the arc ends, one on each side and mirrored about cx.
        canvas.drawCircle(cx + (float)(mRoundPathRadius * (Math.cos(Math.PI * 340 / 180))) + 10, cy , 10, paint_sun);

        if ( sunImage!=null ) {
            int xPos = (int) cx + (int)(mRoundPathRadius * (Math.cos(Math.PI * (200 + mRotationDegree) / 180)));
            // The sun uses the same shifted centre as the arc: y = cy + r·sin 20° + r·sin(200° +
            // rotation). A rotation of 70° puts it at 270°, the top of the arc.
            int yPos = (int) cy + (int)(mRoundPathRadius * (Math.sin(Math.PI * 20 /180))) + (int)(mRoundPathRadius * (Math.sin(Math.PI * (200 + mRotationDegree) / 180)));

            // The sun image is drawn as a 70 px square centred on the computed point.
            sunImage.setBounds(xPos - 35, yPos - 35, xPos + 35, yPos + 35);
            sunImage.draw(canvas);
        }
    }

    /**
     * Each setter calls invalidate, which schedules onDraw with the new value.
     */
    public void setBeginTime(int time) {
        this.beginTime = time;
        invalidate();
    }

    public void setEndTime(int time) {
        this.endTime = time;
        invalidate();
    }

    public void setNowTime(int time) {
        this.nowTime = time;
        invalidate();
    }
}
