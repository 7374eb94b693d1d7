/*
 * Animates rings of the fill color that expand from the view's center and fade, drawn behind a
 * solid center disc. A Handler message with what 100 re-sends itself every frameDelay milliseconds
 * while running is true. Each time, advance grows every ripple by growStep pixels, recomputes its
 * alpha, drops ripples that reach maxRadius, adds a new one when there is room and invalidates so
 * onDraw paints the list. onMeasure supplies the size and maxRadius that advance needs; start and
 * stop toggle the loop, and reset or detaching from the window also clears the ripples.
 */
package com.norvinor.website.ui.widget.CustomView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.norvinor.website.settings.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义水波纹效果
 */
public class WaterRippleView extends View {

    /**
     * 中间实心背景画笔
     */
    private Paint fillPaint = new Paint();
    /**
     * 波纹画笔
     */
    private Paint ringPaint = new Paint();
    /**
     * 水波纹
     */
    private List<Ripple> ripples = new ArrayList<>();

    /**
     * 中间实心背景颜色
     */
    private int fillColor;

    /**
     * 动画运行中的标记
     */
    private boolean running;

    /**
     * 一帧的时间
     */
    private int frameDelay = 25;

    /**
     * 单帧，波纹扩散的距离
     */
    private int growStep = 2;

    /**
     * 内圆半径
     */
    private int baseRadius = 50;

    /**
     * 每个波纹的间距
     */
    private int spacing = 30;

    /**
     * 最大半径
     */
    private int maxRadius;

    /**
     * Created on the constructing thread, so frame steps run on that thread's looper.
     */
    private Handler handler;

    private int viewWidth;
    private int viewHeight;

    private int elapsed = 0;

    public WaterRippleView(Context context) {
        this(context, null);
    }

    public WaterRippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterRippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * 初始化画笔
     */
    @SuppressLint("HandlerLeak")
    private void initPaint() {
        fillColor = Color.parseColor("#fffafa");
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 5));
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Other messages, or a frame handled after stop, end the loop without scheduling
                // another.
                if (msg.what == 100 && running){
                    advance(); // 步进
                    sendEmptyMessageDelayed(100, frameDelay);
                }
            }
        };
    }

    /**
     * 步进，固定每帧调用
     */
    private void advance() {
        // Before the first measure there is no size, so the step is skipped while the loop keeps
        // running.
        if (viewWidth == 0 && viewHeight == 0){
            return;
        }
        int w = viewWidth;
        int h = viewHeight;
        elapsed = elapsed + growStep; // 累计扩散距离
        // 扩散波纹，移除达到外圈的波纹
        for (int i = ripples.size() - 1; i >= 0; i--){
            // The loop walks from the end so removing a ripple does not skip the one after it.
            Ripple ripple = ripples.get(i);
            ripple.radius = ripple.radius + growStep;
            ripple.alpha = computeAlpha(ripple.radius);
            // Radii are in pixels, compared against maxRadius, which is half the shorter side.
            if (ripple.radius >= maxRadius){
                ripples.remove(ripple);
            }
        }
        // 波纹为空或与上一个波纹的间距足够时添加新波纹
        if (ripples.size() == 0 || ripples.get(ripples.size() - 1).radius - DensityUtils.dpToPx(getContext(), baseRadius) >= DensityUtils.dpToPx(getContext(), spacing)){
            // A ripple is added when none exist or the newest has grown spacing dp past the center
            // disc. With growStep 2 px every 25 ms and a density of 2, spacing 30 dp is 60 px, so
            // a new ripple starts about every 30 frames, or 750 ms.
            ripples.add(new Ripple(w / 2, h / 2, DensityUtils.dpToPx(getContext(), baseRadius), computeAlpha(baseRadius)));
        }

        invalidate();
    }

    private int computeAlpha(int radius){
        // Alpha falls linearly from 30% of 255 at radius 0 to 0 at maxRadius and is clamped at 0;
        // e.g. maxRadius 200 and radius 100 give 38.
        int ripplePercent = (int) ((maxRadius - radius) * .3 * 255 / maxRadius);
        if (ripplePercent < 0) ripplePercent = 0;
        return ripplePercent;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        reset();
        // Pending frames are dropped; the handler is kept so start() after reattaching posts
        // frames again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制所有波纹
        for (int i = 0; i  < ripples.size(); i++){
            Ripple ripple = ripples.get(i);
            // Every ripple shares the fill paint, each drawn at its own alpha.
            fillPaint.setAlpha(ripple.alpha);
            canvas.drawCircle(ripple.centerX, ripple.centerY, ripple.radius, fillPaint);
        }
        // 绘制中间实心半径
        fillPaint.setColor(fillColor);
        // The setColor just before restores the fill color's own alpha, which the last ripple
        // overwrote, so the disc is drawn solid.
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, DensityUtils.dpToPx(getContext(), baseRadius), fillPaint);
        canvas.save();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // A 400 by 300 view, for example, gives maxRadius 150.
        maxRadius = Math.min(viewWidth / 2, viewHeight / 2);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Recolors the disc and ripples rather than the view background, since super is not
        // called; an unchanged color skips the redraw.
        if (this.fillColor == color) return;
        this.fillColor = color;
        invalidate();
    }

    /**
     * 重置
     */
    public void reset(){
        stop();
        ripples.clear();
        invalidate();
    }

    /**
     * 开始动画
     */
    public void start(){
        if (running){
            return;
        }
        // The first frame is sent at once; later ones are scheduled from handleMessage.
        running = true;
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * 停止动画
     */
    public void stop(){
        if (!running){
            return;
        }
        running = false;
        if (handler != null) {
            // Removing queued frame messages stops the loop even between frames.
            handler.removeMessages(100);
        }
    }

    /**
     * 存放坐标点以及透明度
     */
    class Ripple {
        /**
         * Center and radius are in pixels; alpha is the 0 to 255 value set on the fill paint.
         */
        public int centerX;
        public int centerY;
        public int radius;
        public int alpha = 1;

        public Ripple(int centerX, int centerY, int radius, int alpha) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
            this.alpha = alpha;
        }

    }

}
