/*
 * Finger drawing kept in an off-screen ARGB bitmap, with pen, highlighter and eraser modes. Touch
 * events build the current Path. Pen and highlighter paths are shown live by draw and written into
 * the bitmap when the finger lifts, while eraser paths are written as they move. Finished strokes
 * go to drawnStrokes with a copy of their paint, undo and redo move strokes between the two lists,
 * and composeBitmap lays the drawing over a photo.
 */
package com.rentavel.dragonce.ui.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rentavel.dragonce.R;

import java.util.ArrayList;

import unnamed.Clipboard;

public class ImageCanvasView extends View {

    public static final int largeStrokeWidth = Clipboard.dpToPx(16.0F);
    public static final int mediumStrokeWidth = Clipboard.dpToPx(10.0F);   //dp ->px
    public static final int smallStrokeWidth = Clipboard.dpToPx(6.0F);
    public static final int tinyStrokeWidth = Clipboard.dpToPx(4.0F);
    public static final int largeEraserWidth = Clipboard.dpToPx(26.0F);
    public static final int mediumEraserWidth = Clipboard.dpToPx(18.0F);
    public static final int smallEraserWidth = Clipboard.dpToPx(12.0F);

    /**
     * Called after every stroke, clear, undo and redo without a null check, so a listener must be
     * set before the user draws.
     */
    public OnCanvasChangeListener listener = null;

    public Paint paint;
    public Path path;
    public Paint bitmapPaint;  //Paint for bitmap
    public Paint eraserPaint;
    public Paint highlighterPaint;
    public Bitmap bitmap;      //实际显示图片
    public Canvas bitmapCanvas;
    /**
     * drawnStrokes holds what is currently in the bitmap, oldest first; undoneStrokes holds
     * strokes taken off by redo and is emptied when a new stroke starts.
     */
    public ArrayList<Stroke> drawnStrokes;
    public ArrayList<Stroke> undoneStrokes;
    public float lastX, lastY;

    public int originalWidth;
    public int originalHeight;

    public Paint currentPaint;
    public boolean eraserEnabled;

    public ImageCanvasView(Context context) {
        super(context);
        initPaints();
    }

    public ImageCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ImageCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public void initPaints() {
        drawnStrokes = new ArrayList<>();
        undoneStrokes = new ArrayList<>();

        paint = new Paint();
        paint.setAntiAlias(true);                   //抗锯齿
        paint.setDither(true);                      //防抖动
        paint.setColor(getResources().getColor(R.color.image_canvas_paint_color_1));
        paint.setStyle(Paint.Style.STROKE);         //画笔类型 线条
        paint.setStrokeJoin(Paint.Join.ROUND);      //连接样式
        paint.setStrokeCap(Paint.Cap.ROUND);        //笔触类型
        paint.setStrokeWidth(mediumStrokeWidth);

        highlighterPaint = new Paint();
        highlighterPaint.setAntiAlias(true);
        highlighterPaint.setDither(true);
        highlighterPaint.setColor(getResources().getColor(R.color.image_canvas_paint_color_6));
        highlighterPaint.setStyle(Paint.Style.STROKE);
        highlighterPaint.setStrokeJoin(Paint.Join.ROUND);
        highlighterPaint.setStrokeCap(Paint.Cap.ROUND);
        // Set after the color because setColor also replaces alpha; setPaintColor repeats this for
        // the same reason.
        highlighterPaint.setAlpha(0x88);  //半透明
        highlighterPaint.setStrokeWidth(largeStrokeWidth);

        eraserPaint = new Paint();
        eraserPaint.setAlpha(0);  //完全透明
        eraserPaint.setColor(Color.TRANSPARENT);
        eraserPaint.setStrokeWidth(largeEraserWidth);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setMaskFilter(null);
        // CLEAR makes covered pixels fully transparent, so drawing this paint into the bitmap
        // removes earlier ink rather than painting over it.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setAntiAlias(true);

        currentPaint = paint;  // Default to paint
        eraserEnabled = false; // Eraser is not enabled by default

        path = new Path();
        bitmapPaint = new Paint();
    }

    public boolean canUndo() {
        return !undoneStrokes.isEmpty();
    }

    public boolean canRedo() {
        return !drawnStrokes.isEmpty();
    }

    /**
     * Shows the bitmap, then the stroke in progress on top; eraser strokes are skipped here
     * because continueStroke already writes them into the bitmap. Needs onSizeChanged to have
     * created the bitmap.
     */
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

        //此处需用currentPaint,表示不绘制橡皮擦
        if (!eraserEnabled) {
            canvas.drawPath(path, currentPaint);
        }
    }

    /**
     * Each size change replaces the bitmap with a blank one; existing ink is not carried over,
     * though the stroke lists keep their entries.
     */
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setCanvasSize(w, h);
    }

    public void setCanvasSize(int w, int h) {
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }
    
    //记录原图尺寸，合成时缩放回原尺寸
    public void setOriginalImageSize(int w, int h) {
        originalWidth = w;
        originalHeight = h;
    }

    public void setPaintColor(int color) {
        currentPaint.setColor(color);
        if (currentPaint == highlighterPaint) {
            //transparency of color，
            currentPaint.setAlpha(0x88);
        }
    }

    /**
     * Maps 1 to small, 4 to medium and 10 to tiny; any other value keeps the large widths. For
     * example, 10 in eraser mode gives the eraser the 4 dp tiny width. Only the current paint
     * changes.
     */
    public void setPaintStrokeSize(int size) {
        int strokeWidth = largeStrokeWidth;
        int eraserWidth = largeEraserWidth;

        switch (size) {
            case 1:
                strokeWidth = smallStrokeWidth;
                eraserWidth = smallEraserWidth;
                break;
            case 4:
                strokeWidth = mediumStrokeWidth;
                eraserWidth = mediumEraserWidth;
                break;
            case 10:
                strokeWidth = tinyStrokeWidth;
                eraserWidth = tinyStrokeWidth;
                break;
        }

        if (eraserEnabled) {
            currentPaint.setStrokeWidth(eraserWidth);
        }
        else {
            currentPaint.setStrokeWidth(strokeWidth);
        }
    }

    public void setListener(OnCanvasChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCanvasChangeListener {
        void onCanvasChanged();
    }

    /**
     * Returns false and leaves everything untouched when neither list has a stroke; otherwise
     * wipes the bitmap and both lists, so undo has nothing left to put back.
     */
    public boolean clearCanvas() {
        if (undoneStrokes.size() > 0 || drawnStrokes.size() > 0) {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            undoneStrokes.clear();
            drawnStrokes.clear();
            listener.onCanvasChanged();
            invalidate();   //重绘界面
            return true;
        }
        return false;
    }

    public Bitmap composeBitmap(Bitmap bitmap) {
        // The output takes the photo's size, and the drawing is scaled to originalWidth by
        // originalHeight and drawn at the top-left over it; setOriginalImageSize must be called
        // first, since a zero size makes createScaledBitmap throw.
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        //图像有可能经过缩放，这里回到原尺寸
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(this.bitmap, originalWidth, originalHeight, false);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);      //receive raw picture
        canvas.drawBitmap(scaledBitmap, 0, 0, bitmapPaint);      //receive canvas
        return outputBitmap;
    }

    /**
     * Pairs a finished path with the paint copy it was drawn with, so the stroke can be replayed
     * exactly.
     */
    public class Stroke {
        public Path path;
        public Paint paint;

        public Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }

        public Path getPath() {
            return path;
        }
        public Paint getPaint() {
            return paint;
        }

    }

    /**
     * Takes the stroke most recently removed by redo, appends it back to drawnStrokes and draws
     * only that path on the existing bitmap, which matches a full replay because it becomes the
     * newest stroke.
     */
    public boolean undo() {
        if (canUndo()) {
            Stroke lastStroke = undoneStrokes.remove(undoneStrokes.size() - 1);
            drawnStrokes.add(lastStroke);
            //将最新添加的路径拿出再次绘制
            bitmapCanvas.drawPath(lastStroke.getPath(), lastStroke.getPaint());
            listener.onCanvasChanged();
            invalidate();
            return true;
        }
        return false;
    }

    public boolean redo() {
        if (canRedo()) {
            undoneStrokes.add((drawnStrokes.remove(drawnStrokes.size() - 1)));
            // Pixels cannot be un-drawn one path at a time, so the bitmap is wiped and every
            // remaining stroke, eraser strokes included, is replayed oldest first.
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            //绘制已经画好的所有路径
            for (Stroke stroke : drawnStrokes) {
                bitmapCanvas.drawPath(stroke.getPath(), stroke.getPaint());
            }
            listener.onCanvasChanged();
            invalidate();
            return true;
        }
        return false;
    }

        @Override
    public boolean onTouchEvent(MotionEvent event){
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();   //重绘界面
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                //调用onDraw(Canvas canvas)方法重绘界面
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                //调用onDraw(Canvas canvas)方法重绘界面
                invalidate();
                break;
        }
        return true;
    }

    public void startStroke(float x, float y) {
        // Starting a new stroke discards every stroke that undo could have put back.
        undoneStrokes.clear();
        path.moveTo(x, y);
        path.addCircle(x, y, 1, Path.Direction.CW); //增加一个圆点
        lastX = x;
        lastY = y;
    }

    public void continueStroke(float x, float y){
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // At least one axis must move 2 px. Going from (10,10) to (11,11) moves 1 px on each, so it
        // is skipped and lastX/lastY stay put.
        if (dx >= 2 || dy >= 2) {
            // The last point is the control point and the midpoint to the new point is the end,
            // which smooths the line; from (10,10) to (20,30) the curve ends at (15,20).
            path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);

            lastX = x;
            lastY = y;
            // 橡皮擦模式下直接在位图上擦除
            if (eraserEnabled) {
                // The whole growing path is redrawn on each move; CLEAR over pixels already
                // cleared leaves them as they are.
                bitmapCanvas.drawPath(path, currentPaint);
            }
        }
    }

    public void endStroke(){
        path.lineTo(lastX,lastY);   //最后一个点
        bitmapCanvas.drawPath(path, currentPaint);

        //橡皮擦在没有已画路径时不记录
        if((!eraserEnabled) || (!drawnStrokes.isEmpty())) {
            // An eraser stroke is recorded only when there is ink to erase. The paint is copied so
            // later color or width changes do not alter stored strokes, and path is replaced below
            // so the stored path is never extended.
            drawnStrokes.add(new Stroke(path, new Paint(currentPaint)));
        }
        path = new Path();
        listener.onCanvasChanged();
    }

    public void setPaintMode() {
        currentPaint = paint;
        eraserEnabled = false;
    }

    public void setHighlighterMode() {
        currentPaint = highlighterPaint;
        eraserEnabled = false;
    }

    public void setEraserMode() {
        currentPaint = eraserPaint;
        eraserEnabled = true;
    }


}
