/*
 * Carries out a split. It reads the original work row from HBase by its did_endTime key, clones it
 * once per segment with rewritten times and block number, saves each clone to MySQL under a
 * Snowflake id, then sends one area-calculation message per segment to Kafka. The remaining
 * lookups and the fix-flag update pass straight to FarmWorkMapper. One Snowflake generator
 * supplies ids both for detail rows and for fix-flag rows.
 */
package uml.tech.bigdata.autosplit.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.lang.Snowflake;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.kafka.support.SendResult;
import org.springframework.stereotype.Service;
import org.springframework.util.concurrent.ListenableFutureCallback;

import cyrelin.toolkit.hbase.util.HbaseTool;
import cyrelin.toolkit.kafka.producer.KafkaProducerTool;

import uml.tech.bigdata.autosplit.entity.FarmWork;
import uml.tech.bigdata.autosplit.entity.SplitWorkInfo;
import uml.tech.bigdata.autosplit.mapper.FarmWorkMapper;
import uml.tech.bigdata.autosplit.service.FarmWorkService;
import uml.tech.bigdata.autosplit.util.Constants;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

@Service("farmWorkService")
public class FarmWorkServiceImpl implements FarmWorkService {

    Log log = LogFactory.get();
    final HbaseTool hbaseTool;
    final FarmWorkMapper farmWorkMapper;

    final KafkaProducerTool kafkaProducerTool;
    final StringRedisTemplateExt stringRedisTemplateExt;
    ObjectMapper objectMapper;
    Snowflake snowflake = IdUtil.getSnowflake(1, 1);

    public FarmWorkServiceImpl(FarmWorkMapper farmWorkMapper, HbaseTool hbaseTool, KafkaProducerTool kafkaProducerTool, StringRedisTemplateExt stringRedisTemplateExt) {
        this.farmWorkMapper = farmWorkMapper;
        this.hbaseTool = hbaseTool;
        this.objectMapper = new ObjectMapper();
        this.objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
        this.objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.kafkaProducerTool = kafkaProducerTool;
        this.stringRedisTemplateExt = stringRedisTemplateExt;
    }

    /**
     * 从hbase中获取作业记录
     * 按拆分结果生成拆分明细
     * 发送自动计算面积消息
     */

//    rowkey:farm_work
    @Override
    public void executeSplitOneStep(FarmWork farmWork, List<SplitWorkInfo> list) {
        String did = farmWork.getDid();
        String rowKey = StrUtil.format("{}_{}", did, DateUtil.format(farmWork.getJobEndTime(), "yyyyMMddHHmmss"));
        // Equal start and stop keys make this a single-row lookup of the original record.
        List<Map<String, String>> select = hbaseTool.select(StrUtil.format("select * from farm_work#work where startRowKey='{}' and stopRowKey='{}'", rowKey, rowKey)
            , null);
        if (CollUtil.isNotEmpty(select)) {
            //获取到原作业记录
            Map<String, String> oldWorkInfo = select.get(0);
            // These fields are dropped before cloning, so no split copy carries them.
            oldWorkInfo.remove("lk");
            oldWorkInfo.remove("wktPoly");
            oldWorkInfo.remove("UUID");
            List<String> kafkaMsg = new ArrayList<>();
            //批量保存进mysql
            Map<String, Map<String, String>> mysqlInfo = new HashMap<>();
            //循环拆分作业数据
            for (SplitWorkInfo splitWorkInfo : list) {
                //copy old workmsg
                Map<String, String> split = new HashMap<>();
                // A fresh map for each segment keeps the segments from sharing or overwriting each
                // other's values.
                split.putAll(oldWorkInfo);//copy
                fixSplitData(split, splitWorkInfo, rowKey);
                //生成kafkaMsg
                String snowflakeId = snowflake.nextIdStr();


                addKafkaMsg(split, kafkaMsg, snowflakeId);
                //保存mysql
                mysqlInfo.put(StrUtil.format("{}_{}_{}_{}", split.get("did"), split.get("4036"), split.get("4037"), snowflakeId), split);

            }
            //批量保存mysql
            mysqlInfo.forEach((k, v) -> {
                // Recovers did, start, end and id by position, so the split depends on none of the
                // four parts containing an underscore.
                String[] field = k.split("_");
                try {
                    // A serialization failure only skips that row; the other rows and all Kafka
                    // messages still go out.
                    farmWorkMapper.saveAutoSplitDetail(field[0], field[1], field[2], field[3], rowKey, objectMapper.writeValueAsString(v));
                    log.info("拆分记录保存成功:{},{}", k, v);
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            });

            //发送kafka
            kafkaMsg.forEach(msg -> {
                // Messages are sent only after every MySQL save has been attempted; send is
                // asynchronous and its outcome is logged in the callback.
                this.send(Constants.TOPIC_NOTIFY_BATCH_CALC_AREA, msg);
                log.info("发送kakfa成功:{}", msg);
            });
        } else {
            log.info("hbase无对应作业记录");
        }

    }

    @Override
    public void updateFixFlag(String did, Date jobStartTime, Date jobEndTime, String errorInfo) {
        // Each fix-flag row gets a new Snowflake id.
        farmWorkMapper.updateFixFlag(snowflake.nextIdStr(), did, jobStartTime, jobEndTime, errorInfo);
    }

    @Override
    public int selectSplitCount(String parentRowKey) {
        return farmWorkMapper.selectSplitCount(parentRowKey);
    }

    @Override
    public int selectFarmWorkSplitStatus(String did, String jobStartTime, String jobEndTime) {
        return farmWorkMapper.selectFarmWorkSplitStatus(did, jobStartTime, jobEndTime);
    }

    @Override
    public int selectSplitList(String did, String jobStartTime, String jobEndTime) {
        return farmWorkMapper.selectSplitList(did, jobStartTime, jobEndTime);
    }


    /**
     * 添加需发送到kafka 的数据
     */
    public void addKafkaMsg(Map<String, String> split, List<String> kafkaMsg, String snowflakeId) {
        // Builds SUBMIT$<id>$<did>$CALCULATED$TIME:<now>, followed by comma-separated 4036, 4037,
        // 4025, 4026 and 4027 pairs.
        StringBuffer sb = new StringBuffer("SUBMIT$");
        String jobStartTime = split.get("4036");
        String jobEndTime = split.get("4037");
        // The numeric key is used when present and the named field otherwise; if both are missing,
        // the text null is appended.
        String jobType = split.getOrDefault("4025", split.get("jobType"));
        String jobEquipment = split.getOrDefault("4026", split.get("jobEquipment"));
        String jobWidth = split.getOrDefault("4027", split.get("jobWidth"));


        sb.append(snowflakeId).append("$");
        // TIME is the moment the message is built, not a job time.
        sb.append(split.get("did")).append("$CALCULATED$TIME:").append(DateUtil.format(DateUtil.date(), "yyyyMMddHHmmss"));
        sb.append(",").append("4036:").append(jobStartTime);
        sb.append(",").append("4037:").append(jobEndTime);
        sb.append(",").append("4025:").append(jobType);
        sb.append(",").append("4026:").append(jobEquipment);
        sb.append(",").append("4027:").append(jobWidth);

        kafkaMsg.add(sb.toString());

    }

    /**
     * 用拆分结果修正作业起止时间和地块编号
     */

    public void fixSplitData(Map<String, String> splitMap, SplitWorkInfo splitWorkInfo, String parentRowKey) {

        splitMap.put("parentRowKey", parentRowKey);

        //新的作业起始时间
        //对元数据中的jobtime进行修改
        splitMap.put("4036", DateUtil.format(DateUtil.parse(splitWorkInfo.getStartTime(), "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmmss"));
        splitMap.put("jobStartTime", splitMap.get("4036"));

        splitMap.put("4037", DateUtil.format(DateUtil.parse(splitWorkInfo.getEndTime(), "yyyy-MM-dd HH:mm:ss"), "yyyyMMddHHmmss"));
        splitMap.put("jobEndTime", splitMap.get("4037"));

        //以原地块编号为前缀,拼接拆分序号
        String parentBlockNum = splitMap.getOrDefault("4034", splitMap.getOrDefault("currentBlockNumber", splitMap.get("4037")));
        splitMap.put("4034", StrUtil.format("{}-{}", parentBlockNum, splitWorkInfo.getId()));
        splitMap.put("currentBlockNumber", splitMap.get("4034"));
    }

    public void send(String topic, String data) {
        // The callback only logs; a failed send is not retried here.
        kafkaProducerTool.send(topic, data, new ListenableFutureCallback<SendResult<String, String>>() {
            @Override
            public void onFailure(Throwable throwable) {
                log.info("kafka发送失败:{}", data);
            }

            @Override
            public void onSuccess(SendResult<String, String> stringStringSendResult) {
                log.info("kafka发送成功:{}", data);
            }
        });
    }
}
