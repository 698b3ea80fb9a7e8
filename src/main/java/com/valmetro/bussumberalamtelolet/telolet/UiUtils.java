/*
 * Static helpers for activity screens: reading an activity's manifest theme and applying it, and
 * setting the title and up button of the ActionBarSherlock action bar. handleOptionsItem answers
 * the about menu item by showing dialog 0 and returns false for any other item, so the caller can
 * handle it.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

final class UiUtils {
    static String getAppName(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    static int getThemeId(Activity activity) {
        try {
            // Reads the theme resource recorded for this activity's component; returns 0 when the
            // component cannot be found.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    static void setupActionBar(ActionBar actionBar, boolean homeAsUp, CharSequence title) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setTitle(title);
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        // Zero means no theme id, so the activity keeps its current theme.
        if (themeId != 0) {
            activity.setTheme(themeId);
        }
    }

    static void applyActionBarTheme(ActionBar actionBar, int themeId) {
        if (actionBar != null) {
            actionBar.show();
        }
    }

    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            // True tells the menu system the selection is consumed.
            return true;
        }
        return false;
    }
}
