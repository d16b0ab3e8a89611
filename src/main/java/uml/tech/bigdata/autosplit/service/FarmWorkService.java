/*
 * Contract that the startup runner uses to check whether a record is already split, record why a
 * record was skipped, and carry out a split from the service's segments.
 */
package uml.tech.bigdata.autosplit.service;

import java.util.Date;
import java.util.List;

import uml.tech.bigdata.autosplit.entity.FarmWork;
import uml.tech.bigdata.autosplit.entity.SplitWorkInfo;

public interface FarmWorkService {

    void executeSplitOneStep(FarmWork farmWork, List<SplitWorkInfo> splitWorkInfos);
    void updateFixFlag(String did,Date jobStartTime,Date jobEndTime,String errorInfo);
    int selectSplitCount(String parentRowKey);
    int selectFarmWorkSplitStatus(String did,String jobStartTime,String jobEndTime);
    int selectSplitList(String did,String jobStartTime,String jobEndTime);
}
