/*
 * InputStreamEntity whose writeTo only delegates to the superclass, so it streams exactly as its
 * parent does.
 */
package app.transport.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.InputStreamEntity;

public class StreamEntity extends InputStreamEntity {
    public StreamEntity(InputStream inputStream, long len) {
        super(inputStream, len);
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        super.writeTo(outputStream);
    }
}
