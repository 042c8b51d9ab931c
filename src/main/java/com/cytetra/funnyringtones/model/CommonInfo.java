/*
 * Holds common settings values read with JsonSetting, each with a default kept until a setter
 * changes it: awaitSend 60, a fixed lastUpdate number, an empty serverNtf and supportInter true.
 */
package com.cytetra.funnyringtones.model;

public class CommonInfo {
    private int awaitSend = 60;
    /**
     * Boxed Long, so unlike the int and boolean fields it can be set to null.
     */
    private Long lastUpdate = 1457836462781L;
    private String serverNtf = "";
    private boolean supportInter = true;

    public int getAwaitSend() {
        return awaitSend;
    }

    public void setAwaitSend(int awaitSend) {
        this.awaitSend = awaitSend;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getServerNtf() {
        return serverNtf;
    }

    public void setServerNtf(String serverNtf) {
        this.serverNtf = serverNtf;
    }

    public boolean isSupportInter() {
        return supportInter;
    }

    public void setSupportInter(boolean supportInter) {
        this.supportInter = supportInter;
    }


}
