/*
 * Custom view that draws a red filled circle of radius 25 pixels centred at (25, 25), filling a 50
 * by 50 pixel square from the top left corner. Each of the four constructors passes its arguments
 * through to View and then calls initView.
 */
package fr.fendenix.metreo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IconLineView extends View {

    public IconLineView(Context context) {
        super(context);
        initView();
    }

    public IconLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IconLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public IconLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.RED);
        // Coordinates are raw pixels, not density-scaled, and a new Paint is made on each draw.
        canvas.drawCircle(25, 25, 25,p);
    }
}
