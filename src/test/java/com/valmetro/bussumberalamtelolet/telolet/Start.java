/*
 * Runs the app the way a launcher would: it queries the manifest for every activity that handles
 * MAIN with the LAUNCHER category in this package. It starts each one, runs its started work and
 * prints its title. It then prints each list row's text, or for a grid only its item count.
 */
package com.valmetro.bussumberalamtelolet.telolet;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start (README): opens each launcher screen of the manifest and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName());
        for (ResolveInfo info : host.app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // The activity class is loaded by the name found in the manifest.
            Activity activity = host.start(Class.forName(info.activityInfo.name).asSubclass(Activity.class));
            host.runStarted();
            System.out.println("== " + info.activityInfo.name + ": " + activity.getTitle());
            ListView list = activity.findViewById(android.R.id.list);
            GridView grid = activity.findViewById(R.id.gridview);
            // A list's adapter is used first, then a grid's; with neither it stays null.
            ListAdapter adapter = list != null ? list.getAdapter() : grid != null ? grid.getAdapter() : null;
            for (int i = 0; list != null && adapter != null && i < adapter.getCount(); i++) {
                System.out.println("  row " + i + ": " + text(adapter.getView(i, null, list)));
            }
            if (grid != null) {
                // Grid cells hold images, so only their count is printed.
                System.out.println("  grid items: " + (adapter == null ? 0 : adapter.getCount()));
            }
        }
    }

    /**
     * A TextView gives its text plus a space, a ViewGroup joins its children's text depth first,
     * and any other view gives an empty string.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
