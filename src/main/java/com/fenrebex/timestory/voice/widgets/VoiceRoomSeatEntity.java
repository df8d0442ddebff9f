/*
 * Holds one voice-room seat's display state: whether the occupant is talking, their name, and
 * whether the seat is only a placeholder.
 */
package com.fenrebex.timestory.voice.widgets;

public class VoiceRoomSeatEntity {

    public boolean isTalk;

    public String userName;

    public boolean isPlaceHolder;

    public VoiceRoomSeatEntity(boolean isPlaceHolder) {
        this.isPlaceHolder = isPlaceHolder;
    }
}
