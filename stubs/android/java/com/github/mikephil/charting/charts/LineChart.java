// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.LineChart).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws its LineData: each line through its entries, a circle and a value label at each point,
 * and the x values as labels under the chart. The x values are spread over the width times the
 * minimum x scale; a drag moves along them when touch is enabled. The values span the height
 * with a tenth of their range spare above and below.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private String description = "Description";
    private boolean touchEnabled = true;
    private float xScale = 1;
    private float scroll;
    private float lastTouchX;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /** The stand-in has no pinch zoom. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Only the x scale is used. */
    public void setScaleMinima(float scaleX, float scaleY) {
        xScale = Math.max(1, scaleX);
    }

    /** The stand-in cannot be zoomed by the user. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Only a horizontal drag is handled here, and only within the stretched width; the
        // library's chart also highlights a tapped value, flings and zooms on a double tap.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scroll += lastTouchX - event.getX();
            invalidate();
        }
        lastTouchX = event.getX();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        float xTextSize = xAxis.getTextSize() * dp;
        RectF area = new RectF(10 * dp, 15 * dp, getWidth() - 10 * dp,
                getHeight() - xAxis.getYOffset() * dp - xTextSize - 5 * dp);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(8 * dp);
        paint.setColor(Color.BLACK);
        canvas.drawText(description, getWidth() - 5 * dp, getHeight() - 5 * dp, paint);
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(area, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.GRAY);
        // Six evenly spaced lines serve both value axes, and the x axis grid setting is never
        // read, while the library draws each axis's grid at its own label values and vertical
        // lines for the x axis.
        for (int i = 0; i < 6 && (axisLeft.isDrawGridLinesEnabled() || axisRight.isDrawGridLinesEnabled()); i++) {
            float y = area.top + area.height() * i / 5;
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(area.left, area.top, area.left, area.bottom, paint);
        }
        if (axisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(area.right, area.top, area.right, area.bottom, paint);
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(area.left, area.bottom, area.right, area.bottom, paint);
        }
        if (data == null) {
            return;
        }

        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                min = Math.min(min, set.getEntryForIndex(i).getVal());
                max = Math.max(max, set.getEntryForIndex(i).getVal());
            }
        }
        float spare = max > min ? (max - min) / 10 : 1;
        min -= spare;
        max += spare;
        List<String> xVals = data.getXVals();
        float step = area.width() * xScale / Math.max(1, xVals.size() - 1);
        scroll = Math.max(0, Math.min(scroll, area.width() * (xScale - 1)));
        float left = area.left - scroll;

        canvas.save();
        canvas.clipRect(area.left, 0, area.right, getHeight());
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(xTextSize);
            paint.setColor(xAxis.getTextColor());
            // Every x label is drawn even where labels overlap; the library skips labels at a
            // computed interval when they do not fit.
            for (int i = 0; i < xVals.size(); i++) {
                canvas.drawText(xVals.get(i), left + i * step, area.bottom + xAxis.getYOffset() * dp + xTextSize, paint);
            }
        }
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            float[] xs = new float[count];
            float[] ys = new float[count];
            Path line = new Path();
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = left + e.getXIndex() * step;
                ys[i] = area.bottom - (e.getVal() - min) / (max - min) * area.height();
                if (i == 0) {
                    line.moveTo(xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[count - 1], area.bottom);
                fill.lineTo(xs[0], area.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(line, paint);
            paint.setPathEffect(null);

            float radius = set.getCircleRadius() * dp;
            ValueFormatter formatter = set.getValueFormatter();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * dp);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], radius, paint);
                String label = formatter != null
                        ? formatter.getFormattedValue(e.getVal(), e, s, viewPortHandler) : String.valueOf(e.getVal());
                paint.setColor(set.getValueTextColor());
                canvas.drawText(label, xs[i], ys[i] - radius * 1.75f, paint);
            }
        }
        canvas.restore();
    }
}
