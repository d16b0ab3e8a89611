/*
 * Holds one farm_work row as FarmWorkMapper returns it, with each column read into the property of
 * the same name. Every field is a reference type, so columns a query leaves out stay null; the
 * push queries select only did, jobStartTime, jobEndTime and jobWidth.
 */
package uml.tech.bigdata.autosplit.entity;

import java.util.Date;

public class FarmWork {
    private String did;
    /**
     * Mapped from the jobStartTime column; together with did and jobEndTime it forms the key that
     * the mapper's single-job lookups filter on.
     */
    private Date jobStartTime;
    private Date jobEndTime;
    private Double jobWidth;
    private Integer jobType;
    private Integer jobEquipment;
    /**
     * The start coordinates are kept as text, not numbers, so any arithmetic on them must parse
     * them first.
     */
    private String jobStartLat;
    private String jobStartLon;
    private Double jobArea;
    private Double avgDepth;
    /**
     * Set only by the select * queries in the mapper; the narrower push queries leave it null.
     */
    private Double effectiveJobArea;

    public Double getEffectiveJobArea() {
        return effectiveJobArea;
    }

    public void setEffectiveJobArea(Double effectiveJobArea) {
        this.effectiveJobArea = effectiveJobArea;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public Date getJobStartTime() {
        return jobStartTime;
    }

    public void setJobStartTime(Date jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    public Date getJobEndTime() {
        return jobEndTime;
    }

    public void setJobEndTime(Date jobEndTime) {
        this.jobEndTime = jobEndTime;
    }

    public Double getJobWidth() {
        return jobWidth;
    }

    public void setJobWidth(Double jobWidth) {
        this.jobWidth = jobWidth;
    }

    public Integer getJobType() {
        return jobType;
    }

    public void setJobType(Integer jobType) {
        this.jobType = jobType;
    }

    public Integer getJobEquipment() {
        return jobEquipment;
    }

    public void setJobEquipment(Integer jobEquipment) {
        this.jobEquipment = jobEquipment;
    }

    public String getJobStartLat() {
        return jobStartLat;
    }

    public void setJobStartLat(String jobStartLat) {
        this.jobStartLat = jobStartLat;
    }

    public String getJobStartLon() {
        return jobStartLon;
    }

    public void setJobStartLon(String jobStartLon) {
        this.jobStartLon = jobStartLon;
    }

    public Double getJobArea() {
        return jobArea;
    }

    public void setJobArea(Double jobArea) {
        this.jobArea = jobArea;
    }

    public Double getAvgDepth() {
        return avgDepth;
    }

    public void setAvgDepth(Double avgDepth) {
        this.avgDepth = avgDepth;
    }
}
