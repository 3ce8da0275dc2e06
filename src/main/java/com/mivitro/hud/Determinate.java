/*
 * Contract for views showing progress as a fraction of a maximum.
 */
package com.mivitro.hud;

public interface Determinate {
    void setMax(int max);
    void setProgress(int progress);
}
