package com.pelvivo.supermeterbox.obj;

/**
 * Posted when projects were added or changed; subscribers reload on type "updateProjects".
 */
public class AddProjectEvent {

    private final String type;

    public AddProjectEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
