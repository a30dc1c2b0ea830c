/*
 * Holds one lounge board's number and name, read through two getters.
 */
package com.naver.plug.moot.model.lounge;

/**
 * One board of a lounge.
 */
public class Board {
    private long boardNo;
    private String boardName;

    public long getBoardNo() {
        return boardNo;
    }

    public String getBoardName() {
        return boardName;
    }
}
