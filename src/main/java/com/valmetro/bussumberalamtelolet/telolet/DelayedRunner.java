package com.valmetro.bussumberalamtelolet.telolet;

import android.os.Handler;

/** Runs a runnable every delayMillis while scheduled (Audio111657 sets and clears the flag). */
final class DelayedRunner {
    final Handler handler = new Handler();
    final long delayMillis = 500L;
    boolean scheduled;
    final Runnable task;

    DelayedRunner(final Runnable runnable) {
        this.task = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                if (DelayedRunner.this.scheduled) {
                    DelayedRunner.this.handler.postDelayed(this, DelayedRunner.this.delayMillis);
                }
            }
        };
    }
}
