// Stand-in for mPaaS's relocated Wire message base (com.mpaas.thirdparty.squareup.wire.Message, host library, not
// on Maven Central under this name): the real Wire 1.x message (wire-runtime), whose Datatype, Label, copy helpers,
// hash cache and toByteArray the messages inherit, plus mPaaS's fillTagValue, which sets the field of a tag.
package com.mpaas.thirdparty.squareup.wire;

import java.lang.reflect.Field;

public abstract class Message extends com.squareup.wire.Message {
    protected Message() { }

    protected Message(Message other) { }

    /** Sets the field annotated with this tag (by either ProtoField) to the value; messages may override it. */
    public Message fillTagValue(int tag, Object value) {
        for (Field f : getClass().getFields()) {
            ProtoField mp = f.getAnnotation(ProtoField.class);
            com.squareup.wire.ProtoField sq = f.getAnnotation(com.squareup.wire.ProtoField.class);
            if ((mp != null && mp.tag() == tag) || (sq != null && sq.tag() == tag)) {
                try {
                    f.set(this, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                break;
            }
        }
        return this;
    }
}
