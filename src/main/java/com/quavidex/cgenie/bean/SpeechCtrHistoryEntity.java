/*
 * Stores one speech exchange as three strings: the user's request, a time kept as text, and the
 * response. It implements Serializable, so instances and serializable lists of them can go through
 * Java serialization. SpeechCtrHistoryAdapter reads the three fields through the getters to fill
 * each row.
 */
package com.quavidex.cgenie.bean;

import java.io.Serializable;

public class SpeechCtrHistoryEntity implements Serializable {

    private String userRequest;
    private String time;
    private String userResponse;

    public SpeechCtrHistoryEntity() {
    }

    /**
     * The time is stored exactly as given, with no parsing or format check, and is shown in the
     * row as that text.
     */
    public SpeechCtrHistoryEntity(String userRequest, String time, String userResponse) {
        this.userRequest = userRequest;
        this.time = time;
        this.userResponse = userResponse;
    }

    public String getUserRequest() {
        return userRequest;
    }

    public void setUserRequest(String userRequest) {
        this.userRequest = userRequest;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserResponse() {
        return userResponse;
    }

    public void setUserResponse(String userResponse) {
        this.userResponse = userResponse;
    }
}
