package com.valmetro.bussumberalamtelolet.telolet;

final class BlinkRunnable implements Runnable {
    final Audio111657 activity;

    BlinkRunnable(Audio111657 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.metadataRequested) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.metadataRequested = !this.activity.metadataRequested;
        }
    }
}
