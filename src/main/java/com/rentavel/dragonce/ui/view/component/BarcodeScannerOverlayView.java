/*
 * Draws a scanner viewfinder: a translucent dark mask around a centered square window, a thin
 * white outline of that window and thick white corner brackets. onDraw calls the three helpers in
 * that order each frame. drawFrame sets frameRect and framePaint, and drawCorners reads both, so
 * drawCorners depends on drawFrame running first.
 */
package com.rentavel.dragonce.ui.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.Clipboard;

public class BarcodeScannerOverlayView extends View {

    /**
     * Both sides use the same 250 dp value, so the window is square; as statics they are computed
     * once and shared by every instance.
     */
    public static final int frameWidth = Clipboard.dpToPx(250.0F);
    public static final int frameHeight = Clipboard.dpToPx(250.0F);
    public Rect frameRect;
    public Paint framePaint;
    public Paint cornerPaint;

    public BarcodeScannerOverlayView(Context context) {
        this(context, null);
    }

    public BarcodeScannerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints only the four bands outside the window so the window stays uncovered; for a 1080 px
     * wide view and a 750 px window, left is 165 and right is 915.
     */
    public final void drawMask(Canvas canvas) {
        // 绘制半透明的黑色背景，扫描区域之外的部分
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(0x88000000);   //半透明

        // 定义扫描框的位置和大小
        int left = (getWidth() - frameWidth) / 2;
        int top = (getHeight() - frameHeight) / 2;
        int right = (getWidth() + frameWidth) / 2;
        int bottom = (getHeight() + frameHeight) / 2;
        Rect rect = new Rect(left, top, right, bottom);

        // 绘制背景
        canvas.drawRect(0, 0, getWidth(), rect.top, backgroundPaint); // 上方
        canvas.drawRect(0, rect.bottom, getWidth(), getHeight(), backgroundPaint); // 下方
        canvas.drawRect(0, rect.top, rect.left, rect.bottom, backgroundPaint); // 左侧
        canvas.drawRect(rect.right, rect.top, getWidth(), rect.bottom, backgroundPaint); // 右侧
    }

    public final void drawFrame(Canvas canvas) {
        framePaint = new Paint();
        framePaint.setStrokeWidth(2);
        framePaint.setStyle(Paint.Style.STROKE);    //将边线设为空心
        framePaint.setColor(Color.WHITE);
        int left = (getWidth() - frameWidth) / 2;
        int top = (getHeight() - frameHeight) / 2;
        int right = left + frameWidth;
        int bottom = top + frameHeight;

        // A new Rect each frame matters because drawCorners insets it in place; reusing one would
        // shrink the window further on every redraw.
        frameRect = new Rect(left, top, right, bottom);
        // 绘制矩形边框
        canvas.drawRect(left, top, right, bottom, framePaint);
    }

    public final void drawCorners(Canvas canvas) {
        cornerPaint = new Paint();
        cornerPaint.setStrokeWidth(8);  // 设置边框粗
        cornerPaint.setColor(Color.WHITE);
        //当边框粗度不同时，绘制的边框位置也不同
        int frameStrokeOffset = (int) (cornerPaint.getStrokeWidth() - framePaint.getStrokeWidth()) / 2;
        // Strokes are centered on their line, so the wider corner stroke is moved inward by half
        // the width difference, (8 - 2) / 2 = 3 px per side, which keeps its outer edge on the
        // outline's outer edge.
        frameRect.inset(frameStrokeOffset, frameStrokeOffset);
        
        // 定义角的长度
        int cornerLength = Clipboard.dipToPixels(getContext(), 20);

        // 左上角
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left + cornerLength, frameRect.top + 0, cornerPaint);
        canvas.drawLine(frameRect.left, frameRect.top, frameRect.left + 0, frameRect.top + cornerLength, cornerPaint);

        // 右上角
        canvas.drawLine(frameRect.right - cornerLength, frameRect.top, frameRect.right, frameRect.top + 0, cornerPaint);
        canvas.drawLine(frameRect.right + 0, frameRect.top, frameRect.right, frameRect.top + cornerLength, cornerPaint);

        // 左下角
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.left + cornerLength, frameRect.bottom + 0, cornerPaint);
        canvas.drawLine(frameRect.left, frameRect.bottom, frameRect.left + 0, frameRect.bottom - cornerLength, cornerPaint);

        // 右下角
        canvas.drawLine(frameRect.right - cornerLength, frameRect.bottom + 0, frameRect.right, frameRect.bottom, cornerPaint);
        canvas.drawLine(frameRect.right + 0, frameRect.bottom - cornerLength, frameRect.right, frameRect.bottom, cornerPaint);
    }

    /**
     * The mask is drawn first so the outline and corners land on top of it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMask(canvas);
        drawFrame(canvas);
        drawCorners(canvas);
    }
}
