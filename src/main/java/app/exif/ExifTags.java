/*
 * Extends the platform ExifInterface only to add a filename constructor and tag-name constants,
 * which are the key strings its attribute getters and setters take.
 */
package app.exif;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * ExifInterface with the names of a few EXIF and GPS tags.
 */
public class ExifTags extends ExifInterface {

    public static final String F_NUMBER = "FNumber";
    public static final String EXPOSURE_TIME = "ExposureTime";
    public static final String ISO_SPEED_RATINGS = "ISOSpeedRatings";
    public static final String FOCAL_LENGTH = "FocalLength";

    public static final String GPS_ALTITUDE = "GPSAltitude";
    public static final String GPS_ALTITUDE_REF = "GPSAltitudeRef";
    public static final String GPS_DATE_STAMP = "GPSDateStamp";
    public static final String GPS_TIME_STAMP = "GPSTimeStamp";
    public static final String GPS_PROCESSING_METHOD = "GPSProcessingMethod";

    /**
     * An IOException from the superclass opening or reading the file propagates, so no object
     * exists on failure.
     */
    public ExifTags(String filename) throws IOException {
        super(filename);
    }
}
