/*
 * Reads farm_work jobs and records split outcomes in farm_work_auto_split_info, all on the farm
 * datasource. Selects fetch unfixed, unpushed jobs or single jobs by did and exact times. Inserts
 * store a split piece (status '1') or an error row (status '4'), and counts report existing split
 * or unfixed rows.
 */
package uml.tech.bigdata.autosplit.mapper;

import cn.hutool.core.date.DateTime;

import com.baomidou.dynamic.datasource.annotation.DS;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

import uml.tech.bigdata.autosplit.entity.FarmWork;

@Component
@DS("farm")
public interface FarmWorkMapper {

    /**
     * Single-device form of selectPushWorkInfo: it matches an exact jobEndTime string instead of
     * the '20%' prefix, sorts by jobArea ascending and then jobEndTime descending, and returns at
     * most 2000 rows with only four columns filled.
     */
    @Select({
            "<script>",
            "select did,jobStartTime,jobEndTime,jobWidth from farm_work where fixFlag=0 and pushFlag =0 and did = #{did} and jobEndTime = #{jobEndTime} order by jobArea,jobEndTime desc limit 2000",
            "</script>"
    })
    List<FarmWork> selectPushWorkInfoTest(@Param ("did") String did, @Param ("jobEndTime") String jobEndTime);

    /**
     * Inserts rather than updates and leaves farm_work untouched: the job goes into
     * farm_work_auto_split_info with status '4', isSplitData 0 and the given error text.
     */
    @Update("insert into farm_work_auto_split_info(did, jobStartTime, jobEndTime, id , updateTime, status, errorInfo,isSplitData) values " +
            "(#{did}, #{jobStartTime}, #{jobEndTime}, #{id}, NOW(), '4', #{errorInfo},0)")
    void updateFixFlag(@Param ("id") String id, @Param ("did") String did,
                       @Param ("jobStartTime") Date jobStartTime, @Param ("jobEndTime") Date jobEndTime, @Param ("errorInfo") String errorInfo);

    /**
     * Returns null when no row matches; MyBatis throws if more than one matches, so did and both
     * times must pick out a single job.
     */
    @Select("select * from farm_work where did = #{did} and jobStartTime = #{jobStartTime} and jobEndTime = #{jobEndTime}")
    FarmWork selectFarmWork(@Param ("did") String did, @Param ("jobStartTime") String jobStartTime, @Param ("jobEndTime") String jobEndTime);

    /**
     * Filters on insertTime, not on the job times that the parameter names suggest. BETWEEN
     * includes both ends, and rows come back in jobEndTime order.
     */
    @Select({"<script>",
            "select * from farm_work where insertTime between #{jobStartTime} and #{jobEndTime} and did in ",
            "<foreach collection=\"dids\" item=\"item\" open=\"(\" separator=\",\" close=\")\">",
            "#{item}",
            "</foreach>",
            " order by jobEndTime ",
            "</script>"
    })
    List<FarmWork> selectFarmWorkBetween(@Param ("dids") List<String> dids, @Param ("jobStartTime") DateTime jobStartTime, @Param ("jobEndTime") DateTime jobEndTime);


    /**
     * The like '20%' test keeps only rows whose jobEndTime text begins with 20. desc applies to
     * jobEndTime alone, and the result is capped at 2000 rows.
     */
    @Select({
            "<script>",
            "select did,jobStartTime,jobEndTime,jobWidth from farm_work where jobEndTime like '20%' and fixFlag=0 and pushFlag =0 and did in ",
            "<foreach collection=\"dids\" item=\"item\" open=\"(\" separator=\",\" close=\")\">",
            "#{item}",
            "</foreach>",
            " order by jobArea,jobEndTime desc limit 2000",
            "</script>"
    })
    List<FarmWork> selectPushWorkInfo(@Param ("dids") List<String> dids);

    /**
     * Records one split piece with status '1'; parentRowKey links the pieces of a source job, and
     * selectSplitCount counts them.
     */
    @Update("insert into farm_work_auto_split_info(did, jobStartTime, jobEndTime, id, content, parentRowKey, updateTime, status) values " +
            "(#{did}, #{jobStartTime}, #{jobEndTime}, #{id}, #{content}, #{parentRowKey}, NOW(), '1')")
    void saveAutoSplitDetail(@Param ("did") String did, @Param ("jobStartTime") String jobStartTime, @Param ("jobEndTime") String jobEndTime,
                             @Param ("id") String id, @Param ("parentRowKey") String parentRowKey, @Param ("content") String content);

    @Select("select count(*) from farm_work_auto_split_info where parentRowKey=#{parentRowKey}")
    int selectSplitCount(@Param ("parentRowKey") String parentRowKey);

    /**
     * A result of 0 means no unfixed farm_work row has exactly this did, start and end.
     */
    @Select("select count(*) from farm_work where did= #{did} and jobStartTime = #{jobStartTime} and jobEndTime = #{jobEndTime} and fixFlag=0")
    int selectFarmWorkSplitStatus(@Param ("did") String did, @Param ("jobStartTime") String jobStartTime, @Param ("jobEndTime") String jobEndTime);

    @Select("select count(*) from farm_work_split where did= #{did} and jobStartTime=#{jobStartTime} and jobEndTime = #{jobEndTime}")
    int selectSplitList(@Param ("did") String did, @Param ("jobStartTime") String jobStartTime, @Param ("jobEndTime") String jobEndTime);
}
