package app.proto;

import com.mpaas.thirdparty.squareup.wire.Message;

/** One element of ProtoMessage's repeated field (tag 11); it carries no fields of its own. */
public final class ProtoEntry extends Message {
    @Override
    public ProtoEntry fillTagValue(int tag, Object value) {
        return this;
    }
}
