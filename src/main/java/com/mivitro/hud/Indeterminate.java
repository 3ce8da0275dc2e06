/*
 * Contract for views whose animation speed is scaled by a factor.
 */
package com.mivitro.hud;

public interface Indeterminate {
    void setAnimationSpeed(float scale);
}
