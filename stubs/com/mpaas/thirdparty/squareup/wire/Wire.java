// Stand-in for mPaaS's relocated Wire parser (com.mpaas.thirdparty.squareup.wire.Wire): hands on to the real Wire 1.x
// parser (wire-runtime).
package com.mpaas.thirdparty.squareup.wire;

import java.io.IOException;

public final class Wire {
    private final com.squareup.wire.Wire wire;

    public Wire(Class<?>... extensionClasses) {
        this.wire = new com.squareup.wire.Wire(extensionClasses);
    }

    public <M extends com.squareup.wire.Message> M parseFrom(byte[] data, Class<M> messageClass) throws IOException {
        return wire.parseFrom(data, messageClass);
    }
}
