package com.valmetro.bussumberalamtelolet.telolet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutItemOfEachScreenOpensTheAboutDialog() {
        AppHost host = new AppHost();
        // The same host serves both screens, so its services are created once and shared.
        for (Class<? extends Activity> screen : java.util.List.of(Audio111657.class, Gallery79483.class)) {
            Activity activity = host.start(screen);
            // clickMenuItem returns false when no item with this id was found, so the assertion
            // catches a screen missing the item.
            assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
            // The dialog is found as the most recent one shown, rather than through the activity.
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
            assertEquals("Build 4.6.2/336", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
            assertEquals("Copyright © 2016", ((TextView) dialog.findViewById(R.id.copyright)).getText().toString());
            // Dismissed before the next screen opens its own dialog.
            dialog.dismiss();
        }
    }
}
