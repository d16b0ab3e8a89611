/*
 * Carries one segment of the split service's JSON answer as three strings, bound by Jackson to the
 * capitalized keys Id, StartTime and EndTime; the service appends Id to the block number and uses
 * the times as the segment's bounds.
 */
package uml.tech.bigdata.autosplit.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One segment of the split service's answer; times are "yyyy-MM-dd HH:mm:ss".
 */
public class SplitWorkInfo implements Serializable {
    @JsonProperty ("Id")
    private String Id;

    @JsonProperty ("StartTime")
    private String StartTime;

    @JsonProperty ("EndTime")
    private String EndTime;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
}
