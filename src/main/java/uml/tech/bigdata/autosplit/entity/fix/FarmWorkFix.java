/*
 * Carries a correction for one device job: the did, start and end times as plain strings, an
 * updateType string, and four values that each have their own BaseValue subtype. It is
 * Serializable, so Java serialization succeeds only if those field types are serializable too.
 */
package uml.tech.bigdata.autosplit.entity.fix;

import java.io.Serializable;

public class FarmWorkFix implements Serializable {
    private String did;
    /**
     * Unlike the Date fields in FarmWork, these times are strings; this class does no parsing, so
     * their format is whatever the sender used.
     */
    private String starttime;
    private String endtime;
    private String updateType;
    private JobArea jobArea;
    private JobType jobType;
    private JobEquipment jobEquipment;
    private JobWidth jobWidth;

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public JobArea getJobArea() {
        return jobArea;
    }

    public void setJobArea(JobArea jobArea) {
        this.jobArea = jobArea;
    }

    public JobType getJobType() {
        return jobType;
    }

    public void setJobType(JobType jobType) {
        this.jobType = jobType;
    }

    public JobEquipment getJobEquipment() {
        return jobEquipment;
    }

    public void setJobEquipment(JobEquipment jobEquipment) {
        this.jobEquipment = jobEquipment;
    }

    public JobWidth getJobWidth() {
        return jobWidth;
    }

    public void setJobWidth(JobWidth jobWidth) {
        this.jobWidth = jobWidth;
    }
}
