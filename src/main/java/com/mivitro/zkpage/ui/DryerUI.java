/*
 * Adds nothing to WashUI and inherits all of its behaviour unchanged.
 */
package com.mivitro.zkpage.ui;

public final class DryerUI extends WashUI {
}
