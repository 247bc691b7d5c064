/*
 * Panel with a "TOOLS:" heading that holds the app grid between two dashed divider lines, plus an
 * add button that shows AppPickerDialog in the parent view group. Its size and place come from
 * Config screen metrics: 70% of the screen width wide, as tall as the screen is wide, centered
 * horizontally with a top margin from getTopMargin. The picker is created on the first tap and
 * refreshed on later taps.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.appselector.AppPickerDialog;

public final class ToolsPanel extends FrameLayout implements Callbacks.Tickable
{
    /**
     * Static and shared by all panels; it is set true each time the picker is shown, and nothing
     * here resets it.
     */
    public static Boolean expanded = false;
    private AppPickerDialog appSelector;
    private ViewGroup parent;
    
    DividerView topLine;
    DividerView bottomLine;

    private AppGridView appGrid;

    public ToolsPanel (Context context, ViewGroup parent)
    {
        super(context);

        // Main;
    	this.parent = parent;
    	int gridWidth = getGridWidth();
    	int panelHeight = Config.screenWidth;
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(gridWidth, panelHeight,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = getTopMargin();
        setLayoutParams(params);
        
        // Label
        TextView label = new TextView(context);
        label.setTypeface(WidgetContainer.font);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, MeteorUtils.scaleHeight(40));
        label.setText("TOOLS:");
        // The label's layout spans the whole panel; top-left gravity keeps the text in the corner.
        params = new FrameLayout.LayoutParams(
            gridWidth, panelHeight, 
            Gravity.LEFT | Gravity.TOP);
        addView(label, params); 
        // Room reserved for the heading, 1.5× the text size (60 when the text is 40 px). It also
        // sets the top line's offset, the add button's size and the grid's height.
        final int headingHeight = (int)(label.getTextSize() * 1.5f);
        
        // Lines
        topLine = new DividerView(context);
        params = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, 
            MeteorUtils.scaleHeight(6), 
            Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = headingHeight;
        addView(topLine, params);

        bottomLine = new DividerView(context);
        params = new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, 
            MeteorUtils.scaleHeight(6), 
            Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        // Keeps the bottom line a scaled 3 above the panel's bottom edge.
        params.bottomMargin = MeteorUtils.scaleHeight(3);
        addView(bottomLine, params);

        // Content
        appGrid = new AppGridView(context, getGridWidth(), panelHeight - headingHeight);
        // The grid anchors itself to the bottom, so it fills the space below the heading.
        addView(appGrid);
        
        View add = new View(context);
        add.setBackgroundResource(R.drawable.add);
        params = new FrameLayout.LayoutParams(headingHeight, headingHeight, Gravity.RIGHT | Gravity.TOP);
        addView(add, params);
        add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick (View view)
            {
                // Created once and added to the parent, not to this panel, so it is not limited to
                // the panel's bounds; later taps only refresh its list.
                if (appSelector == null) {
                    appSelector = new AppPickerDialog(getContext());
                    ToolsPanel.this.parent.addView(appSelector);
                } else {
                	appSelector.refresh();
                }

                appSelector.setVisibility(View.VISIBLE);
                expanded = true;
            }
        });
    }

    public static int getTopMargin(){
    	// Centers a screen-width square, with a scaled 100 removed, in the screen height; on
    	// 1080×1920 with a scale of 1 this gives (1920-1080-100)/2 = 370.
    	return (Config.screenHeight - Config.screenWidth - MeteorUtils.scaleHeight(100)) / 2;
    }
    
    public static int getPanelHeight(){
    	return (Config.screenWidth);
    }
    
    public static int getGridWidth(){
    	return (int)(Config.screenWidth * 0.7);
    }

    /**
     * A horizontal dashed line drawn across the view's width at half its height.
     */
    final class DividerView extends View
    {
        private Paint linePaint = new Paint();

        public DividerView(Context context){
            super(context);
            linePaint.setStrokeWidth(MeteorUtils.scaleHeight(2));
            linePaint.setColor(Color.WHITE);
            linePaint.setAlpha(160);
        }

        @Override
        protected final void onDraw(Canvas canvas){
            int width = MeteorUtils.scaleHeight(3);
            int height = getHeight() / 2;
            // Dashes are a scaled 3 long with a scaled 5 gap; at a scale of 1 they start at x = 0,
            // 8, 16 and so on.
            for (int i = 0; i <= getWidth(); i += width + MeteorUtils.scaleHeight(5)) {
                canvas.drawLine(i, height, i + width, height, linePaint);
            }
        }
    }
    
    @Override
    public final void tick ()
    {
        topLine.invalidate();
    }
}
