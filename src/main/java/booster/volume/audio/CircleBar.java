/*
 * Draws a circular volume dial and turns touch drags into a progress value between 0 and 1.
 * onMeasure fixes the radius, center and drawing rectangles. onDraw translates to the center and
 * clips the active ring to a wedge spanning the current sweep angle. onTouchEvent converts the
 * finger position into an angle measured from startAngle and reports angle over maxSweepAngle to
 * the listener. The angle field is the state all three share, and setProgressValue sets it from
 * code.
 */
package booster.volume.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CircleBar extends View {

    private int radius = 0;
    private float centerX = 0;
    private float centerY = 0;
    private Rect rectRing = new Rect();
    private RectF rectForPath = new RectF();
    private Rect rectBackground = new Rect();
    /**
     * Inset in pixels for the inner background disc and for the touch area. Drags count only
     * within radius minus this margin.
     */
    private int margin = 10;
    private boolean isDragging = false;
    private Path path = new Path();
    private Drawable ivRingNormal = null;
    private Drawable ivRingActive = null;
    private Drawable ivBackground = null;
    private Drawable ivDraggingBackground = null;
    private Drawable ivSelectedNormal = null;
    private Drawable ivSelectedPressed = null;
    private OnCircleBarRotatingListener circleBarRotatingListener = null;
    private int startAngle = 130;
    private int maxSweepAngle = 290;
    /**
     * Starts at the full sweep, so the dial is drawn full until setProgressValue is called. It is
     * computed from the initial 290 and does not follow later setMaxSweepAngle calls.
     */
    private float angle = maxSweepAngle;
    /**
     * Last accepted angle, used to reject jumps of more than 60 degrees between move events.
     */
    private float lastAngle = maxSweepAngle;
    /**
     * Raw angle from the latest touch, before clamping. It keeps its value when a move matches
     * none of the quadrant branches.
     */
    public float curAngle = 0;
    private boolean isPositionOne = false;
    private boolean isPositionTwo = false;
    
    public CircleBar(Context context) {
        this(context, null);
    }

    public CircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Software rendering lets the clipPath in onDraw take effect; hardware-accelerated
        // canvases before API level 18 do not support clipPath.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)        
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusable(true);
        setFocusableInTouchMode(true); 
        
    }

    // Distance of the point from the view center
    private float getDistanceFromCenter(float x, float y) {
        return (float)Math.sqrt(Math.pow(x-centerX, 2) + Math.pow(y-centerY, 2));
    }
    
    /**
     * Point on the ring for an angle in degrees, relative to the center and in canvas axes with y
     * pointing down. For example, 130 degrees gives about (-0.643r, 0.766r), below and left of the
     * center.
     */
    private PointF getPointF(double angle) {
        PointF pointf = new PointF();
        
        double rad = Math.toRadians(angle);
        
        pointf.x = (float) (radius * Math.cos(rad));
        pointf.y = (float) (radius * Math.sin(rad));
        
        return pointf;
    }
    
    // Angle between the horizontal axis and the line from the center to the point
    private float getDegrees(float x, float y) {
        // The result lies in 0..90 whatever the quadrant. onTouchEvent only calls it when x and y
        // both differ from the center, so the distance is never zero.
        return (float) Math.toDegrees(Math.asin(Math.abs(y - centerY) / getDistanceFromCenter(x, y)));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // All rectangles are centered on the origin, so after this translate they are drawn around
        // the view's center.
        canvas.translate(centerX, centerY);
        if(ivRingNormal != null && !rectRing.isEmpty()) {
            canvas.save();
            ivRingNormal.setBounds(rectRing);
            ivRingNormal.draw(canvas);
            canvas.restore();
        }
        
        if(ivRingActive != null && !rectRing.isEmpty()) {                       
            ivRingActive.setBounds(rectRing);
            canvas.save();
            path.reset();
            // The clip is the arc plus the two radii to its ends: a pie wedge from startAngle
            // sweeping angle degrees. Only the part of the active ring inside it shows over the
            // normal ring.
            path.addArc(rectForPath, startAngle, angle);
            path.moveTo(0, 0);
            PointF pointf = getPointF(startAngle);
            path.lineTo(pointf.x, pointf.y);
            pointf = getPointF(startAngle + angle);
            path.lineTo(pointf.x, pointf.y);
            path.close();
            canvas.clipPath(path);
            ivRingActive.setBounds(rectRing);
            ivRingActive.draw(canvas);
            canvas.restore();            
        }
        
        if(ivBackground != null && !rectBackground.isEmpty()) {
            canvas.save();
            ivBackground.setBounds(rectBackground);
            ivBackground.draw(canvas);
            canvas.restore();
        }
        
        if(ivSelectedNormal != null && !rectBackground.isEmpty()) {
            canvas.save();
            ivSelectedNormal.setBounds(rectBackground);
            // The indicator is rotated about the center by the sweep, so it moves as angle
            // changes.
            canvas.rotate(angle - 8);
            ivSelectedNormal.draw(canvas);
            canvas.restore();
        }
        
        // While dragging, the pressed indicator is drawn over the normal one with the same
        // rotation.
        if(isDragging) {
            
            if(ivDraggingBackground != null && !rectBackground.isEmpty()) {
                canvas.save();
                ivDraggingBackground.setBounds(rectBackground);
                ivDraggingBackground.draw(canvas);
                canvas.restore();
            }
            
            if(ivSelectedPressed != null && !rectBackground.isEmpty()) {
                canvas.save();
                ivSelectedPressed.setBounds(rectBackground);
                canvas.rotate(angle - 8);
                ivSelectedPressed.draw(canvas);
                canvas.restore();
            }
        }
    }
    

    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);   
        
        setMeasuredDimension(width, height);
        
        // Radius is half the shorter side.
        radius = Math.min(width, height) / 2;
        // A 300 by 400 view gives radius 150 and center (150, 200). The ring rectangle spans
        // -150..150 and, with the 10 pixel margin, the background spans -140..140. Integer
        // division rounds down, so a width of 301 still centers at 150.
        centerX = width / 2;
        centerY = height / 2; 
        
        rectRing.set(-radius, -radius, radius, radius);
        rectForPath.set(rectRing);
        rectBackground.set(-radius + margin, -radius + margin, radius - margin, radius - margin);
    }
    

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                
                // A drag starts only inside the inner disc. With radius 150, that means closer
                // than 140 pixels to the center.
                if(getDistanceFromCenter(x, y) < radius - margin) {
                    isDragging = true;
                    invalidate();
                }
                
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isPositionOne = false;
                isPositionTwo = false; 
                isDragging = false;
                invalidate();
                break;
                
            case MotionEvent.ACTION_MOVE:
                
                if(isDragging) {                   
                    // Leaving the inner disc ends the drag until the next ACTION_DOWN.
                    if(getDistanceFromCenter(x, y) > radius - margin) {
                        isDragging = false;
                    } else if(getDistanceFromCenter(x, y) < radius - margin) {
                        isDragging = true;
                    // Each branch turns the finger's quadrant and its getDegrees value into a
                    // sweep from startAngle. With startAngle 130, a point 45 degrees above the
                    // horizontal in the upper right gives 360 - 130 - 45 = 185. A point 30 degrees
                    // below it in the lower left gives 180 - 130 - 30 = 20. Points on the axes
                    // match no branch and keep the previous curAngle.
                    if((x > centerX) && (y < centerY) && !isPositionOne) {
                        curAngle = 360 - startAngle - getDegrees(x, y);
                    } else if((x < centerX) && (y < centerY) && !isPositionOne && !isPositionTwo ) {
                        curAngle = 180 - startAngle + getDegrees(x, y);
                    } else if((x > centerX) && (y > centerY) && !isPositionOne && !isPositionTwo) {
                        curAngle = 360 - startAngle + getDegrees(x, y);
                    } else if((x < centerX) && (y > centerY) && !isPositionTwo) {
                        curAngle = 180 - startAngle - getDegrees(x, y);
                    } 
                        angle = curAngle;
                    
                        // Points in the bottom gap fall outside 0..maxSweepAngle and are clamped.
                        // A lower-left point at 60 degrees gives -10 and becomes 0; a lower-right
                        // point at 70 degrees gives 300 and becomes 290.
                        if(angle > maxSweepAngle) {
                            angle = maxSweepAngle;
                        }
                        if(angle < 0) {
                            angle = 0;
                        }
                        
                        // A jump larger than 60 degrees, such as crossing the bottom gap from 0
                        // straight to 290, is ignored and the dial stays at its last angle.
                        if(Math.abs(angle - lastAngle) > 60) {
                            angle = lastAngle;
                       }
                        lastAngle = angle;
                        
                        if(circleBarRotatingListener != null) {
                            // Reports a fraction of the sweep; for example, 145 of 290 gives 0.5.
                            circleBarRotatingListener.selected(angle / maxSweepAngle);
                        }
                        
                        invalidate();
                    }
                    invalidate();
                }
                break;
                default:
                    break;
        }
        // Returns true for every event, so the view keeps receiving the move and up events of the
        // gesture.
        return true;    
    }
    
    /**
     * Does not rescale the current angle. Call it before setProgressValue so the stored angle uses
     * the new sweep.
     */
    public void setMaxSweepAngle(int angle) {
        maxSweepAngle = angle;
        invalidate();
    }
    
    public void setProgressBackgroundResId(int resId) {
        ivBackground = getResources().getDrawable(resId);
        invalidate();
    }
    
    public void setSelectedNormalIndResId(int resId) {
        ivSelectedNormal = getResources().getDrawable(resId);
        invalidate();
    }
    
    public void setOnCircleBarRotatingListener(OnCircleBarRotatingListener circleBarRotatingListener) {
        this.circleBarRotatingListener = circleBarRotatingListener;
    }
    
    public void setSelectedPressedIndResId(int  resId) {
        ivSelectedPressed = getResources().getDrawable(resId);
        invalidate();
    }
    
    public void setProgressRingNormalResId(int resId) {
        ivRingNormal = getResources().getDrawable(resId);
        invalidate();
    }
    
    public void setProgressRingActiveResId(int resId) {
        ivRingActive = getResources().getDrawable(resId);
        invalidate();
    }
    
    /**
     * Input is clamped to 0..1, so 1.5 draws a full sweep; lastAngle follows, so the next drag is
     * limited to 60 degrees from this angle.
     */
    public void setProgressValue(float value) {
        if(value > 1) {
            value = 1;
        }
        if(value < 0) {
            value = 0;
        }
        
        angle = maxSweepAngle * value;
        lastAngle = angle;
        invalidate();
    }
    
    /**
     * Only moves where the arc begins; the touch mapping uses the new value from the next move on.
     */
    public void setStartAngle(int angle) {
        startAngle = angle;
        invalidate();
    }

}
