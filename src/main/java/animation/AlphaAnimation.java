/*
 * Drives the target's extra alpha from a list of timed key frames read from XML. parseXml reads
 * each "Alpha" start tag until the closing "AlphaAnimation" tag, appends a frame in document order
 * and raises duration to the largest time seen. applyTime scans the frames in list order, so it
 * relies on them having been added in ascending time. It interpolates between the last frame
 * before elapsed and the first frame at or after it, and sends the result to the target only when
 * it differs from lastAlpha.
 */
package animation;

import java.io.IOException;
import java.util.ArrayList;

import com.zk.adengine.lk_expression.Expression;
import com.zk.adengine.lk_sdk.interfaces.AnimationTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlphaAnimation extends Animation {

	public static class AlphaKeyFrame {
		public Expression value;
		public long time;

		public AlphaKeyFrame(Expression value, long time) {
			this.value = value;
			this.time = time;
		}
	}

	public ArrayList<AlphaKeyFrame> keyFrames;
	public AnimationTarget target;
	public long duration;

	/**
	 * Starts at -1 so that the first value in the usual range differs and is sent to the target.
	 */
	public float lastAlpha;

	public AlphaAnimation(AnimationTarget target) {
		this.target = target;
		keyFrames = new ArrayList<AlphaKeyFrame>();
		lastAlpha = -1;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void applyTime(long elapsed) {
		// linear interpolation: P = P0 + t * (P1 - P0)
		float alpha = 0, p0 = 0, p1 = 0;
		// t0 and p0 start at 0, so before the first frame the value ramps up from 0 at time 0; for
		// example, with frames 0 ms=0 and 500 ms=1 and elapsed 250, the first frame becomes the
		// start point and alpha = 0 + 250/500 * 1 = 0.5.
		long t0 = 0, t1 = 0;
		int size = keyFrames.size();
		AlphaKeyFrame frame;
		for (int n = 0; n < size; n++) {
			frame = keyFrames.get(n);
			t1 = frame.time;
			p1 = frame.value.getValue();

			if (elapsed > frame.time) {
				t0 = frame.time;
				p0 = frame.value.getValue();
			} else {
				// An exact hit uses the frame's value directly, which also avoids dividing by zero
				// when elapsed is 0 and the first frame is at time 0.
				if (elapsed == t1) {
					if (!((Float) p1).equals(lastAlpha)) {
						target.setExtraAlpha(p1);
						lastAlpha = p1;
					}
				} else {
					alpha = p0 + ((float) (elapsed - t0) / (float) (t1 - t0)) * (p1 - p0);
					if (!((Float) alpha).equals(lastAlpha)) {
						target.setExtraAlpha(alpha);
						lastAlpha = alpha;
					}
				}

				// Stops at the first frame at or after elapsed; if elapsed is past every frame,
				// the loop ends without touching the target.
				return;
			}
		}
	}

	@Override
	public boolean parseXml(XmlPullParser xml) {
		try {
			while (true) {
				int event = xml.next();

				if (event == XmlPullParser.END_DOCUMENT) {
					return false;
				} else if (event == XmlPullParser.START_TAG) {
					if (xml.getName().equals("Alpha")) {
						Expression value = new Expression(target.getEngineUtil(), null, xml
								.getAttributeValue(null, ""), 0, null, false);
						long time = Long.parseLong(xml.getAttributeValue(null, "time"));

						// Animation.update wraps elapsed back to 0 once it reaches this largest
						// frame time.
						if (time > duration) duration = time;

						addKeyFrame(value, time);
					}
				} else if (event == XmlPullParser.END_TAG) {
					// True only on the matching end tag; reaching the end of the document or a
					// parser or IO error yields false.
					if (xml.getName().equals("AlphaAnimation")) return true;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public final void addKeyFrame(Expression value, long time) {
		AlphaKeyFrame frame = new AlphaKeyFrame(value, time);
		keyFrames.add(frame);
	}

}
