/*
 * Cancellation handle with AsyncTask's cancel signature.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface BackgroundTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
