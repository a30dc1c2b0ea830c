/*
 * Chat message model that Android can pass between components through a Parcel. getType turns the
 * raw string type into the nested MessageType enum, and copy builds a separate instance.
 * writeToParcel and the Parcel constructor must handle fields in the same order, or a round trip
 * mixes up values.
 */
package com.naver.plug.cafe.api.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.core.api.Response;

public class ChattingMessage extends Response implements Parcelable {

    public String profileImageUrl;
    /**
     * Raw type code kept private; callers read it only through getType, which maps it to
     * MessageType.
     */
    private String streamingMessageType;
    public String nickName;
    public String streamingMessageId;
    public boolean own;
    public String userId;
    public String contents;
    public boolean deleted;

    public ChattingMessage() {
    }

    /**
     * Builds a new instance by assigning fields one at a time; String fields are shared
     * references, which is harmless because Java strings are immutable.
     */
    public ChattingMessage copy() {
        ChattingMessage message = new ChattingMessage();
        message.profileImageUrl = profileImageUrl;
        message.streamingMessageType = streamingMessageType;
        message.nickName = nickName;
        message.streamingMessageId = streamingMessageId;
        message.own = own;
        message.userId = userId;
        message.contents = contents;
        return message;
    }

    public MessageType getType() {
        return MessageType.from(streamingMessageType);
    }

    public enum MessageType {
        UNKNOWN("unknown"),
        TEXT("text"),
        REACTION("reaction");

        public final String code;

        MessageType(String code) {
            this.code = code;
        }

        /**
         * Linear scan that compares each code with code.equals(argument), so a null argument or an
         * unlisted code such as "video" falls through to UNKNOWN instead of throwing.
         */
        public static MessageType from(String code) {
            for (MessageType messageType : values()) {
                if (messageType.code.equals(code)) {
                    return messageType;
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the read order in the Parcel constructor; each boolean
        // travels as one byte, 1 for true and 0 for false.
        dest.writeString(this.profileImageUrl);
        dest.writeString(this.streamingMessageType);
        dest.writeString(this.nickName);
        dest.writeString(this.streamingMessageId);
        dest.writeByte(this.own ? (byte) 1 : (byte) 0);
        dest.writeString(this.userId);
        dest.writeString(this.contents);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any byte other than 0 reads back
     * as true.
     */
    protected ChattingMessage(Parcel in) {
        this.profileImageUrl = in.readString();
        this.streamingMessageType = in.readString();
        this.nickName = in.readString();
        this.streamingMessageId = in.readString();
        this.own = in.readByte() != 0;
        this.userId = in.readString();
        this.contents = in.readString();
        this.deleted = in.readByte() != 0;
    }

    /**
     * Lets Parcel-based code such as a Bundle recreate messages; newArray only allocates an array
     * of nulls.
     */
    public static final Parcelable.Creator<ChattingMessage> CREATOR = new Parcelable.Creator<ChattingMessage>() {
        @Override
        public ChattingMessage createFromParcel(Parcel in) {
            return new ChattingMessage(in);
        }

        @Override
        public ChattingMessage[] newArray(int size) {
            return new ChattingMessage[size];
        }
    };
}
