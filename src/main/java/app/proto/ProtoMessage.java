/*
 * Defines a protobuf message with nine string fields, one 64-bit timestamp and a repeated list of
 * ProtoEntry, each bound to a tag by its ProtoField annotation. fillTagValue stores a value into
 * the field for a given tag. The copy constructor duplicates another message, and equals and
 * hashCode compare and hash all eleven fields.
 */
package app.proto;

import com.mpaas.thirdparty.squareup.wire.Message;
import com.mpaas.thirdparty.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

public final class ProtoMessage extends Message {

    /**
     * Fields are declared out of tag order. Tags 1 to 11 are each used once, and the TAG_
     * constants, ProtoField tags and fillTagValue cases must agree.
     */
    public static final int TAG_CHANNEL = 9;

    public static final String DEFAULT_CHANNEL = "";

    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public java.lang.String channel;

    public static final int TAG_ENTRIES = 11;

    public static final List<ProtoEntry> DEFAULT_ENTRIES = Collections.emptyList();

    /**
     * Tag 11 is the only repeated, non-scalar field.
     */
    @ProtoField(label = Label.REPEATED, tag = 11)
    public java.util.List<ProtoEntry> entries;

    public static final int TAG_MESSAGE = 6;

    public static final String DEFAULT_MESSAGE = "";

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public java.lang.String message;

    public static final int TAG_DESCRIPTION = 2;

    public static final String DEFAULT_DESCRIPTION = "";

    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public java.lang.String description;

    public static final int TAG_REGION = 8;

    public static final String DEFAULT_REGION = "";

    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public java.lang.String region;

    public static final int TAG_IMAGE_URL = 4;

    public static final String DEFAULT_IMAGE_URL = "";

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public java.lang.String imageUrl;

    public static final int TAG_CODE = 5;

    public static final String DEFAULT_CODE = "";

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public java.lang.String code;

    public static final int TAG_NAME = 1;

    public static final String DEFAULT_NAME = "";

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public java.lang.String name;

    public static final int TAG_TIMESTAMP = 10;

    public static final Long DEFAULT_TIMESTAMP = 0L;

    /**
     * Tag 10 is the only numeric field: an INT64 held as a boxed Long, so it is nullable like the
     * strings.
     */
    @ProtoField(tag = 10, type = Message.Datatype.INT64)
    public Long timestamp;

    public static final int TAG_TOKEN = 7;

    public static final String DEFAULT_TOKEN = "";

    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public java.lang.String token;

    public static final int TAG_URL = 3;

    public static final String DEFAULT_URL = "";

    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public java.lang.String url;

    /**
     * Leaves every field null.
     */
    public ProtoMessage() {
    }

    /**
     * Copies all eleven fields from another message. A null argument is still passed to super,
     * after which every field stays null.
     */
    public ProtoMessage(app.proto.ProtoMessage builder) {
        super(builder);
        if (builder == null) {
            return;
        }
        this.name = builder.name;
        this.description = builder.description;
        this.url = builder.url;
        this.imageUrl = builder.imageUrl;
        this.code = builder.code;
        this.message = builder.message;
        this.token = builder.token;
        this.region = builder.region;
        this.channel = builder.channel;
        this.timestamp = builder.timestamp;
        // entries goes through Message.copyOf, while the other fields are assigned directly
        // because they are immutable strings or a Long.
        this.entries = Message.copyOf(builder.entries);
    }

    @Override
    public ProtoMessage fillTagValue(final int tag, final Object value) {
        // Maps a tag to its field and casts value to that field's type, so a value of the wrong
        // type throws ClassCastException. Tags outside 1 to 11 are ignored, and this is returned
        // for chaining.
        switch(tag) {
            case 1:
                name = (String)value;
                break;
            case 2:
                description = (String)value;
                break;
            case 3:
                url = (String)value;
                break;
            case 4:
                imageUrl = (String)value;
                break;
            case 5:
                code = (String)value;
                break;
            case 6:
                message = (String)value;
                break;
            case 7:
                token = (String)value;
                break;
            case 8:
                region = (String)value;
                break;
            case 9:
                channel = (String)value;
                break;
            case 10:
                timestamp = (Long)value;
                break;
            case 11:
                // The list is stored through Message.immutableCopyOf rather than as given.
                entries = Message.immutableCopyOf((List<ProtoEntry>)value);
                break;
        }
        return this;
    }

    @Override
    public boolean equals(final Object object) {
        if(object == this) {
            return true;
        }
        if(!(object instanceof app.proto.ProtoMessage)){
            return false;
        }
        app.proto.ProtoMessage other = (app.proto.ProtoMessage)object;
        // Two messages are equal when all eleven fields match pairwise through the inherited
        // two-argument equals helper.
        return (equals(name, other.name)) && (equals(description, other.description)) && (equals(url, other.url))
                && (equals(imageUrl, other.imageUrl)) && (equals(code, other.code)) && (equals(message, other.message))
                && (equals(token, other.token)) && (equals(region, other.region)) && (equals(channel, other.channel))
                && (equals(timestamp, other.timestamp)) && (equals(entries, other.entries));
    }

    @Override
    public int hashCode() {
        // The result is cached in the inherited hashCode field, where 0 means not yet computed, so
        // fields changed after the first call do not change the returned value.
        int result = hashCode;
        if(result == 0) {
            // Folds the fields in with multiplier 37 in tag order. A null scalar adds 0, but a
            // null entries adds 1; for example, with every field null the result stays 0 until the
            // last step gives 0 * 37 + 1 = 1.
            result = (name != null ? name.hashCode() : 0);
            result = result * 37 + (description != null ? description.hashCode() : 0);
            result = result * 37 + (url != null ? url.hashCode() : 0);
            result = result * 37 + (imageUrl != null ? imageUrl.hashCode() : 0);
            result = result * 37 + (code != null ? code.hashCode() : 0);
            result = result * 37 + (message != null ? message.hashCode() : 0);
            result = result * 37 + (token != null ? token.hashCode() : 0);
            result = result * 37 + (region != null ? region.hashCode() : 0);
            result = result * 37 + (channel != null ? channel.hashCode() : 0);
            result = result * 37 + (timestamp != null ? timestamp.hashCode() : 0);
            result = result * 37 + (entries != null ? entries.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }
}
