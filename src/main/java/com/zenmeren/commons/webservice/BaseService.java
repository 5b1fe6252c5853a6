/*
 * Tracks a per-service version string and a stored data payload, keeping both in the shared
 * application cache under keys built from the id with the prefixes "VERSION_" and "DATA_". A new
 * version is set in memory and compared with the stored last version to decide whether something
 * changed. A response kept in memory is handed back only while newVersion still equals the version
 * it was recorded under.
 */
package com.zenmeren.commons.webservice;

import com.zenmeren.commons.BaseApplicationCache;
import com.zenmeren.commons.utils.LogUtils;

import java.io.IOException;

public class BaseService {

    protected String id,
            newVersion,
            lastVersionResponse,
            serviceUrl;

    protected BaseServiceResponse lastResponse;

    public BaseService(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastVersion() {
        return BaseApplicationCache.getCurrent().getString("VERSION_" + id);
    }

    public void setLastVersion(String lastVersion) {
        BaseApplicationCache.getCurrent().saveString("VERSION_" + id, lastVersion);
    }

    public void clearLastVersion(){
        BaseApplicationCache.getCurrent().removeKey("VERSION_" + id);
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void saveNewVersionToCache() {
        setLastVersion(newVersion);
    }

    public void saveInfoToCache(byte[] info) {
        try {
            BaseApplicationCache.getCurrent().saveFile("DATA_" + id, info);
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * A failed load is logged and gives null, so callers must handle a missing payload.
     */
    public byte[] getInfoFromCache() {
        try {
            return BaseApplicationCache.getCurrent().loadFile("DATA_" + id);
        } catch (IOException e) {
            LogUtils.e(e);
        }
        return null;
    }

    public boolean thereIsNewVersion() {
        String lastVersion = getLastVersion();
        // No stored version always counts as new; a stored version with a null newVersion counts
        // as not new; otherwise any difference counts, e.g. stored "3" and new "4" gives true.
        return lastVersion == null ? true : (newVersion == null ? false : !lastVersion.equals(newVersion));
    }

    public BaseServiceResponse getLastResponse() {
        // Calling setNewVersion with a different value makes this return null, so the held
        // response is tied to one version.
        return lastVersionResponse != null && lastVersionResponse.equals(newVersion) ? lastResponse : null;
    }

    public void setLastResponse(BaseServiceResponse lastResponse) {
        this.lastResponse = lastResponse;
        // The response is tagged with whatever newVersion holds at this moment, so set the version
        // first.
        this.lastVersionResponse = newVersion;
    }

    public boolean hasCachedResponse(){
        return getLastResponse() != null;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }
}
