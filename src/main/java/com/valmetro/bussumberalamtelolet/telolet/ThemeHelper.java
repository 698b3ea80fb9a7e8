package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.content.Context;

final class ThemeHelper {
    /** The action bar title of a screen of the given kind: the activity's own title, else the app name. */
    CharSequence lookup(Context context, String kind) {
        return context instanceof Activity ? ((Activity) context).getTitle() : context.getString(R.string.app_name);
    }
}
