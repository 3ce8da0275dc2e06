/*
 * Ticks a list of animations on the main thread by re-posting message 0 to a main-looper Handler.
 * Each tick updates every animation and schedules the next one frameDelay - 3 ms later, and the
 * loop ends once config.disabled is set. resume restarts the loop, and pause removes pending ticks
 * before pausing each animation.
 */
package animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import engine.AnimationConfig;

public class AnimationManager {

	public ArrayList<Animation> animations;
	public Handler handler;
	public AnimationConfig config;

	public AnimationManager(AnimationConfig config) {
		this.config = config;
		animations = new ArrayList<Animation>();

		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (AnimationManager.this.config.disabled) {
					removeMessages(0);
					return;
				}

				for (Animation animation : animations) {
					animation.update();
				}

				sendEmptyMessageDelayed(0, AnimationManager.this.config.frameDelay - 3);
			}

		};
	}

	public void clear() {
		animations.clear();
		handler.removeMessages(0);
	}

	public void add(Animation anim) {
		animations.add(anim);
	}

	public void resume() {
		if (animations.size() > 0) {
			for (Animation animation : animations) {
				animation.resume();
			}

			// When the list is empty, no tick is scheduled.
			handler.sendEmptyMessageDelayed(0, config.frameDelay);
		}
	}

	public void pause() {
		handler.removeMessages(0);

		for (Animation animation : animations) {
			animation.pause();
		}
	}

}
