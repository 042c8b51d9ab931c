/*
 * Describes one ringtone, built through static factories and setters that return this, and
 * serialized to JSON by toString. A non-empty file marks it as offline, and checkDownloadFile
 * turns it back online when that file no longer exists. When name is empty, name() falls back to
 * title, and when url is empty, getUrl falls back to file. A cached hash of the url drives equals,
 * hashCode and the JSON output.
 */
package com.cytetra.funnyringtones.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class Ringtone implements Serializable {
    private String name = "";
    private String title = "";
    private String id;
    private boolean online = true;
    private String url = "";
    private String file = "";
    private String status;
    /**
     * Zero means not yet computed, so a url whose hashCode is 0 is hashed again on each call.
     */
    private int hash = 0;
    private Integer index = 0;

    /**
     * Private, so instances come only from newRingTone and newRingtone.
     */
    private Ringtone() {

    }

    public static Ringtone newRingTone() {
        return new Ringtone();
    }

    /**
     * Starts online with NORMAL status, and these are the defaults a clone gets too.
     */
    public static Ringtone newRingtone(String id, String name, String rUrl) {
        Ringtone ring = newRingTone().id(id).url(rUrl)
                .name(name);
        ring.online = true;
        ring.status = Status.NORMAL.getName();
        return ring;
    }

    public static Type getType() {
        return new TypeToken<Ringtone>() {
        }.getType();
    }

    public static Type getListType() {
        return new TypeToken<List<Ringtone>>() {
        }.getType();
    }

    public Ringtone status(Status status) {
        this.status = status.getName();
        return this;
    }

    public String url() {
        return getUrl();
    }

    public Ringtone url(String url) {
        this.url = url;
        return this;
    }

    public String name() {
        if (name == null || name.isEmpty())
            return this.title;
        return name;
    }

    public Ringtone name(String name) {
        this.name = name;
        return this;
    }

    public String id() {
        return id;
    }

    public Ringtone id(String id) {
        this.id = id;
        return this;
    }

    public Integer getIndex() {
        return index;
    }

    public Ringtone setIndex(Integer index) {
        this.index = index;
        return this;
    }

    @Override
    public Ringtone clone() {
        // Goes through newRingtone, so status returns to NORMAL; title and index are not copied,
        // and name() puts title in name when name is empty. A non-empty file makes the copy
        // offline.
        Ringtone clone = newRingtone(id, name(), url).isOnline(online).setFile(file);
        clone.hash = this.getHash();
        return clone;
    }

    public boolean isOnline() {
        return online;
    }

    public Ringtone isOnline(boolean isOnline) {
        this.online = isOnline;
        return this;
    }

    public String getUrl() {
        // Writes file into url when url is empty: with url "" and file "/a.mp3", url becomes
        // "/a.mp3" and stays so.
        if (url == null || url.isEmpty())
            url = file;
        return url;
    }

    public String getFile() {
        return file;
    }

    public Ringtone setFile(String file) {
        this.file = file;
        if (file != null && !file.isEmpty()) {
            this.online = false;
        }

        return this;
    }

    /**
     * Returns true only when a file path is set and exists; a missing file clears the path and
     * marks the entry online again.
     */
    public boolean checkDownloadFile() {
        boolean fileRDownloaded = false;
        if (file != null && !file.isEmpty()) {
            File downloaded = new File(file);
            if (!downloaded.exists()) {
                this.file = "";
                this.isOnline(true);
            } else {
                fileRDownloaded = true;
            }
        }
        return fileRDownloaded;
    }

    public boolean isRingtone() {
        // && binds tighter than ||, so this is true when either url or file is non-empty.
        return url != null && !url.isEmpty() || file != null && !file.isEmpty();
    }

    public int getHash() {
        if (hash == 0) {
            hash = url().hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // Fills the cache first, so the JSON output includes the hash.
        getHash();
        return new Gson().toJson(this, getType());
    }

    @Override
    public boolean equals(Object r) {
        if (super.equals(r))
            return true;
        if (r instanceof Ringtone) {
            // Any of three matches makes two entries equal; one without an id matches only by hash
            // or url. A null url on this side throws, and the hash check alone can give false
            // matches on collision.
            return this.getHash() == ((Ringtone) r).getHash()
                    || (this.id() != null && this.id().equals(((Ringtone) r).id()))
                    || this.url.equals(((Ringtone) r).url);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash only when the url hash is 0.
        if (getHash() != 0)
            return getHash();
        return super.hashCode();
    }

    public enum Status {
        PLAY("play"), PAUSE("pause"), NORMAL("normal");

        final String name;

        Status(String name) {
            this.name = name;
        }

        /**
         * Case-insensitive match on the status name; null or unknown text gives NORMAL, e.g.
         * "PLAY" gives PLAY and "stop" gives NORMAL.
         */
        public static Status getStatus(String container) {
            for (Status status : values()
                    ) {
                if (status.getName().equalsIgnoreCase(container))
                    return status;
            }
            return NORMAL;
        }

        public String getName() {
            return name;
        }
    }

}
