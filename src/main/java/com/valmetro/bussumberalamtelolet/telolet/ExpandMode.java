/*
 * Ways a playlist can be expanded; AUTOMATIC is the only mode defined.
 */
package com.valmetro.bussumberalamtelolet.telolet;

enum ExpandMode {
    AUTOMATIC
}
