// Stand-in for an outside hook (com.savegame.SavesRestoringPortable) that ProztApplication calls first
// in onCreate. That hook is not available here, so this does nothing.
package com.savegame;

import android.content.Context;

public class SavesRestoringPortable {

    /** Does nothing: the outside hook is not available here. */
    public static void DoSmth(Context context) {
    }
}
