/*
 * Writes the basic device and runtime section of a crash report as text lines to a given stream.
 * compose sends each line through one ChainWriter on that stream and reuses a single
 * KeyValueBuilder, clearing it before each section. The kernel line is copied from a spawned
 * process into the same stream between writer calls, and since ChainWriter does not buffer, output
 * keeps call order. INSTANCE is the shared instance that getInstance returns.
 */
package app.crashreport;

import android.os.Build;

import com.alipay.common.exception.content.IContent;
import com.alipay.mywebview.sdk.setup.SdkVersionConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import app.content.BaseContent;
import app.content.KeyValueBuilder;

public class BasicInformation extends BaseContent {
    public static final String SEPARATOR2 = "*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***";
    public static final IContent INSTANCE = new BasicInformation();

    public static IContent getInstance() {
        return INSTANCE;
    }

    public static void writeValue(OutputStream os, Object value) throws IOException {
        os.write(value.toString().getBytes());
    }

    @Override
    public void compose(OutputStream os) throws Exception {

        ChainWriter writer = new ChainWriter(os);
        writer.write("(Powered by MYWeb Crash SDK)\n")

                .write("Build fingerprint: ")
                .write(Build.FINGERPRINT)
                .write("\n");

        KeyValueBuilder keyValueBuilder = new KeyValueBuilder();
        // The builder reaches the stream through ChainWriter.write, so its toString output is what
        // gets written.
        keyValueBuilder.putJoined("", Build.SUPPORTED_ABIS);
        keyValueBuilder.put("processor", Integer.toString(Runtime.getRuntime().availableProcessors()));
        keyValueBuilder.put("hardware", Build.HARDWARE);
        writer.write("Cpu information: ")
                .write(keyValueBuilder)
                .write("\n");

        // Read once so the Runtime and CrashSDK sections show the same ABI.
        String primaryAbi = Build.CPU_ABI;
        keyValueBuilder.clear()
                .putLong("start", System.currentTimeMillis()).putLong("maxheap", Runtime.getRuntime().maxMemory()).put("primaryabi", primaryAbi);
        writer.write("Runtime Information: ")
                .write(keyValueBuilder)
                .write("\n");

        keyValueBuilder.clear()
                .put("version", "")
                .put("subversion", "release")
                .putLong("versioncode", 1L);
        writer.write("Application Information: ")
                .write(keyValueBuilder)
                .write("\n");

        keyValueBuilder.clear()
                .put("version", SdkVersionConstants.PRODUCT_VERSION)
                .put("revision", "")
                .put("arch", primaryAbi);
        writer.write("CrashSDK Information: ")
                .write(keyValueBuilder)
                .write("\n");

        writer.write("kernel version: ");
        // No newline is written here, so this line ends with the command's own output; if exec
        // fails, its IOException leaves compose and the later lines are not written.
        BaseContent.copyStream(Runtime.getRuntime().exec("uname -s -r -v").getInputStream(), os);


        // A new random UUID is drawn per compose; Build.TIME is a long of milliseconds written as
        // its decimal string.
        writer.write("UUID: ").write(UUID.randomUUID()).write("\n")
                .write("Log Type: ").write("").write("\n")
                .write("Build time: ").write(Build.TIME).write("\n")
                .write("Build version incremental: ").write(Build.VERSION.INCREMENTAL).write("\n");


    }

    @Override
    public String getSeparator() {
        return BasicInformation.SEPARATOR2;
    }

    @Override
    public String getTag() {
        return "BasicInformation";
    }

    public class ChainWriter {
        public OutputStream stream;

        public ChainWriter(OutputStream stream) {
            this.stream = stream;
        }

        public static ChainWriter append(ChainWriter chain, Object value) throws IOException {
            return chain.write(value);
        }

        /**
         * Uses the platform default charset and returns this so calls chain; a null value throws
         * NullPointerException.
         */
        public final ChainWriter write(Object value) throws IOException {
            stream.write(value.toString().getBytes());

            return this;
        }
    }

}
