/*
 * Why a playlist advances: a user skip, or a track ending.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum AdvanceReason {
    MANUAL,
    COMPLETED
}
