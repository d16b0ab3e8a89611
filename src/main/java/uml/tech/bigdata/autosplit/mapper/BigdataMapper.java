/*
 * Writes device registration records into the bigdata datasource, which @DS selects, through one
 * MyBatis statement.
 */
package uml.tech.bigdata.autosplit.mapper;

import com.baomidou.dynamic.datasource.annotation.DS;

import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

@Component
@DS("bigdata")
public interface BigdataMapper {
    /**
     * REPLACE deletes any row that shares a primary or unique key with the new one before
     * inserting. Map keys missing from workInfo bind as null, the deviceId key fills the did
     * column, and updateTime comes from the database clock.
     */
    @Update({
            "<script>",
            "replace into t_guangxi_terminal_register(did,venderName, plate, ownerName, ownerPhone, typeClass, deptPath, deptName, installDate,updateTime) value (",
            "#{workInfo.deviceId}, #{workInfo.venderName}, #{workInfo.plate}, #{workInfo.ownerName} ,#{workInfo.ownerPhone},",
            " #{workInfo.typeClass}, #{workInfo.deptPath}, #{workInfo.deptName}, #{workInfo.installDate}, NOW())",
            "</script>"
    })
    void insertVehicleInfo(@Param ("workInfo") Map<String, Object> workInfo);
}
