/*
 * Converts between protobuf message objects and bytes using the Wire library: deserialize parses
 * bytes into an instance of a given message class, and serialize turns a Message back into bytes.
 */
package com.alipay.mobile.common.transport.utils;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.mpaas.thirdparty.squareup.wire.Wire;

import java.lang.reflect.Type;

/**
 * PB序列化处理类
 */
public class ProtobufUtil {

    /**
     * PB二进制流反序列化为PB对象
     */
    public static Object deserialize(Type type, byte[] data) {
        if (type == null) {
            throw new IllegalArgumentException("type maybe null");
        }

        if (!(type instanceof Class)) {
            throw new IllegalArgumentException("type is not Class Type");
        }
        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }
        // Any parse failure, such as malformed bytes, is logged and wrapped in an unchecked
        // RuntimeException.
        try {
            Class messageClass = (Class) type;
            return new Wire().parseFrom(data, messageClass);
        } catch (Throwable e) {
            LogUtil2.e("ProtobufUtil", "deserialize ex= " + e.toString());
            throw new RuntimeException(e);
        }
    }

    /**
     * PB对象序列化为二进制流
     */
    public static byte[] serialize(Object obj) {
        Message pbobj = null;
        if (obj instanceof Message) {
            pbobj = (Message) obj;
        }

        if (pbobj != null) {
            return pbobj.toByteArray();
        }

        // Null or non-Message input yields null rather than an exception.
        return null;
    }
}
