/*
 * Moves the target along timed key frames, each holding x and y expressions, parsed from
 * "Position" tags until the closing "PositionAnimation" tag; duration tracks the largest frame
 * time. applyTime scans the frames in list order and keeps the last frame before elapsed as the
 * start point. It interpolates x and y with the same fraction toward the first frame at or after
 * elapsed, and calls setPosition only when either coordinate changed from lastX or lastY.
 */
package animation;

import java.io.IOException;
import java.util.ArrayList;

import com.zk.adengine.lk_expression.Expression;
import com.zk.adengine.lk_sdk.interfaces.AnimationTarget;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PositionAnimation extends Animation {

	public static class PositionKeyFrame {
		public Expression x;
		public Expression y;
		public long time;

		public PositionKeyFrame(Expression x, Expression y, long time) {
			this.x = x;
			this.y = y;
			this.time = time;
		}
	}

	public ArrayList<PositionKeyFrame> keyFrames;
	public AnimationTarget target;
	public long duration;

	/**
	 * Both start at -1 so that the first position in the usual range differs and is sent.
	 */
	public float lastX;
	public float lastY;

	public PositionAnimation(AnimationTarget target) {
		this.target = target;
		keyFrames = new ArrayList<PositionKeyFrame>();
		lastX = -1;
		lastY = -1;
	}

	@Override
	public long getDuration() {
		return duration;
	}

	@Override
	public void applyTime(long elapsed) {
		// linear interpolation: P = P0 + t * (P1 - P0)
		float p0, p1, y0, x = 0, y = 0;
		long t0 = 0, t1 = 0;
		// The start point begins at the origin at time 0; for example, with frames (0,0) at 0 ms
		// and (100,40) at 200 ms and elapsed 50, the fraction is 50/200 = 0.25, giving x 25 and y
		// 10.
		p0 = p1 = y0 = 0;
		int size = keyFrames.size();
		PositionKeyFrame frame;
		for (int n = 0; n < size; n++) {
			frame = keyFrames.get(n);
			t1 = frame.time;
			p1 = frame.x.getValue();

			if (elapsed > frame.time) {
				t0 = frame.time;
				p0 = frame.x.getValue();
				y0 = frame.y.getValue();
			} else {
				if (elapsed == t1) {
					// The position is sent when either coordinate differs, so a move on one axis
					// alone still reaches the target.
					if (!((Float) p1).equals(lastX) || !((Float) frame.y.getValue()).equals(lastY)) {
						target.setPosition(p1, frame.y.getValue());
						lastX = p1;
						lastY = frame.y.getValue();
					}
				} else {
					x = p0 + ((float) (elapsed - t0) / (float) (t1 - t0)) * (p1 - p0);
					y = y0 + ((float) (elapsed - t0) / (float) (t1 - t0)) * (frame.y.getValue() - y0);

					if (!((Float) x).equals(lastX) || !((Float) y).equals(lastY)) {
						target.setPosition(x, y);
						lastX = x;
						lastY = y;
					}
				}

				// If elapsed is past every frame, the loop ends without moving the target.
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
					if (xml.getName().equals("Position")) {
						Expression x = new Expression(target.getEngineUtil(), null, xml
								.getAttributeValue(null, ""), 0, null, true);
						Expression y = new Expression(target.getEngineUtil(), null, xml
								.getAttributeValue(null, ""), 0, null, true);
						long time = Long.parseLong(xml.getAttributeValue(null, "time"));

						if (time > duration) duration = time;

						addKeyFrame(x, y, time);
					}
				} else if (event == XmlPullParser.END_TAG) {
					// True only on the matching end tag; the end of the document or a parser or IO
					// error gives false.
					if (xml.getName().equals("PositionAnimation")) return true;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public final void addKeyFrame(Expression x, Expression y, long time) {
		PositionKeyFrame frame = new PositionKeyFrame(x, y, time);
		keyFrames.add(frame);
	}

}
