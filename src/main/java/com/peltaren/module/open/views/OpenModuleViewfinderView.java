/*
 * Draws a camera viewfinder overlay: a translucent grey layer over the screen with a clear,
 * rounded window framed in white, and an optional moving scan-line image. It also reports every
 * touch to a Handler as message 13. configure must run first. It stores the handler and computes
 * the window bounds from the display size and the given width and height; until then onDraw draws
 * no overlay. getFinder returns the window in the coordinates of that width-by-height area, and
 * setScan starts the scan line at the window's left edge.
 */
package com.peltaren.module.open.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peltaren.module.open.R;
import com.peltaren.module.open.util.BitmapUtils;
import com.peltaren.module.open.util.StoragePaths;

public class OpenModuleViewfinderView extends View {

    /**
     * Display size set by configure. Both stay 0 until then, which keeps onDraw from building the
     * overlay.
     */
    private int screenWidth;
    private int screenHeight;

    private float frameLeft;
    private float frameRight;
    private float frameTop;
    private float frameBottom;
    private int frameWidth;
    private int frameHeight;

    private int centerX;
    private int centerY;

    private int lineRect = 0;

    /**
     * Half the gap on each axis between the display and the area passed to configure; getFinder
     * subtracts these to move the window into that area's coordinates.
     */
    private float marginX = 0f;
    private float marginY = 0f;
    private float frameMargin = 0f;

    private Paint paint;
    private float lineWidth = 6f;
    private int lineheight = 60;
    private boolean scaning = false;
    private float lineX = 0;
    private float lineY;

    private Context context;

    private Handler handler;

    public OpenModuleViewfinderView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    public OpenModuleViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();
    }

    public OpenModuleViewfinderView(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init();
    }

    private void init() {
        paint = new Paint();
    }

    private int bufferB = 0;
    private int bufferC = 0;

    boolean leftDetected = false;
    boolean topDetected = false;
    boolean rightDetected = false;
    boolean bottomDetected = false;
    boolean frameDetected = false;


    /**
     * Frame height is the screen height minus three times frameMargin, and frame width is 1.58
     * times that height. Both shrink together until the width fits within w.
     */
    public void configure(int w, int h, Handler handler) {

        this.handler = handler;
        frameWidth = w;
        frameHeight = h;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // 按屏幕高度确定取景框上下的留白
        if (screenHeight >= 1200) {
            frameMargin = 120;
        } else if (screenHeight >= 960) {
            frameMargin = 110;
        } else if (screenHeight >= 720) {
            frameMargin = 80;
        } else if (screenHeight >= 640) {
            frameMargin = 70;
        } else if (screenHeight >= 480) {
            frameMargin = 60;
        } else if (screenHeight >= 320) {
            frameMargin = 30;
        } else if (screenHeight >= 240) {
            frameMargin = 20;
        } else {
            frameMargin = 20;
        }

        // For example, screenWidth 1080 and w 1080 give marginX 0.
        marginX = (float) ((screenWidth - w) / 2.0);
        marginY = (float) ((screenHeight - h) / 2.0);

        centerX = screenWidth / 2;
        centerY = screenHeight / 2;


        // With a screen height of 1280, frameMargin is 120, so hHeight = 920 and wWidth = 1453.6.
        float hHeight = screenHeight - frameMargin * 3;

        float wWidth = hHeight * 1.58f;

        Log.d("ocr", wWidth + "<<--k---高度----g--1---->>" + hHeight);


        // Each loop pass lowers k by one and scales by k/10, so the factors compound: 0.9, then
        // 0.9 × 0.8, and so on. With wWidth 1453.6, hHeight 920 and w 1080, pass one gives 1308.24
        // by 828 and pass two 1046.59 by 662.4, which fits. By the tenth pass the factor is 0, so
        // the loop ends for any non-negative w.
        float k = 10f;

        // 按比例逐步缩小，直到宽度不超过传入的宽度
        while (wWidth > frameWidth) {

            k = k - 1;

            float factor = k / 10f;

            wWidth = wWidth * factor;
            hHeight = hHeight * factor;
        }
        Log.d("ocr", wWidth + "<<--k---高度----g--2---->>" + hHeight);

        // The window is centred on the display centre, not on the passed area.
        frameLeft = (float) (centerX - wWidth / 2.0);
        frameRight = (float) (centerX + wWidth / 2.0);
        frameTop = (float) (centerY - hHeight / 2.0);
        frameBottom = (float) (centerY + hHeight / 2.0);


        int w1 = display.getWidth();
        int h1 = display.getHeight();

        double surfaceWidth;
        double surfaceHeight;

        // Fits the w:h ratio into the display. A ratio narrower than the display's fills the
        // display height; otherwise it fills the width.
        if (frameWidth * h1 < w1 * frameHeight) {
            surfaceHeight = h1;
            surfaceWidth = (double) frameWidth / frameHeight * surfaceHeight;
        } else {
            surfaceWidth = w1;
            surfaceHeight = (double) frameHeight / frameWidth * surfaceWidth;
        }

        int layoutImageWidth = 480;

        // 横向时按 4:3 取宽边
        double longSide = surfaceWidth / surfaceHeight >= 1.0D ? surfaceHeight * 4d / 3d : surfaceWidth;

        // Scales the long side from a 480-wide layout to 420. lineWidth and lineheight then use
        // integer division, so rectWidth 840 gives 23 and 140.
        int rectWidth = (int) (longSide / layoutImageWidth * 420);

        lineWidth = rectWidth / 36;
        paint.setStrokeWidth(lineWidth);

        lineheight = rectWidth / 6;

        // Integer arithmetic puts lineY at about one third of centerY; centerY 960 gives 960 - 640
        // = 320.
        lineY = centerY - 2 * centerY / 3;
    }

    /**
     * Returns the window relative to the area given to configure, truncated to whole pixels.
     */
    public Rect getFinder() {

        return new Rect(
                (int) (frameLeft - marginX)
                , (int) (frameTop - marginY)
                , (int) (frameRight - marginX)
                , (int) (frameBottom - marginY)
        );
    }

    /**
     * Stores the value and calls invalidate, which redraws the overlay and moves the scan line one
     * step.
     */
    public void setLineRect(int rect) {
        lineRect = rect;

        invalidate();
    }

    /**
     * Restarts the scan line at the window's left edge. The line moves only when the view is
     * redrawn.
     */
    public void setScan(boolean flag) {
        scaning = flag;
        lineX = frameLeft;

        Log.d("tag", "----scanInit----------");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


            paint.setColor(Color.CYAN);
            float roundCornerR = 30;

            if (!StoragePaths.debugMode) {

                if (scaning) {
                    lineX += 8;
                    if (lineX >= frameRight - lineWidth / 2) {

                        lineX = frameLeft;
                    }
                    Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.scaner_line);
                    Matrix matrix = new Matrix();
                    matrix.postScale(0.8f, 0.8f);

                    canvas.drawBitmap(Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true),
                            lineX, lineY - lineheight / 4, paint);

                    BitmapUtils.recycleBitmap(bp);
                }
            }



            // The overlay is built in a full-screen offscreen bitmap, so the blend modes below
            // combine only with the grey layer.
            if (screenWidth != 0 && screenHeight != 0) {

                Bitmap bitmap = null;

                try {

                    bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                    Canvas cas = new Canvas(bitmap);// 创建一个以上面建立的Bitmap对象为底板的Canvas
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);// 设置画笔无锯齿

                    /**
                     * 取景器绘制实现
                     */
                    /**
                     * 整体半透明灰色背景
                     */
                    RectF rect = new RectF();
                    rect.left = 0;
                    rect.right = screenWidth;
                    rect.top = 0;
                    rect.bottom = screenHeight;
                    paint.setARGB(210, 128, 128, 128);
                    cas.drawRoundRect(rect, 30, 30, paint);
                    /**
                     * 整体白框 边缘带圆角的矩形
                     */
                    float delta = 4;// 设置 边框宽度
                    RectF rect2 = new RectF();
                    rect2.left = frameLeft - delta;
                    // Right and bottom mirror frameLeft and frameTop across the screen. Because
                    // the window is centred, these match frameRight and frameBottom up to
                    // rounding. delta widens the rectangle into a 4 px white ring.
                    rect2.right = screenWidth - frameLeft + delta;
                    rect2.top = frameTop - delta;
                    rect2.bottom = screenHeight - frameTop + delta;
                    paint.setColor(Color.WHITE);
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));// 带圆角的矩形
                    cas.drawRoundRect(rect2, 30, 30, paint);

                    /**
                     * 用 XOR 在白框内挖出取景区域
                     */
                    RectF rect3 = new RectF();
                    rect3.left = frameLeft;
                    rect3.right = screenWidth - frameLeft;
                    rect3.top = frameTop;
                    rect3.bottom = screenHeight - frameTop;
                    paint.setColor(Color.WHITE);
                    // XOR of an opaque source over opaque white clears those pixels. This leaves a
                    // transparent window inside the ring, through which the preview shows.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
                    cas.drawRoundRect(rect3, roundCornerR, roundCornerR, paint);

                    canvas.drawBitmap(bitmap, 0, 0, new Paint());
                } catch (Exception e) {

                    e.printStackTrace();
                } finally {

                    // The offscreen bitmap is recycled after each draw, even when drawing failed.
                    if (bitmap != null) {
                        BitmapUtils.recycleBitmap(bitmap);
                    }
                }
            }

    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

    }

    /**
     * Every touch event, whether down, move or up, posts message 13 when a handler is set, and the
     * event is always consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (handler != null) {
            Log.d("cc_smart", "----CAMERA_TAKE_PHOTO_3--send2->>>");
            handler.sendEmptyMessage(13);
        }

        return true;
    }

}
