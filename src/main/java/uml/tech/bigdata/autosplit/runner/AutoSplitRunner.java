/*
 * Runs a single pass at startup that decides, for each pending farm work record, whether to split
 * it automatically. It gathers device ids from four Redis hashes, loads the matching records, and
 * puts each one through a chain of checks. The checks are an existing split or a status other than
 * 1, fewer than 50 HBase points, an empty reply from the split HTTP service, a segment below the
 * Redis point percentage, and a segment that is already stored. The first check that fails records
 * its reason through updateFixFlag. A record that passes every check goes to executeSplitOneStep,
 * and the JVM exits when the list is done.
 */
package uml.tech.bigdata.autosplit.runner;

import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.stereotype.Component;

import cyrelin.toolkit.hbase.util.HbaseTool;

import uml.tech.bigdata.autosplit.entity.FarmWork;
import uml.tech.bigdata.autosplit.entity.Result;
import uml.tech.bigdata.autosplit.entity.SplitWorkInfo;
import uml.tech.bigdata.autosplit.mapper.BigdataMapper;
import uml.tech.bigdata.autosplit.mapper.FarmWorkMapper;
import uml.tech.bigdata.autosplit.service.FarmWorkService;
import uml.tech.bigdata.autosplit.util.Constants;
import uml.tech.bigdata.sdkconfig.ProtocolSdk;
import uml.tech.bigdata.sdkmail.MailSdk;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

@Component
public class AutoSplitRunner implements CommandLineRunner {


    Log log = LogFactory.get();
    final StringRedisTemplateExt stringRedisTemplateExt;
    final HashOperations<String, String, String> hashOperations;
    final ProtocolSdk protocolSdk;
    final BigdataMapper bigdataMapper;
    final FarmWorkMapper farmWorkMapper;
    final HbaseTool hbaseTool;
    /**
     * Configured in the constructor to leave null fields out when writing and to ignore unknown
     * fields when reading, so extra fields in the split service reply do not break parsing.
     */
    ObjectMapper objectMapper;

    @Autowired
    FarmWorkService farmWorkService;
    @Value("${send.mails}")
    public String sendMails;
    /**
     * Endpoint that getSplitData POSTs the JSON request to.
     */
    @Value("${nj.split.url}")
    public String splitUrl;


    public AutoSplitRunner(StringRedisTemplateExt stringRedisTemplateExt, ProtocolSdk protocolSdk, BigdataMapper bigdataMapper, FarmWorkMapper farmWorkMapper, HbaseTool hbaseTool, FarmWorkService farmWorkService) {
        this.stringRedisTemplateExt = stringRedisTemplateExt;
        this.protocolSdk = protocolSdk;
        this.bigdataMapper = bigdataMapper;
        this.farmWorkMapper = farmWorkMapper;
        this.hbaseTool = hbaseTool;
        // Derived from the same template, so hash reads in run go to the same Redis connection
        // setup.
        this.hashOperations = stringRedisTemplateExt.opsForHash();
        this.objectMapper = new ObjectMapper();
        this.objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    }


    MailSdk mailSdk = new MailSdk();


    @Override
    public void run(String... args) throws Exception {
        // The three other key sets are added into this one, so a did found in several hashes is
        // passed to the query only once.
        Set<String> keys = hashOperations.keys(Constants.province_dids);
        Set<String> paidekeys = hashOperations.keys(Constants.paide_dids);
        Set<String> xiangshukeys = hashOperations.keys(Constants.xiangshu_dids);
        Set<String> huidakeys = hashOperations.keys(Constants.huida_dids);
        keys.addAll(paidekeys);
        keys.addAll(xiangshukeys);
        keys.addAll(huidakeys);

        List<FarmWork> farmWorks = farmWorkMapper.selectPushWorkInfo(new ArrayList<>(keys));
        farmWorks.forEach(farmWork -> {
            // Parent row key built from did and job end time in compact form; in this lambda it is
            // used only in the log line.
            String rowKey = StrUtil.format("{}_{}", farmWork.getDid(), DateUtil.format(farmWork.getJobEndTime(), "yyyyMMddHHmmss"));

            //1.检查是否已有拆分结果
            boolean isSplit = this.checkIsSplit(farmWork.getDid(), DateUtil.format(farmWork.getJobStartTime(), "yyyyMMddHHmmss"), DateUtil.format(farmWork.getJobEndTime(), "yyyyMMddHHmmss"));
            if (isSplit) {
                log.info("已有拆分记录:{}", rowKey);
                farmWorkService.updateFixFlag(farmWork.getDid(), farmWork.getJobStartTime(), farmWork.getJobEndTime(), "已有自动拆分记录");
            } else {
                //2.检查总点位数数量
                boolean moreThan50 = this.checkTotalPoints(farmWork);
                if (moreThan50) {
                    // The service gets readable yyyy-MM-dd HH:mm:ss times, while the HBase checks
                    // use the compact form; 5 is sent as the Interval parameter.
                    Result splitData = this.getSplitData(farmWork.getDid(), farmWork.getJobWidth(), DateUtil.format(farmWork.getJobStartTime(), "yyyy-MM-dd HH:mm:ss"), DateUtil.format(farmWork.getJobEndTime(), "yyyy-MM-dd HH:mm:ss"), 5);
                    // getSplitData returns null on any failure, so the emptiness check covers that
                    // case, and both the reported count and the list must be positive.
                    if (ObjectUtil.isNotEmpty(splitData) && splitData.getWorkInfoCount() > 0 && splitData.getWorkInfos().size() > 0) {
                        //拆分结果点位占比是否达到指定百分比
                        boolean checkPointsPercent = this.checkPointsPercent(splitData.getWorkInfos(), farmWork.getDid());

                        if (checkPointsPercent) {//符合条件
                            //判断是否已存在
                            boolean exists = this.splitRecordExists(farmWork.getDid(), splitData.getWorkInfos());
                            if (!exists) {
                                farmWorkService.executeSplitOneStep(farmWork, splitData.getWorkInfos());
                            } else {
                                farmWorkService.updateFixFlag(farmWork.getDid(), farmWork.getJobStartTime(), farmWork.getJobEndTime(), "拆分明细已存在");
                            }

                        } else {
                            farmWorkService.updateFixFlag(farmWork.getDid(), farmWork.getJobStartTime(), farmWork.getJobEndTime(), "拆分结果点位比例未达到指定百分比");
                        }


                    } else {
                        farmWorkService.updateFixFlag(farmWork.getDid(), farmWork.getJobStartTime(), farmWork.getJobEndTime(), "拆分记录为0");
                    }
                } else {
                    farmWorkService.updateFixFlag(farmWork.getDid(), farmWork.getJobStartTime(), farmWork.getJobEndTime(), "总点位数小于50");
                }
            }


        });


        System.out.println("执行结束");
        // Ends the JVM after the single pass, so the application does not stay running once the
        // runner returns.
        System.exit(0);
    }


    /**
     * 判断拆分结果是否已存在
     */
    boolean splitRecordExists(String did, List<SplitWorkInfo> list) {
        // Returns at the first segment with a stored row; an empty list yields false.
        for (SplitWorkInfo splitWorkInfo : list) {
            int count = farmWorkService.selectSplitList(did, splitWorkInfo.getStartTime(), splitWorkInfo.getEndTime());
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查是否已有拆分结果
     */

    boolean checkIsSplit(String did, String jobStartTime, String jobEndTime) {
        boolean isSplit = false;
        // Same did_endTime form that executeSplitOneStep stores as parentRowKey, so the count
        // finds details written by earlier runs.
        String rowKey = StrUtil.format("{}_{}", did, jobEndTime);
        int splitCount = farmWorkService.selectSplitCount(rowKey);
        int splitStatus = farmWorkService.selectFarmWorkSplitStatus(did, jobStartTime, jobEndTime);
        //已有拆分结果,或拆分状态不为1
        if (splitCount > 0 || splitStatus != 1) {
            isSplit = true;
        }
        return isSplit;
    }

    /**
     * 总点位数不小于50
     */

    public boolean checkTotalPoints(FarmWork farmWork) {
        boolean flag = true;
        // Row-key range runs from did_start to did_end in compact time, with the extra condition
        // appended to the query string.
        String sql = StrUtil.format("select count(*) from farm_can#can where startRowKey='{}_{}' and stopRowKey='{}_{}' and 2601=0"
                , farmWork.getDid(), DateUtil.format(farmWork.getJobStartTime(), "yyyyMMddHHmmss")
                , farmWork.getDid(), DateUtil.format(farmWork.getJobEndTime(), "yyyyMMddHHmmss"));
        long count = hbaseTool.count(sql);
        // Exactly 50 points still passes; 49 fails.
        if (count < 50) {
            flag = false;
        }
        return flag;
    }

    /**
     * 检查 拆分结果点位 比例
     */

    public boolean checkPointsPercent(List<SplitWorkInfo> splitWorkInfoList, String did) {
        boolean flag = true;
        Iterator<SplitWorkInfo> iterator = splitWorkInfoList.iterator();
        while (iterator.hasNext()) {
            SplitWorkInfo splitWorkInfo = iterator.next();
            DateTime startTime = DateUtil.parse(splitWorkInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss");
            DateTime endTime = DateUtil.parse(splitWorkInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
            // Segment length in whole seconds, used as the expected point count before the
            // percentage is applied.
            long between = DateUtil.between(startTime, endTime, DateUnit.SECOND);
            String sql = StrUtil.format("select count(*) from farm_can#can where startRowKey='{}_{}' and stopRowKey='{}_{}' and 2601=0", did, DateUtil.format(startTime, "yyyyMMddHHmmss"), did, DateUtil.format(endTime, "yyyyMMddHHmmss"));
            long count = hbaseTool.count(sql);
            // Read again for each segment; it must hold an integer string for parseLong.
            String percent = stringRedisTemplateExt.opsForValue().get("nrmv:points:percent");

            // Integer form of count/seconds < percent/100. For example, a 600-second segment at 80
            // needs count*100 ≥ 48000, so 480 points pass and 479 fail and stop the loop.
            if (count * 100 < (between * Long.parseLong(percent))) {
                log.info("拆分结果点位不够");
                flag = false;
                break;
            }
        }


        return flag;
    }

    /**
     * 拆分结果接口访问
     */
    public Result getSplitData(String did, Double jobWidth, String jobStartTime, String jobEndTime, int interval) {

        Result result = null;
        Map<String, Object> params = new HashMap<>();
        params.put("DeviceId", did);
        params.put("StartTime", jobStartTime);
        params.put("EndTime", jobEndTime);
        params.put("jobWidth", jobWidth);
        params.put("Interval", interval);

        // Sends the params map as a JSON body with a 60-second timeout; try-with-resources closes
        // the response.
        try (HttpResponse response = HttpRequest.post(splitUrl).body(objectMapper.writeValueAsString(params)).timeout(60000).execute()) {
            String body = response.body();
            log.info(body);
            System.out.println(body);
            result = objectMapper.readValue(body, Result.class);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return result;
    }

}
