/*
 * A single player kind, with STREAM as its only constant.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum PlayerType {
    STREAM
}
