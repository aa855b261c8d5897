// Stand-in for the bottom-sheet library's layout (com.flipboard.bottomsheet), written from its callers:
// only the members the app uses. The first child is the content; the sheet opens to half the height.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** Shows a sheet view from the bottom over its first child, the content view. */
public class BottomSheetLayout extends FrameLayout {

    private View sheetView;
    private BaseViewTransformer viewTransformer;
    /** How far the sheet is open, 0 when closed. */
    private float translation;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the sheet over the content; it opens to half the height at the next layout. */
    public void showWithSheetView(View sheetView, BaseViewTransformer transformer) {
        if (this.sheetView != null) {
            removeView(this.sheetView);
        }
        this.sheetView = sheetView;
        this.viewTransformer = transformer;
        // Starts where the sheet is now: below the bottom when closed.
        sheetView.setTranslationY(getHeight() - translation);
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    }

    /** Removes the sheet and brings the content back to rest. */
    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        removeView(sheetView);
        sheetView = null;
        if (translation != 0f) {
            setTranslation(0f);
        }
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float peeked = getHeight() / 2f;
        if (sheetView != null && peeked > 0f && peeked != translation) {
            setTranslation(peeked);
        }
    }

    /** Moves the sheet so that its top is at translation from the bottom, and transforms the content. */
    private void setTranslation(float newTranslation) {
        translation = newTranslation;
        if (sheetView != null) {
            sheetView.setTranslationY(getHeight() - newTranslation);
        }
        viewTransformer.transformView(newTranslation, getHeight(), getHeight() / 2f, this, getChildAt(0));
    }

    /** Takes touches on the dimmed content above the sheet. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isSheetShowing() && event.getY() < sheetView.getY();
    }

    /** A tap on the dimmed content dismisses the sheet. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSheetShowing()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getY() < sheetView.getY()) {
            dismissSheet();
        }
        return true;
    }
}
