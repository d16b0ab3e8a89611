/*
 * Serializes through Jackson as a per-device summary whose JSON keys, fixed by @JsonProperty, are
 * DeviceId, WorkInfoCount and WorkInfos.
 */
package uml.tech.bigdata.autosplit.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class Result implements Serializable {
    @JsonProperty ("DeviceId")
    private String DeviceId;

    /**
     * Set on its own; nothing here keeps it equal to the size of WorkInfos.
     */
    @JsonProperty ("WorkInfoCount")
    private Integer WorkInfoCount;

    @JsonProperty ("WorkInfos")
    private List<SplitWorkInfo> WorkInfos;

    public String getDeviceId() {
        return DeviceId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public Integer getWorkInfoCount() {
        return WorkInfoCount;
    }

    public void setWorkInfoCount(Integer workInfoCount) {
        WorkInfoCount = workInfoCount;
    }

    public List<SplitWorkInfo> getWorkInfos() {
        return WorkInfos;
    }

    public void setWorkInfos(List<SplitWorkInfo> workInfos) {
        WorkInfos = workInfos;
    }
}
