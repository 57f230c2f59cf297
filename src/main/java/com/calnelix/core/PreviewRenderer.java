/*
 * Draws converted frame bitmaps onto a surface on a thread of its own, scaled to the display.
 * render(index) picks the bitmap and wakes the loop through a shared lock. The loop then clears
 * the canvas to the background colour, draws the bitmap from the source rectangle into the target
 * rectangle, posts it, and sends UPDATE_RENDER to the UI handler. init has to come before run or
 * render, because it supplies the surface, the bitmaps and the first rectangles. Rotation changes
 * and setScaling rebuild the rectangles.
 */
package com.calnelix.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

public class PreviewRenderer implements Runnable {
    private static final String TAG = "Preview Renderer";

    public static final int UPDATE_RENDER = 32000;

    /**
     * Starts true and is never set true again, so once stop() has run, a later run() returns at
     * once.
     */
    private boolean loop = true;
    private Activity activity;
    private Handler uiHandler;
    private Bitmap[] showPreview;
    private Canvas vCanvas;
    private SurfaceHolder surfaceHolder;
    private Rect beforeScale, afterScale;
    private int orientation = 0, currBuffNum = 0;
    private boolean keepAspect = false;
    private int backgroundColor = Color.BLACK;
    /**
     * Starts true and is cleared by run(); while it is set, wake-ups draw nothing.
     */
    private boolean pauseLock = true;
    private Object token = new Object();
    private OrientationEventListener mOrientationEventListener;

    public void init(Activity activity, Handler uiHandler, Bitmap[] showPreview,  final SurfaceHolder surfaceHolder) {
        this.activity = activity;
        this.uiHandler = uiHandler;
        this.showPreview = showPreview;
        this.surfaceHolder = surfaceHolder;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Read before the listener exists, so the listener only rescales when the rotation
        // actually differs.
        orientation = display.getRotation();
        // A renderer that is set up again lets go of the listener it had.
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        mOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_FASTEST) {
            @Override
            public void onOrientationChanged(int orientation) {
                setOrientation(display.getRotation());
            }
        };

        if (mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        resetRotation();
    }

    public void render(int index) {
        // Set outside the lock. A render() that comes while the loop is drawing finds no waiter,
        // so nothing is drawn until the next render().
        currBuffNum = index;
        synchronized (token) {
            token.notify();
        }
    }

    public void stop() {
        loop = false;
        pauseLock = true;
        if (mOrientationEventListener != null)
            mOrientationEventListener.disable();
        synchronized (token) {
            token.notify();
        }
    }

    /**
     * Takes the display rotation. A new one rescales to the bitmaps' new size.
     */
    public void setOrientation(int newOrientation) {
        if (newOrientation != orientation) {
            orientation = newOrientation;
            resetRotation();
        }
    }

    /**
     * keepAspect draws the frame whole and centred at its own aspect, else it fills the display;
     * backgroundColor is drawn around it.
     */
    public void setScaling(boolean keepAspect, int backgroundColor) {
        this.keepAspect = keepAspect;
        this.backgroundColor = backgroundColor;
        resetRotation();
    }

    public void setPauseLock(boolean bPauseLock) {
        pauseLock = bPauseLock;
    }

    @Override
    public void run() {
        pauseLock = false;
        while(loop) {
            synchronized (token) {
                try {
                    // checked under the lock, so that a stop() just before the wait is not missed
                    if(loop)
                        token.wait();
                } catch (InterruptedException e) {}
            }

            if(!loop)
                break;

            if(!pauseLock) {
                vCanvas = surfaceHolder.lockCanvas();
                // lockCanvas gives null while the surface is not ready; that frame is skipped, but
                // UPDATE_RENDER is still sent.
                if(vCanvas != null) {
                    vCanvas.drawColor(backgroundColor);
                    vCanvas.drawBitmap(showPreview[currBuffNum], beforeScale, afterScale, null);
                    surfaceHolder.unlockCanvasAndPost(vCanvas);
                }
                uiHandler.sendEmptyMessage(UPDATE_RENDER);
            }
        }
    }

    private void resetRotation() {
        Point displayDimension = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(displayDimension);
        // Sizes come from the first bitmap only, and every bitmap is drawn through these same
        // rectangles.
        beforeScale = new Rect(0,0,showPreview[0].getWidth(),showPreview[0].getHeight());
        // Right and bottom are exclusive: a 1080x1920 display gives 0,0,1080,1920.
        afterScale = new Rect(0,0,displayDimension.x,displayDimension.y);
        if (keepAspect) {
            // For a 640x480 bitmap on 1080x1920, scale is min(1.6875, 4.0) = 1.6875, giving w=1080
            // and h=810. Then top=(1920-810)/2=555, so the target is 0,555,1080,1365.
            float scale = Math.min((float)displayDimension.x/showPreview[0].getWidth(), (float)displayDimension.y/showPreview[0].getHeight());
            int w = Math.round(showPreview[0].getWidth()*scale), h = Math.round(showPreview[0].getHeight()*scale);
            int left = (displayDimension.x-w)/2, top = (displayDimension.y-h)/2;
            afterScale = new Rect(left,top,left+w,top+h);
        }
    }
}
