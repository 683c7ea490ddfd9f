/*
 * Carries a text message and an optional value of any type in public fields. The one-argument
 * constructor leaves value null, and toString prints value before message.
 */
package com.quavidex.cgenie.bean;

public class EventBusMessage {
    public String message;
    public Object value;

    public EventBusMessage(String message) {
        this.message = message;
    }

    public EventBusMessage(String message, Object value) {
        this.message = message;
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventBusMessage{" +
                "value=" + value +
                ", message='" + message + '\'' +
                '}';
    }
}
