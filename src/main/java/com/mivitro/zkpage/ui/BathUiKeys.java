/*
 * Defines the single public string constant BATH_OPENED.
 */
package com.mivitro.zkpage.ui;

import org.jetbrains.annotations.NotNull;

public final class BathUiKeys {
   @NotNull
   public static final String BATH_OPENED = "BathUI_isOpened";
}
