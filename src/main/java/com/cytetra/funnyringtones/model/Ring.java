package com.cytetra.funnyringtones.model;

/**
 * One ringtone of a settings row, as the settings file lists it.
 */
public class Ring {
    /**
     * Only getters: nothing here sets these fields.
     */
    private String id;
    private String name;
    private String path;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
