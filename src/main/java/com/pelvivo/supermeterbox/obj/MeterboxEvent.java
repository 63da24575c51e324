package com.pelvivo.supermeterbox.obj;

/**
 * A meter event for every screen (BaseActivity.onEventMainThread); type names what happened.
 */
public class MeterboxEvent {

    private final String type;

    public MeterboxEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
