/*
 * Keeps a start time in uptime milliseconds for a looping animation. update measures the time
 * since elapsedTime, restarts at 0 once that reaches getDuration() or goes negative, and hands the
 * offset to applyTime. pause and resume shift elapsedTime by the paused span, so playback
 * continues where it stopped.
 */
package animation;

import android.os.SystemClock;

import org.xmlpull.v1.XmlPullParser;

public abstract class Animation {

	public boolean skipFirstStart;
	public boolean running;
	public long elapsedTime;
	public boolean paused;
	public long pauseTime;

	public void reset() {
		running = false;
		skipFirstStart = true;
	}

	public void resume() {
		if (paused) {
			paused = false;
			elapsedTime += (SystemClock.uptimeMillis() - pauseTime);
		}
	}

	public void pause() {
		pauseTime = SystemClock.uptimeMillis();
		paused = true;
	}

	public void start() {
		if (running) {
			return;
		}

		running = true;

		// Right after reset, start only marks the animation running and leaves elapsedTime as it
		// was.
		if (skipFirstStart) {
			skipFirstStart = false;
		} else {
			elapsedTime = SystemClock.uptimeMillis();
			applyTime(0);
		}
	}

	public void stop() {
		if (running) {
			running = false;
			applyTime(0);
		}
	}

	public void update() {
		if (!running) {
			return;
		}

		long elapsed = SystemClock.uptimeMillis() - elapsedTime;

		if (elapsed >= getDuration() || elapsed < 0) {
			elapsedTime = SystemClock.uptimeMillis();
			elapsed = 0;
		}

		applyTime(elapsed);
	}

	public abstract void applyTime(long elapsed);

	public abstract boolean parseXml(XmlPullParser xml);

	public abstract long getDuration();

}
