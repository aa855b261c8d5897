// Stand-in for the bottom-sheet library's view transformer (com.flipboard.bottomsheet), written from its callers.
package com.flipboard.bottomsheet;

import android.view.View;

/** Changes the content view as the sheet moves. */
public abstract class BaseViewTransformer {

    /**
     * Called as the sheet moves.
     *
     * @param translation       how far the sheet is open, 0 when closed
     * @param maxTranslation    translation when the sheet covers the whole layout
     * @param peekedTranslation translation when the sheet is opened to its peek height
     * @param parent            the layout holding the sheet
     * @param view              the content view under the sheet
     */
    public abstract void transformView(float translation, float maxTranslation, float peekedTranslation,
                                       BottomSheetLayout parent, View view);
}
