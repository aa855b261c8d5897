package caldaza.cm.proztdashboard;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Dims the screen, highlights the given view and shows the text below it until the user taps.
 */
public class ShowcaseStart {

    public ShowcaseStart(Activity activity, View target, String text) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xAA000000);

        int[] rootPos = new int[2];
        int[] targetPos = new int[2];
        root.getLocationInWindow(rootPos);
        target.getLocationInWindow(targetPos);
        View highlight = new View(activity);
        highlight.setBackgroundColor(0x55FFFFFF);
        FrameLayout.LayoutParams highlightParams =
                new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        highlightParams.leftMargin = targetPos[0] - rootPos[0];
        highlightParams.topMargin = targetPos[1] - rootPos[1];
        overlay.addView(highlight, highlightParams);

        TextView textView = new TextView(activity);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(18);
        textView.setPadding(32, 32, 32, 32);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = highlightParams.topMargin + target.getHeight();
        overlay.addView(textView, textParams);

        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
            }
        });
        root.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
