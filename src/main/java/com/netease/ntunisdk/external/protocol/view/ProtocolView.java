/*
 * A custom view that draws the StaticLayout page it was given last, offset by its padding. When a
 * finger lifts, it converts the touch point to a character offset in that page and hands the
 * offset to the owning dialog.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 协议正文: 画 ProtocolDialog 分好的一页, 点击处的字符位置交给 ProtocolDialog 找链接
 */
public class ProtocolView extends View {

    private ProtocolDialog mDialog;
    private StaticLayout mPage;

    public ProtocolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(ProtocolDialog dialog) {
        mDialog = dialog;
    }

    public void setLayout(StaticLayout page) {
        mPage = page;
        // invalidate schedules onDraw, so the new page appears.
        invalidate();
    }

    public Layout getLayout() {
        return mPage;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPage == null) {
            return;
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        mPage.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPage != null && mDialog != null && event.getAction() == MotionEvent.ACTION_UP) {
            // Touch coordinates are shifted by the same padding used in drawing, so the line and
            // offset match what is on screen.
            int line = mPage.getLineForVertical((int) event.getY() - getPaddingTop());
            mDialog.handleLinkClick(mPage.getOffsetForHorizontal(line, event.getX() - getPaddingLeft()));
        }
        // Returns true for every event, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
