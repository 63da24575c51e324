package com.pelvivo.supermeterbox.obj;

/**
 * Posted when files were added or changed; subscribers reload on type "updateFiles".
 */
public class AddFileEvent {

    private final String type;

    public AddFileEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
