// Stand-in for mPaaS's relocated Wire message base (com.mpaas.thirdparty.squareup.wire.Message): the real Wire 1.x
// message (wire-runtime).
package com.mpaas.thirdparty.squareup.wire;

public abstract class Message extends com.squareup.wire.Message {
}
