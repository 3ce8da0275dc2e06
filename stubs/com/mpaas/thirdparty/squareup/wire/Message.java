// Stand-in for mPaaS's repackaged Wire Message (host library, not on Maven Central under this name): the base the
// generated messages extend, whose decoder sets each field through fillTagValue.
package com.mpaas.thirdparty.squareup.wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Message {
    public enum Datatype { INT32, INT64, UINT32, UINT64, BOOL, STRING, BYTES, ENUM, MESSAGE, DOUBLE, FLOAT }

    public enum Label { OPTIONAL, REQUIRED, REPEATED, PACKED }

    protected transient int hashCode;

    protected Message() { }

    protected Message(Message other) { }

    public abstract Message fillTagValue(int tag, Object value);

    protected static <T> List<T> copyOf(List<T> source) { return source == null ? null : new ArrayList<>(source); }

    protected static <T> List<T> immutableCopyOf(List<T> source) {
        return source == null ? Collections.<T>emptyList() : Collections.unmodifiableList(new ArrayList<>(source));
    }

    protected boolean equals(Object a, Object b) { return a == b || (a != null && a.equals(b)); }
}
