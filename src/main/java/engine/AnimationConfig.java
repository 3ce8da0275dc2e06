package engine;

/** How the animation manager runs: whether animations are off, and the time between frames (ms). */
public class AnimationConfig {
    public boolean disabled;
    public long frameDelay = 16;
}
