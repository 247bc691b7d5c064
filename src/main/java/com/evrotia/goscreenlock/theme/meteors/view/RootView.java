/*
 * Root view of the lock-screen theme. setup builds a swipe pager over a clock page and a status
 * page with a page indicator, starts SwitcherService, loads the meteor bitmap, and registers this
 * view with UnlockManager if none is registered yet. The host drives it through onStart,
 * onMonitor, onPause, onResume and onDestroy, which copy bundle values into the static Config and
 * forward them to both pages. onDraw paints two meteor sprites over the background and calls
 * invalidate again while Config.animateHands is true, which gives a continuous animation loop.
 */
package com.evrotia.goscreenlock.theme.meteors.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.meteors.R;
import com.evrotia.goscreenlock.theme.meteors.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.meteors.switcher.handler.SwitcherService;
import com.evrotia.goscreenlock.theme.meteors.unlocker.UnlockManager;
import com.evrotia.goscreenlock.theme.meteors.util.ThemeInitializer;
import com.evrotia.goscreenlock.theme.meteors.util.ThemeManager;

import java.util.Random;

public class RootView extends FrameLayout
{
    private WidgetContainer clockView;
    private ScreenContainer statusView;

    private Bitmap meteorBitmap;
    private MeteorSprite[] meteors;

    public RootView (Context context)
    {
        super(context);
        setup(context);
    }

    public RootView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setup(context);
    }

    private void setup (Context context)
    {
        // Metrics must be refreshed before the sprites are built, because MeteorSprite.reset calls
        // Random.nextInt on screenWidth/2 and screenHeight/5, and nextInt throws unless both are
        // at least 1.
        Config.refreshMetrics(context);
        ThemeInitializer.initialize(context);
        
        clockView = new WidgetContainer(context);
        statusView = new ScreenContainer(context);

        // Indicator
        final MeteorPointLayout indicator = new MeteorPointLayout(context);
        // The indicator is added first, so the swiper, added after it, is drawn on top.
        addView(indicator);

        // Swipe
        final SwipeViewPager swiper = new SwipeViewPager(context, indicator);
        swiper.setViews(new View[] { clockView, statusView });
        addView(swiper);

        // Data
        Intent intent = new Intent();
        intent.setClass(getContext(), SwitcherService.class);
        context.startService(intent);

        // 流星bitmap
        meteorBitmap = MeteorUtils.loadBitmap(context, R.drawable.meteor);

        // 流星
        meteors = new MeteorSprite[] { new MeteorSprite(), new MeteorSprite() };

        // 开启onDraw 方法
        setWillNotDraw(false);
        // Only the first RootView registers; later instances do not replace it until
        // UnlockManager.release.
        if(UnlockManager.rootView == null){
        	UnlockManager.rootView = this;
        }
    }

    /**
     * The bundle and its "type" must be non-null. Known types update the matching Config counter
     * from "param". Every bundle, known type or not, is then passed on to both pages.
     */
    public void onMonitor (Bundle bundle)
    {
        String type = bundle.getString("type");
        if(type.equals("call")){
        	Config.missedCalls = bundle.getInt("param");
        }else if(type.equals("sms")){
        	Config.unreadMessages = bundle.getInt("param");
        }else if(type.equals("batterystate")){
        	Config.batteryState = bundle.getInt("param");
        }else if(type.equals("batterylevel")){
        	Config.batteryLevel = bundle.getInt("param");
        }
        clockView.setBundle(bundle);
        statusView.setBundle(bundle);
    }

    /**
     * A null bundle does nothing, not even setting the background. Otherwise Config is filled from
     * the bundle, metrics are refreshed, and both pages are told to show.
     */
    public void onStart (Bundle bundle)
    {
        if (bundle != null) {
            Config.showDate = bundle.getBoolean("isdisplaydate");
            Config.dateFormat =  bundle.getString("dateformat");
            Config.lockSound = bundle.getBoolean("islocksound");
            Config.unlockSound = bundle.getBoolean("isunlocksound");
            Config.vibrate = bundle.getBoolean("isquake");
            Config.time24 = bundle.getInt("istime24");
            Config.missedCalls = bundle.getInt("call");
            Config.unreadMessages = bundle.getInt("sms");
            bundle.getInt("lockbg");
            Config.fullScreen = bundle.getBoolean("isfullscreen");
            Config.batteryState = bundle.getInt("batterystate");
            Config.batteryLevel = bundle.getInt("batterylevel");

            Config.refreshMetrics(getContext());
            setBackgroundResource(R.drawable.bg);
            clockView.onShow();
            statusView.onShow();
        }
    }
    
    public void onStop ()
    {

    }

    /**
     * Clearing animateHands stops onDraw from requesting further frames, which ends the meteor
     * loop.
     */
    public void onPause ()
    {
        Config.animateHands = false;
        if (clockView != null) {
			clockView.onStart();
		}
        statusView.onStart();
    }

    /**
     * Setting animateHands makes the redraw loop continue only once something next triggers
     * onDraw; this method does not invalidate itself.
     */
    public void onResume ()
    {
        Config.animateHands = true;
        clockView.onHide();
        statusView.onHide();
    }

    /**
     * Releases the theme, stops both pages, stops the service started in setup, recycles the
     * meteor bitmap, then releases the provider and UnlockManager.
     */
    public void onDestroy ()
    {
        ThemeManager.getInstance().release();

        if (clockView != null) {
			clockView.onStart();
			clockView.onStop();
		}
        statusView.onStop();
        
        Intent intent = new Intent();
        intent.setClass(getContext(), SwitcherService.class);
        getContext().stopService(intent);
        
        MeteorUtils.recycleBitmap(meteorBitmap);
        
        ThemeSetProvider.release();
        UnlockManager.release();
    }
    
    @Override
    protected void onDraw (Canvas canvas)
    {
        super.onDraw(canvas);
        
    	for (MeteorSprite sprite : meteors) {
    		sprite.draw(canvas);
		}
    	
    	// Redraw loop: each frame requests the next one for as long as the flag stays true.
    	if (Config.animateHands) {
    		invalidate();
		}
    }
    
    /**
     * One meteor that travels from beyond the right edge near the top to beyond the left edge near
     * the bottom, then waits a random delay and repeats on a new random path.
     */
    final class MeteorSprite
    {
        private int startX;
        private int startY;
        private int deltaX;
        private int deltaY;
        private float scale = 1.0f;
        private float angle;
        private long startTime;       
        private float duration = 3000;

        private Interpolator interpolator;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();
        
        public MeteorSprite ()
        {
        	paint.setAntiAlias(true);
        	interpolator = new LinearInterpolator();
            reset();
        }
        
        private void reset(){
            // The start lies up to 5 s in the future, so progress is negative until then and the
            // sprite is not drawn.
            startTime = System.currentTimeMillis() + new Random().nextInt(5000);
            
            Random random = new Random();
            // nextInt(5) gives 0..4, so scale is 0.5 to 0.9 in steps of 0.1.
            scale = 0.5f + random.nextInt(5) / 10.0f;
            
            // On a 1080×1920 screen with offsetW=200 and offsetH=100, the start is (1280,100).
            // With an end y of 1820, the end is (-200,1820), giving deltaX=1480 and deltaY=-1720;
            // x shrinks and y grows as the sprite advances.
            int offsetW = random.nextInt(Config.screenWidth / 2);
            int offsetH = random.nextInt(Config.screenHeight / 5);
            startX = Config.screenWidth + offsetW;
            startY = offsetH;
            
            int endX = - offsetW;
            int endY = Config.screenHeight - random.nextInt(Config.screenHeight / 5);
            deltaX = startX - endX;
            deltaY = startY - endY;
            
            // Angle in degrees from the absolute deltas; with 1480 and 1720, atan2 gives about
            // 40.7°.
            angle = (float)(180 * Math.atan2(Math.abs(deltaX), Math.abs(deltaY)) / Math.PI);
            // Each flight lasts 2000 to 3499 ms.
            duration = 2000.0f + random.nextInt(1500);
        }

        public final void draw(Canvas canvas){
            float interpolation = 0f;

            // Elapsed time over duration: negative before startTime, and 1 or more once the flight
            // is over.
            final float progress = (System.currentTimeMillis() - startTime) / duration;
            if (progress < 1.0f) {
            	interpolation = interpolator.getInterpolation(progress);
            } else {
                startTime =
                    System.currentTimeMillis() + 500 +
                    new Random().nextInt(1000);
                
                // reset picks a new path and start time; interpolation 1 fails the check below, so
                // nothing is drawn this frame.
                reset();
                interpolation = 1.0f;
            }
            
            // Only strictly between 0 and 1 is the meteor on screen; this covers both the waiting
            // period and the frame where the flight ends.
            if(interpolation > 0 && interpolation < 1){
                float x = startX - interpolation * deltaX;
                float y = startY - interpolation * deltaY;
                
                // Scales first, then moves to (x,y), then rotates about the centre of the scaled
                // bitmap, so the meteor turns in place.
                matrix.setScale(scale, scale);
                matrix.postTranslate(x, y);
                matrix.postRotate(angle, 
                		x + scale * (meteorBitmap.getWidth() / 2.0f), 
                		y + scale * (meteorBitmap.getHeight() / 2.0f));
                
                canvas.drawBitmap(meteorBitmap, matrix, paint);
            }
        }
    }
}
