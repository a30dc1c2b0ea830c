/*
 * Holds one live-alarm notice with the streamer's nickname, the title, a first-notice flag and a
 * millisecond timestamp string. clone stamps the copy with the current time and clears isFirst on
 * the source.
 */
package com.naver.plug.cafe.alarm;

public class LiveAlarmMessage {

    public String nickName;
    public String title;
    public boolean isFirst;
    public String timestamp;

    public LiveAlarmMessage(String nickName, String title, boolean isFirst, String timestamp) {
        this.nickName = nickName;
        this.title = title;
        this.isFirst = isFirst;
        this.timestamp = timestamp;
    }

    @Override
    public LiveAlarmMessage clone(){
        LiveAlarmMessage message = new LiveAlarmMessage(nickName, title, isFirst, String.valueOf(System.currentTimeMillis()));
        isFirst = false;
        return message;
    }

}
