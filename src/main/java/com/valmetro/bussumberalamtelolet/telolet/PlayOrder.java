/*
 * The two orders a playlist can use: as listed, or shuffled.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum PlayOrder {
    SEQUENTIAL,
    SHUFFLE
}
