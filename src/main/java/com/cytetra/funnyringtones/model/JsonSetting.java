/*
 * Describes a whole settings document: a Settings list under the field ServerInfo and one
 * CommonInfo. getType gives Gson the Type to read a document into this class.
 */
package com.cytetra.funnyringtones.model;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JsonSetting {
    private List<Settings> ServerInfo;
    private CommonInfo commonInfo;

    public static Type getType() {
        return new TypeToken<JsonSetting>() {
        }.getType();
    }

    public List<Settings> getServerInfo() {
        return ServerInfo;
    }

    public void setServerInfo(List<Settings> serverInfo) {
        ServerInfo = serverInfo;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public void setCommonInfo(CommonInfo commonInfo) {
        this.commonInfo = commonInfo;
    }


}
