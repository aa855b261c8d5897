/*
 * Shrinks and lowers the content view behind a bottom sheet as the sheet slides up. It tints the
 * sheet layout's background while the sheet is between rest positions.
 */
package caldaza.cm.proztdashboard.placeholders;

import android.graphics.Color;
import android.view.View;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;

import caldaza.cm.proztdashboard.R;

public class InsetViewTransformer extends BaseViewTransformer {
    @Override
    public void transformView(float translation, float maxTranslation, float peekedTranslation, BottomSheetLayout parent, View view) {
        // Progress runs from 0 at rest to 1 at the peeked position and stays at 1 beyond it, so
        // scale goes from 1.0 down to 0.9; halfway to the peek, scale is 0.95.
        float progress = Math.min(translation / peekedTranslation, 1.0f);
        float scale = 1.0f - progress + 0.9f * progress;
        view.setScaleX(scale);
        view.setScaleY(scale);
        // At translation 0 or at the full parent height the background is cleared and the hardware
        // layer is dropped. It is only kept while the sheet is in between.
        if (translation == 0.0f || translation == parent.getHeight()) {
            parent.setBackgroundColor(Color.TRANSPARENT);
            ensureLayer(view, View.LAYER_TYPE_NONE);
        } else {
            parent.setBackgroundColor(view.getResources().getColor(R.color.home_background));
            ensureLayer(view, View.LAYER_TYPE_HARDWARE);
        }

        // Shift up so the scaled view keeps its top edge in place.
        float topCompensationMargin = -view.getHeight() * (1f - scale) / 2.0f;
        // Adds a downward shift of up to 20 density-independent pixels, converted to pixels by the
        // display density.
        view.setTranslationY(topCompensationMargin + 20.0f * progress * view.getContext().getResources().getDisplayMetrics().density);
    }

    private void ensureLayer(View view, int layer) {
        if (view.getLayerType() != layer) {
            view.setLayerType(layer, null);
        }
    }
}
