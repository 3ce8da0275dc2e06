package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import reporting.DataReporter;

/**
 * Reports three axis values. When there are more than three keys, it also reports a tilt or
 * rotation angle under keys[3].
 */
public class MotionSensor extends BaseSensor {
	
	public static int MIN_EVENT_INTERVAL_MS = 250; //window after the first gyroscope reading in which large rotations are skipped
	
	public float[] smoothed;
	public float baseX;
	public float baseY;
	public boolean hasBaseline = false;
	public long startTime;
	
	public float angleX;
	public float angleY;
	public float angleZ;
	public boolean hasRotation;
	
	public float lastGyroTimestamp;
	private long lastGyroTimestampNs;
	

	
	public MotionSensor(DataReporter reporter, String name, int sensorType, Sensor sensor, String[] keys, SensorManager manager) {
		super(reporter, name, sensorType, sensor, keys);
		this.baseX = baseY = 0;
		startTime = 0;
		try {
			//no sensor given: fall back on the accelerometer
			if(this.sensor == null) {
				this.sensorType = Sensor.TYPE_ACCELEROMETER;
				this.sensor = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if(this.sensor == null) {
					// smoothed stays null here, so the accelerometer path later throws inside its
					// catch and reports nothing.
					return;
				}
			}
			//buffer for the smoothed accelerometer values
			smoothed = new float[3];
		} catch(Throwable t) {}
	}
	
	public void reset() {
		super.reset();
		hasBaseline = false;
		startTime = 0;
	}
	
	public void onSensorChanged(SensorEvent event) {
		try {
			// keys needs at least three entries. Fewer entries throw after the earlier keys are
			// reported, and the throw is swallowed.
			int limit = 3; //values for the first three keys
			for(int i = 0; i < limit; i++) {
				String key = keys[i];
				if(key != null) {
					//smooth the values from the accelerometer
					if(sensorType == Sensor.TYPE_ACCELEROMETER) {
						// Each new sample has weight 0.15 and smoothing starts from 0: a steady
						// 9.8 reads 1.47 after one event and 2.72 after two.
						smoothed[i] = 0.85f*smoothed[i] + 0.15f*(event.values[i]);
						this.reporter.report(key, ""+smoothed[i]);
					} else {
						//other sensors: report scaled values without smoothing
						this.reporter.report(key, ""+(event.values[i]*10f));
					}
				}
			}
			if(keys.length > 3) {
				processEvent(event);
			}
		} catch(Throwable t) {}
	}
	
	public final void processEvent(SensorEvent event) {
		try {
			if(sensor == null) return;
			if(sensorType == Sensor.TYPE_ACCELEROMETER) {
				float x = event.values[0];
				float y = event.values[1];
				float z = event.values[2];
				//establish device orientation baseline
				if(hasBaseline == false) {
					// The first reading only sets the baseline and reports nothing. reset() makes
					// the next reading the new baseline.
					this.baseX = x;
					this.baseY = y;
					this.hasBaseline = true;
				} else {
					
					if(keys.length > 3) {
						float diffXabs = Math.abs(baseX - x);
						// With z < 0 the difference includes 2 × 9.8: baseX 0 and x 0 give 19.6,
						// which reports 180 degrees.
						float diffZAcc = Math.abs(Math.abs(baseX)-Math.abs(x)+(9.8f*2));
						float diffX = z < 0 ? (diffZAcc) : diffXabs;
						float diffY = Math.abs(baseY - y);
						float diff = Math.max(diffX, diffY); //choose biggest difference
						// A change of 9.8 maps to 90 degrees, so 4.9 maps to 45.
						float tiltAngle = (diff/9.8f)*90f;
						this.reporter.report(keys[3], ""+tiltAngle);
					}
				}
			} else if(sensorType == Sensor.TYPE_GYROSCOPE) {
				float gyroX = 0;
				float gyroY = 0;
				float gyroZ = 0;
				//calculate how much the angle has changed since the previous reading
				if(lastGyroTimestamp != 0) {  //ignore the first reading, it has no previous timestamp
					// startTime is set once until reset(). Because reset() leaves hasRotation
					// true, the skip window applies only before the first counted step.
					if(startTime == 0) { //start the timer on the first usable reading
						startTime = System.currentTimeMillis();
					}
					//calculate how much time has passed between the two sensor events
					float timeDiff = (float)((event.timestamp - lastGyroTimestampNs) * 0.000000001d); // ns to s
					
					// Rate in rad/s times seconds gives radians: 0.5 rad/s over 0.02 s is 0.01
					// rad, about 0.57 degrees.
					float x = event.values[0]*timeDiff;
					gyroX = (float)Math.toDegrees(x);
					float y = event.values[1]*timeDiff;
					gyroY = (float)Math.toDegrees(y);
					float z = event.values[2]*timeDiff;
				
					gyroZ = (float)Math.toDegrees(z);
					if(hasRotation == false) {
						//before any rotation is counted, large changes are skipped shortly after the start
						if(Math.abs(gyroX) > 3 || Math.abs(gyroY) > 3 || Math.abs(gyroZ) > 3) {
							
							if((System.currentTimeMillis() - startTime) > MIN_EVENT_INTERVAL_MS) {
								//past the start window
							} else {
								// Returning skips the timestamp update, so the next step's time
								// difference also spans the dropped reading.
								return;
							}
						}
					}
					// The angles accumulate with sign and reset() does not clear them.
					this.angleX += gyroX;
					this.angleY += gyroY;
					this.angleZ += gyroZ;
					this.hasRotation = true;
					float angleX = Math.abs(this.angleX);
					float angleY = Math.abs(this.angleY);
					float angleZ = Math.abs(this.angleZ);
					if(keys.length > 3) {
						// Reports the largest absolute accumulated angle of the three axes.
						float angle = Math.max(angleX, angleY);
						angle = Math.max(angle, angleZ);
						this.reporter.report(keys[3], ""+angle);
					}
				}
				// Also runs for the first gyroscope reading, which only records its timestamp.
				lastGyroTimestamp = event.timestamp;
				lastGyroTimestampNs = event.timestamp;
			}
		} catch(Exception e) {
			
		}
	}
	

}
