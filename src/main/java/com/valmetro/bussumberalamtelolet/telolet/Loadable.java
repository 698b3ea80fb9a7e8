/*
 * Adds nothing to InfoTask beyond its cancel method.
 */
package com.valmetro.bussumberalamtelolet.telolet;

interface Loadable extends InfoTask {
}
