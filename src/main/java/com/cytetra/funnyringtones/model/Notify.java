package com.cytetra.funnyringtones.model;

/**
 * One notification of the notification server; objectId tells what its tap opens.
 */
public class Notify {
    private String id;
    private String name;
    private String description;
    /**
     * Only getters: nothing in this class ever sets these fields.
     */
    private String objectId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getObjectId() {
        return objectId;
    }
}
