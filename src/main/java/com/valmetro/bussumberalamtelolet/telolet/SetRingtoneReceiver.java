package com.valmetro.bussumberalamtelolet.telolet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Shows the outcome of a ringtone request as a long toast. RINGTONE_SET produces the success
 * message, and any other action the failure message, which includes the error text from the
 * broadcast. Both messages name the ringtone type through the activity's label lookup.
 */
final class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio111657 activity;

    SetRingtoneReceiver(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing type extra falls back to 0 before the label is looked up.
        String label = this.activity.getRingtoneTypeLabel(intent.getIntExtra("com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.RINGTONE_TYPE", 0));
        String message = "com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.RINGTONE_SET".equals(intent.getAction())
                ? this.activity.getString(R.string.ringtone_set, label)
                : this.activity.getString(R.string.unable_to_set_ringtone, label, intent.getStringExtra("com.valmetro.bussumberalamtelolet.telolet.SetRingtoneService.ERROR_MESSAGE"));
        Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
    }
}
