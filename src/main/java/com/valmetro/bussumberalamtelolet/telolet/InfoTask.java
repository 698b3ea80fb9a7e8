/*
 * Cancellation handle with AsyncTask's cancel signature.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface InfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
