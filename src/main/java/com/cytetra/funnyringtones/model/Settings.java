/*
 * Holds one server entry: server, serverNtf, storage and country strings, an isDefault flag that
 * starts true, and a list of Ring entries that starts empty. JsonSetting keeps a list of these.
 * getRingtones returns the list itself, so changes to it change this entry, and setRingtones
 * replaces it.
 */
package com.cytetra.funnyringtones.model;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    private String server;
    private String serverNtf;
    private String country;
    private String storage;
    private boolean isDefault = true;
    private List<Ring> ringtones = new ArrayList<>();

    /**
     * The parameters come in the order server, serverNtf, storage, country, so callers must pass
     * storage third and country last.
     */
    public Settings(String server, String serverNtf, String storage, String country) {
        this.country = country;
        this.server = server;
        this.storage = storage;
        this.serverNtf = serverNtf;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public List<Ring> getRingtones() {
        return ringtones;
    }

    public void setRingtones(List<Ring> ringtones) {
        this.ringtones = ringtones;
    }

}
