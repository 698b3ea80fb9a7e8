package com.valmetro.bussumberalamtelolet.telolet;

/** Stand-in for the original app's analytics service, which is not part of this build: never enabled. */
final class Analytics {
    static boolean isEnabled() {
        return false;
    }
}
