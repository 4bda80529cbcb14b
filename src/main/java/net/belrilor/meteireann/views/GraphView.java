/*
 * Draws a forecast chart onto a SurfaceView: a left label column, then one column per forecast
 * slot, each dayWidth pixels wide. Each slot has rows for time, warning icon, weather icon, a
 * temperature curve, a wind arrow with its speed, and a rainfall bar. Callers supply the parallel
 * per-slot lists through setData and the column width through setDayWidth, and both of these
 * invalidate the view. The four-argument constructor also registers a surface callback that draws
 * once the surface exists. The first draw that has data stores the canvas height and makes the
 * view its own touch listener, so onTouch can map taps back to rows and columns.
 */
package net.belrilor.meteireann.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;

import net.belrilor.meteireann.DayDetailActivity;
import net.belrilor.meteireann.R;
import net.belrilor.meteireann.TabbedWarningsActivity;
import net.belrilor.meteireann.utils.DataSingleton;

public class GraphView extends SurfaceView implements View.OnTouchListener {

    Canvas canvas;
    /**
     * Shared paint for the background, separators, rain bars, temperature curve and grid lines.
     * Each step sets its own colour before drawing, because the paint keeps whatever colour and
     * style the previous step left.
     */
    Paint pBlack = new Paint();
    /**
     * Pixel width of one column, the label column included. It stays zero until setDayWidth runs,
     * and onDraw and onTouch both divide or multiply by it.
     */
    float dayWidth;
    int[] values = new int[7];
    /**
     * The lists that follow are indexed in parallel by slot. onDraw reads index i from each of
     * them for every i below temperatures.size(), so each list needs at least that many entries.
     */
    ArrayList<String> times = new ArrayList<>();
    ArrayList<String> warnings = new ArrayList<>();
    ArrayList<String> icons = new ArrayList<>();
    ArrayList<Float> windDirections = new ArrayList<>();
    ArrayList<String> windSpeeds = new ArrayList<>();
    ArrayList<String> weatherDescriptions = new ArrayList<>();
    ArrayList<Integer> temperatures = new ArrayList<>();
    ArrayList<Double> rainfalls = new ArrayList<>();
    /**
     * Canvas height captured on the first draw with data. onTouch uses it to turn tap y positions
     * into row fractions.
     */
    float height = 0;
    boolean touchListenerSetUp = false;
    Context context;

    /**
     * Puts three entries in temperatures so onDraw does not return early. The other lists stay
     * empty, so setData must fill them before a draw runs.
     */
    public GraphView(Context context) {
        super(context);
        values[1] = 3;
        temperatures.add(3);
        temperatures.add(15);
        temperatures.add(70);
        this.context = context;
    }

    /**
     * This constructor and the next leave the context field null. setData sets it, and onTouch
     * needs it, so setData must run before any touch.
     */
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        values[1] = 4;
    }

    public GraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        values[1] = 5;
    }

    /**
     * Keeps the caller's array as values rather than the default one, and arranges a first draw
     * through the surface callback.
     */
    public GraphView(Context context, int[] newValues) {
        super(context);
        this.values = newValues;
        temperatures.add(3);
        temperatures.add(15);
        temperatures.add(70);
        this.context = context;
        // Draw once the surface has been created.
        SurfaceHolder holder = this.getHolder();
        GraphViewCallback callback = new GraphViewCallback();
        holder.addCallback(callback);
    }

    /**
     * Stores the caller's list references directly, so later changes to those lists show up on the
     * next draw. The context given here is the one onTouch casts to DayDetailActivity.
     */
    public void setData(ArrayList<String> newTimes, ArrayList<String> newWarnings, ArrayList<String> newIcons, ArrayList<Integer> newTemperatures, ArrayList<Double> newRainfalls, ArrayList<Float> newWindDirections, ArrayList<String> newWindSpeeds, ArrayList<String> newWeatherDescriptions, Context context) {
        this.context = context;
        this.times = newTimes;
        this.warnings = newWarnings;
        this.icons = newIcons;
        this.temperatures = newTemperatures;
        this.rainfalls = newRainfalls;
        this.windDirections = newWindDirections;
        this.windSpeeds = newWindSpeeds;
        this.weatherDescriptions = newWeatherDescriptions;
        this.invalidate();
    }

    /**
     * Converts dips to pixels for the current screen density, e.g. 60 dip at density 2.0 gives a
     * 120 px column.
     */
    public void setDayWidth(int dayWidthDips) {
        Resources r = getResources();
        this.dayWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dayWidthDips, r.getDisplayMetrics());
        this.invalidate();
    }

    @Override
    public void onDraw(Canvas newCanvas) {

        super.onDraw(newCanvas);

        // With no temperatures nothing is drawn at all, not even the background or the labels.
        if (temperatures.isEmpty()) {
            return;
        }

        // Runs only once, so the stored height comes from the first draw even if the view is later
        // resized.
        if (!touchListenerSetUp) {
            height = newCanvas.getHeight();
            this.setOnTouchListener(this);
            touchListenerSetUp = true;
        }

        float width = newCanvas.getWidth();
        float height = newCanvas.getHeight();

        float topPaddingOfArrows = dayWidth * 0.1f;
        // Every row position is a multiple of this hundredth of the height, e.g. an 800 px canvas
        // gives unit 8, so the Temp label sits at 320 px.
        float unit = height / 100;


        Paint textPaint = new Paint();
        textPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.metNavy, null));
        textPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        float textSize = unit * 2.7f;
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);

        pBlack.setColor(ContextCompat.getColor(getContext(), R.color.graphBackgroundGrey));
        pBlack.setAntiAlias(true);
        newCanvas.drawPaint(pBlack);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // One dip in pixels, used as the stroke width for separators and grid lines.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);


        float labelX = 0.5f * dayWidth;
        newCanvas.drawText("Time", labelX, unit * 4, textPaint);
        newCanvas.drawText("Warning", 0.5f * dayWidth, unit * 12, textPaint);
        newCanvas.drawText("Type", 0.5f * dayWidth, unit * 24, textPaint);
        newCanvas.drawText("Temp", 0.5f * dayWidth, unit * 40, textPaint);
        newCanvas.drawText("Wind", 0.5f * dayWidth, unit * 66, textPaint);
        newCanvas.drawText("Km/h", 0.5f * dayWidth, unit * 69, textPaint);
        newCanvas.drawText("Rainfall", 0.5f * dayWidth, unit * 85, textPaint);

        pBlack.setStrokeWidth(px);

        // The temperature curve occupies a band from 49 units up to 33 units: the lowest
        // temperature sits at 49 units and the highest 16 units above it.
        int lowBarHeight = 49;
        int highBarHeight = 16;
        float metisImageRenderingSizeMultiplier = 2.2f;
        // Multiplied by 150 again later, this gives back the full canvas width, so the grid lines
        // span the whole view.
        float timeBlockWidth = (width / 150.0f);
        float weatherIconSize = dayWidth - 2 * topPaddingOfArrows;
        float windArrowSize = weatherIconSize;


        // ****************Beginning of rainfall region
        // Scale for the rain bars
        Double maxRainfall = Collections.max(rainfalls);
        Double minRainfall = Collections.min(rainfalls);
        Double rainVerticalRange = maxRainfall - minRainfall;
        double rainTotalVerticalHeight = 18 * unit;
        // Pixels per millimetre, e.g. rain from 0 to 3 mm with unit 8 gives 144 px over 3 mm, so
        // 48 px/mm. The slot with the smallest amount gets a bar of zero height.
        double rainChartUnit = rainTotalVerticalHeight / rainVerticalRange;
        float rainBottomY = unit * 94;
        // Labels use bold, and from here on the per-slot values use the normal weight.
        textPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        // ******************End of rainfall region

        // **********************Beginning of temperature region
        // Draw each time column
        for (int i = 0; i < (temperatures.size()); i++) {
            // Draw vertical lines
            pBlack.setColor(Color.WHITE);

            // Line at the left edge of data column i, which separates it from the column before.
            newCanvas.drawLine(dayWidth * (1 + i), 0, dayWidth * (1 + i), height, pBlack);

            // Draw times
            newCanvas.drawText(String.valueOf(times.get(i)), dayWidth * (0.5f + 1 + i), unit * 4, textPaint);


            // This is 0.45 of dayWidth, since 2.2 * 0.25 = 0.55 is taken off.
            float iconWidthHeight = dayWidth - (metisImageRenderingSizeMultiplier * (dayWidth * 0.25f));
            textPaint.setTextSize(3 * unit);
            // Only the capitalised or all-lower-case colour names match. Any other value leaves
            // the warning cell empty. The icon is centred horizontally in the column and
            // vertically on 11 units.
            if (warnings.get(i).equals("Yellow") || warnings.get(i).equals("yellow")) {
                int warningLetter = R.drawable.warningyellow;
                drawWarningIcon(warningLetter, iconWidthHeight, ((0.5f + 1 + i) * dayWidth) - 0.5f * iconWidthHeight, ((11 * unit) - 0.5f * iconWidthHeight), newCanvas);
            } else if (warnings.get(i).equals("Orange") || warnings.get(i).equals("orange")) {
                int warningLetter = R.drawable.warningorange;
                drawWarningIcon(warningLetter, iconWidthHeight, ((0.5f + 1 + i) * dayWidth) - 0.5f * iconWidthHeight, ((11 * unit) - 0.5f * iconWidthHeight), newCanvas);
            } else if (warnings.get(i).equals("Red") || warnings.get(i).equals("red")) {
                int warningLetter = R.drawable.warningred;
                drawWarningIcon(warningLetter, iconWidthHeight, ((0.5f + 1 + i) * dayWidth) - 0.5f * iconWidthHeight, ((11 * unit) - 0.5f * iconWidthHeight), newCanvas);
            }
            // Puts back the shared text size after it was changed for the warning row.
            textPaint.setTextSize(textSize);

            float iconPadding = 0.1f * dayWidth;
            // The codes "00n" and empty get no icon. A code with no matching resource throws, and
            // the catch below skips it.
            if (!icons.get(i).equals("00n") && !icons.get(i).equals("")) {
                try {
                    Drawable d = getDrawable(icons.get(i));
                    // Square of side dayWidth minus both paddings, inset by iconPadding from each
                    // column edge and centred vertically on 23.5 units.
                    d.setBounds((int) (dayWidth * (1 + i) + iconPadding), //x
                            (int) ((23.5f * unit) - (dayWidth - 2 * iconPadding) / 2.0f), //y
                            (int) ((i + 2) * dayWidth - iconPadding), //x+w
                            (int) ((23.5f * unit) + (dayWidth - 2 * iconPadding) / 2.0f));
                    d.draw(newCanvas);
                } catch (Resources.NotFoundException rnfe) {
                    //On occasion the icon may not exist for the reported weather code.
                    //Simply skip drawing for this segment in such cases.
                }
            }
            // Draw temperature numbers
            newCanvas.drawText(String.valueOf(temperatures.get(i)) + "\u00B0C", dayWidth * (0.5f + 1 + i), unit * 55.5f, textPaint);

            // Wind arrows
            Bitmap windArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.wind_arrow);
            // Scale chosen so the bitmap width becomes windArrowSize, which is 0.8 of dayWidth.
            float scale = windArrowSize / windArrow.getWidth(); // figure out the proper scale that will make the icon fit in the target bounds
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); // start off with scaling the bitmap
            // The pivot is half the scaled size because scaling happens first, so the arrow turns
            // about the point windArrowSize/2 along each axis before it is moved.
            matrix.postRotate(windDirections.get(i), windArrowSize * 0.5f, windArrowSize * 0.5f); // rotate to the wind direction
            float windArrowMultiplier = dayWidth;
            float windArrowTop = 67;
            // Puts the arrow's left edge at iconPadding inside the column and centres it
            // vertically on 67 units.
            matrix.postTranslate((windArrowMultiplier * (1 + i) + iconPadding), // move it into this column
                    (windArrowTop * unit - windArrowSize * 0.5f));
            newCanvas.drawBitmap(windArrow, matrix, null);

            float windTextSpaceBelowArrow = 0.4f;
            // The speed text baseline sits 0.4 of a text height below the arrow's vertical centre
            // line.
            newCanvas.drawText(windSpeeds.get(i), dayWidth * (0.5f + 1 + i), (windArrowTop * unit + windTextSpaceBelowArrow * textPaint.getTextSize()), textPaint);
            getWindDrawable().draw(newCanvas);

            // Draw rainfall bars and numbers
            pBlack.setColor(Color.parseColor("#5eaff9"));
            // Top of the bar, measured up from 94 units, e.g. 1.5 mm with the scale above gives
            // 752 - 1.5 * 48 = 680 px.
            double rainHeight = (rainBottomY - (rainfalls.get(i) - minRainfall) * rainChartUnit);
            newCanvas.drawRect(dayWidth * (1 + i), (float) rainHeight, dayWidth * (2 + i), rainBottomY, pBlack);
            // The amount is printed near the bottom, at 98 units, below the rainfall grid line.
            newCanvas.drawText(String.valueOf(rainfalls.get(i)) + "mm", dayWidth * (0.5f + 1 + i), unit * 98, textPaint);
        }
        // **********************End of temperature region


        //Draw temperature bar line which joins them

        pBlack.setColor(Color.RED);
        int lowestTemp = Collections.min(temperatures);
        int highestTemp = Collections.max(temperatures);
        // A flat temperature gets a range of two degrees around it.
        if (highestTemp == lowestTemp) {
            lowestTemp--;
            highestTemp++;
        }
        int tempRange = (highestTemp - lowestTemp);
        float tempBarHeight = (highBarHeight * unit);
        // Pixels per degree, e.g. 16 units of 8 px over a 10 degree range gives 12.8 px, so 10
        // degrees above the minimum plots at 392 - 128 = 264 px.
        float tempBarIntermediateMultiplier = (tempBarHeight / tempRange);


        float lowBarHeightCoordinate = (lowBarHeight * unit);


        // Create a Path that we can draw the temp lines on
        Path path = new Path();

        // The curve starts at the centre of the first data column, offset 2 px to the right.
        path.moveTo(2 + dayWidth * 1.5f, (lowBarHeightCoordinate) - ((temperatures.get(0) - lowestTemp) * tempBarIntermediateMultiplier));

        // Draw temperature circles
        float circleRadius = 0.3f * unit;
        // Each pass joins slot i to slot i + 1, so the loop runs one time fewer than there are
        // temperatures.
        for (int i = 0; i < temperatures.size() - 1; i++) {
            // Control point of the curve between this temperature and the next.
            float controlPoint = dayWidth * (1.5f + i) + 2.0f;

            // The control point lies on the segment's start point, so each segment is drawn as a
            // straight line to the next slot's point, 2 px short of its column centre.
            path.quadTo(controlPoint, lowBarHeightCoordinate - ((temperatures.get(i) - lowestTemp) * tempBarIntermediateMultiplier), dayWidth * (2.5f + i) - 2.0f, lowBarHeightCoordinate - ((temperatures.get(i + 1) - lowestTemp) * tempBarIntermediateMultiplier));

            // Draw the temperature interval circles
            newCanvas.drawCircle((dayWidth * (1.5f + i) + 2.0f), (lowBarHeightCoordinate) - ((temperatures.get(i) - lowestTemp) * tempBarIntermediateMultiplier), circleRadius, pBlack);
        }
        // The loop stops one early, so the last temperature gets its circle here.
        int last = temperatures.size() - 1;
        newCanvas.drawCircle((dayWidth * (1.5f + last) + 2.0f), (lowBarHeightCoordinate) - ((temperatures.get(last) - lowestTemp) * tempBarIntermediateMultiplier), circleRadius, pBlack);

        // The path is only stroked. The style goes back to FILL straight after, because the shared
        // paint must still fill the rain bars on the next draw.
        pBlack.setStyle(Paint.Style.STROKE);
        newCanvas.drawPath(path, pBlack);

        pBlack.setStyle(Paint.Style.FILL);
        pBlack.setColor(ResourcesCompat.getColor(getResources(), R.color.metNavy, null));
        // Horizontal rules between the rows at 6, 16, 31, 51, 58, 76 and 94 units. The last rule
        // is pulled up 1 px so it lands inside the canvas.
        newCanvas.drawLine(0, unit * 6, timeBlockWidth * 150, unit * 6, pBlack);
        newCanvas.drawLine(0, unit * 16, timeBlockWidth * 150, unit * 16, pBlack);
        newCanvas.drawLine(0, unit * 31, timeBlockWidth * 150, unit * 31, pBlack);
        newCanvas.drawLine(0, unit * 51, timeBlockWidth * 150, unit * 51, pBlack);
        newCanvas.drawLine(0, unit * 58, timeBlockWidth * 150, unit * 58, pBlack);
        newCanvas.drawLine(0, unit * 76, timeBlockWidth * 150, unit * 76, pBlack);
        newCanvas.drawLine(0, unit * 94, timeBlockWidth * 150, unit * 94, pBlack);
        newCanvas.drawLine(0, unit * 100 - 1, timeBlockWidth * 150, unit * 100 - 1, pBlack);
    }

    /**
     * Looks up a drawable named "y" plus the weather code and logs each code it is asked for. A
     * NotFoundException reaches the caller in onDraw, which catches it.
     */
    private Drawable getDrawable(String appendix) throws Resources.NotFoundException {
        Log.i("Draw", appendix);
        return getResources().getDrawable(DataSingleton.getResId("y" + appendix, R.drawable.class), null);
    }

    /**
     * Fetches the wind arrow as a Drawable. onDraw draws it once per column, after the rotated
     * bitmap.
     */
    private Drawable getWindDrawable() {
        return getResources().getDrawable(R.drawable.wind_arrow, null);
    }

    /**
     * Returns false so the event is not consumed. Both actions happen on every touch event that
     * lands in the right area, not only on a tap release.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Maps x to a data index, e.g. x = 250 with 100 px columns gives 1. The label column gives
        // -1, which the x >= dayWidth check below excludes, and a tap right of the last column
        // gives an index past the end, which the size check excludes.
        int i = (int) (event.getX() / dayWidth) - 1;

        // The top 13% of the height, in any column including the label column, opens the warnings
        // screen.
        if (event.getY() <= height * 0.13f) {
            Intent tabWarningsIntent = new Intent(context, TabbedWarningsActivity.class);
            this.context.startActivity(tabWarningsIntent);

        } else if (event.getX() >= dayWidth && i < weatherDescriptions.size() && event.getY() >= height * 0.16f && event.getY() <= height * 0.31f) {
            ((DayDetailActivity) context).setBottomText(weatherDescriptions.get(i));
        }

        return false;
    }

    /**
     * Draws a filled triangle centred on column dayFromTodayInt, with its apex at top - size and
     * its base at top + size, outlined in 4 px grey, with a "!" inside. It leaves pBlack in the
     * given colour and textPaint black with the default typeface.
     */
    private void drawWarningTriangle(Canvas canvas, float top, float size, float unit, int dayFromTodayInt, int colour, int warningTextColour, Paint textPaint) {

        Paint stroke = new Paint();
        stroke.setColor(Color.GRAY);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(4.0f);

        pBlack.setColor(ContextCompat.getColor(context, colour));

        Path mPath = new Path();
        mPath.setFillType(Path.FillType.EVEN_ODD);

        mPath.moveTo(dayWidth * (1.5f + dayFromTodayInt), top - size);
        mPath.lineTo(dayWidth * (1.5f + dayFromTodayInt) - size, (top) + size);
        mPath.lineTo((dayWidth * (1.5f + dayFromTodayInt)) + size, (top) + size);
        mPath.close();
        canvas.drawPath(mPath, pBlack);
        canvas.drawPath(mPath, stroke);
        textPaint.setColor(warningTextColour);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        canvas.drawText("!", dayWidth * (1.5f + dayFromTodayInt), top + unit * 1.7f, textPaint);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(Color.BLACK);
    }

    /**
     * Scales the bitmap so its width equals size, keeping the aspect ratio, then places its
     * top-left corner at left, top.
     */
    private void drawWarningIcon(int resource, float size, float left, float top, Canvas canvas) {
        Bitmap thisImage = BitmapFactory.decodeResource(context.getResources(), resource);
        float scale = size / thisImage.getWidth(); // figure out the proper scale that will make the icon fit in the target bounds
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // start off with scaling the bitmap
        matrix.postTranslate(left, top); // move it to the given top left corner
        canvas.drawBitmap(thisImage, matrix, null);
    }

    /**
     * Only surfaceCreated draws. The other two callbacks do nothing, so a surface change does not
     * trigger a redraw from here.
     */
    private class GraphViewCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            // Locking with a null rectangle locks the whole surface. The unlock below posts the
            // frame and releases the lock, so the two calls must stay paired.
            Canvas c = holder.lockCanvas(null);
            draw(c);
            holder.unlockCanvasAndPost(c);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }
}
