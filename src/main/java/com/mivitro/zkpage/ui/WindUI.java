/*
 * Extends DrinkUI, changing only getName to return a fixed label.
 */
package com.mivitro.zkpage.ui;

import org.jetbrains.annotations.NotNull;

public final class WindUI extends DrinkUI {
    @NotNull
    @Override
    public String getName() {
        return "吹风";
    }
}
