package com.valmetro.bussumberalamtelolet.telolet;

/**
 * States of a background task: waiting, running, or finished as done, failed or cancelled.
 */
enum TaskState {
    PENDING,
    RUNNING,
    DONE,
    ERROR,
    CANCELLED
}
