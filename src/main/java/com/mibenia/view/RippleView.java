/*
 * Draws concentric rings centred in the view, which grow outward and optionally fade, and redraws
 * itself every frame while started. The constructor reads the styled attributes, and init builds
 * the paint and seeds the ring list with one circle. onMeasure stores mWidth and mHeight, which
 * the drawing uses for the centre and limits, so drawing depends on a prior measure pass. start
 * sets the flag and invalidates, and onDraw then keeps requesting the next frame itself until stop
 * clears the flag.
 */
package com.mibenia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    private Context mContext;
    private Paint mPaint;
    private int sqrtNumber;
    private boolean isStart=false;
    private int mColor;
    private List<Circle> mRipples;
    private float mWidth;
    private float mHeight;
    private int mSpeed; //控制动画进度
    private int mDensity; //控制动画密度
    /**
     * Pixel offset added to every circle's growth width to get its drawn radius.
     */
    private int mStartRadius;
    private boolean mIsFill;
    private boolean mIsAlpha;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are blue, speed 1, density 10, stroke style, no fading and a start radius of 0.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.mRippleView);
        mColor=array.getColor(R.styleable.mRippleView_cColor, Color.BLUE);
        mSpeed=array.getInt(R.styleable.mRippleView_cSpeed,1);
        mDensity=array.getInt(R.styleable.mRippleView_cDensity,10);
        mIsFill=array.getBoolean(R.styleable.mRippleView_cIsFill,false);
        mIsAlpha=array.getBoolean(R.styleable.mRippleView_cIsAlpha,false);
        mStartRadius=(int) array.getDimension(R.styleable.mRippleView_cStartRadius,0);
        array.recycle();
        init();
    }

    private void init() {
        mContext=getContext();
        mPaint=new Paint();
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(DensityUtils.dp2px(mContext,1));
        if(mIsFill){
            mPaint.setStyle(Paint.Style.FILL);
        }else{
            mPaint.setStyle(Paint.Style.STROKE);
        }
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setAntiAlias(true);
        mRipples = new ArrayList<>();
        // Seeds the list with a full-alpha circle of zero growth, so the first frame has a ring to
        // grow.
        Circle circle = new Circle(0,255); // 设置初始值
        mRipples.add(circle);
        // Replaces the attribute value with the converted one, because drawInCircle compares it
        // with circle widths in pixels.
        mDensity = DensityUtils.dp2px(mContext,mDensity);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before start. drawInCircle's own invalidate is what keeps frames
        // coming, so clearing the flag ends the loop.
        if(isStart) {
            drawInCircle(canvas);
        }
    }

    private void drawInCircle(Canvas canvas){
        canvas.save();
        // Iterates backwards so that removing index i does not skip the element after it.
        for (int i = mRipples.size()-1; i >=0; i--) {
            Circle circle = mRipples.get(i);
            mPaint.setAlpha(circle.alpha);
            canvas.drawCircle(mWidth/2,mHeight/2,circle.width+mStartRadius,mPaint);
            // A circle is drawn once more, then dropped when its radius passes half the width; the
            // height is not checked.
            if (circle.width+mStartRadius>mWidth/2) {
                mRipples.remove(i);
            } else {
                // Linear fade over the span mWidth/2 - mStartRadius. For example, with a width of
                // 300 and a start radius of 50 the span is 100, so a growth of 50 gives 255 -
                // 127.5, which truncates to 127.
                if(mIsAlpha)circle.alpha = (int) (255-(circle.width*255.0)/(mWidth/2-mStartRadius));
                circle.width+=mSpeed;
            }
        }
        // The newest circle is last. A new one spawns only after it has grown past mDensity
        // pixels, so a speed of 1 and a density of 30 give a ring about every 31 frames. If the
        // newest circle is removed first, the list empties and no more rings appear.
        if(mRipples.size()>0&&mRipples.get(mRipples.size()-1).width>mDensity){
            mRipples.add(new Circle(0,255));
        }
        // Requesting a redraw from inside onDraw is what makes the animation continuous.
        invalidate();
        canvas.restore();
    }

    private void drawOutCircle(Canvas canvas){
        canvas.save();
        sqrtNumber=(int)(Math.sqrt(mWidth*mWidth+mHeight*mHeight)/2);
        for (int i = 0; i < mRipples.size(); i++) {
            Circle circle = mRipples.get(i);
            mPaint.setAlpha(circle.alpha);
            canvas.drawCircle(mWidth/2,mHeight/2,circle.width-mPaint.getStrokeWidth(),mPaint);
            if (circle.width>sqrtNumber) {
                mRipples.remove(i);
            } else {
                circle.alpha = (int) (255-(circle.width*(255.0/sqrtNumber)));
                circle.width++;
            }
        }
        if(mRipples.size()>0) {
            if (mRipples.get(mRipples.size() - 1).width == 50) {
                mRipples.add(new Circle(mStartRadius, 255));
            }
        }

        invalidate();
        canvas.restore();
    }

    /**
     * width is growth in pixels beyond mStartRadius; alpha is the paint alpha from 0 to 255.
     */
    class Circle {
        int width;
        int alpha;

        Circle(int width, int alpha) {
            this.width = width;
            this.alpha = alpha;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY falls back to 120dp, even when an AT_MOST limit is smaller.
        if (widthMode == MeasureSpec.EXACTLY) {
            mWidth = widthSize;
        } else {
            mWidth = DensityUtils.dp2px(mContext,120);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = DensityUtils.dp2px(mContext,120);
        }
        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    public void setColor(int color) {
        this.mColor=color;
        mPaint.setColor(mColor);
    }

    public void setStartRadius(int startRadius) {
        // The value is in pixels and takes effect on the next frame, where it also changes the
        // fade span.
        this.mStartRadius=startRadius;
    }

    public void setStrokenWidth(int width){
        // The argument is in dp and is converted before it is applied.
        mPaint.setStrokeWidth(DensityUtils.dp2px(mContext,width));
    }

    public boolean isStart() {
        return isStart;
    }

    public void start() {
        this.isStart = true;
        invalidate();
    }

    public void stop() {
        // There is no invalidate here, and the ring list is kept, so a later start resumes from
        // the current rings.
        this.isStart = false;
    }
}
