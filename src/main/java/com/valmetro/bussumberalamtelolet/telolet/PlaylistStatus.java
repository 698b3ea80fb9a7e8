package com.valmetro.bussumberalamtelolet.telolet;

/**
 * Life-cycle states a playlist passes through while loading, expanding and saving, including their
 * error and cancel outcomes.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    EXPANDING,
    SAVING,
    STALE,
    FRESH,
    NOT_FOUND,
    ERROR_LOADING,
    ERROR_SAVING,
    SAVED,
    CANCELLED_LOADING,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    EXPANDED
}
