/*
 * Reports each value of a sensor event as a decimal string under the key at the same index; keys
 * is cloned, so later edits to the caller's array have no effect here.
 */
package app.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import reporting.DataReporter;

public class BaseSensor {
	public DataReporter reporter;
	public int sensorType;
	public Sensor sensor;
	public String[] keys;
	
	public boolean enabled;
	
	public BaseSensor(DataReporter reporter, String name, int sensorType, Sensor sensor, String[] keys) {
		this.reporter = reporter;
		this.sensorType = sensorType;
		this.sensor = sensor;
		if(keys != null) this.keys = keys.clone();
	}
	
	public void reset() {
		
	}
	
	public void onSensorChanged(SensorEvent event) {
		try {
			if(keys != null && keys.length > 0) {
				int limit = event.values.length;
				for(int i = 0; i < limit; i++) {
					// Any exception, such as an index past the end of keys when the event has more
					// values, silently ends the loop.
					String key = keys[i];
					if(key != null) {
						reporter.report(key, ""+event.values[i]);
					}
				}
			}
		} catch(Throwable t) {}
	}
}
