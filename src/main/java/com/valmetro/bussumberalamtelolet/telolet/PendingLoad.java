/*
 * An empty final class with no fields, constructors or methods.
 */
package com.valmetro.bussumberalamtelolet.telolet;

final class PendingLoad {
}
