/*
 * Builds AutoSplitRunner directly with mocked Redis, HBase and FarmWorkService and null for its
 * other three dependencies, so each check sees only stubbed counts and statuses. Unstubbed mock
 * calls return 0 or null, which the tests use as "nothing found".
 */
package uml.tech.bigdata.autosplit.runner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cn.hutool.core.date.DateUtil;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.data.redis.core.ValueOperations;

import cyrelin.toolkit.hbase.util.HbaseTool;

import uml.tech.bigdata.autosplit.entity.FarmWork;
import uml.tech.bigdata.autosplit.entity.SplitWorkInfo;
import uml.tech.bigdata.autosplit.service.FarmWorkService;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

/**
 * The checks that decide whether a work record is split.
 */
class AutoSplitRunnerTest {
    final StringRedisTemplateExt redis = mock(StringRedisTemplateExt.class);
    final HbaseTool hbaseTool = mock(HbaseTool.class);
    final FarmWorkService farmWorkService = mock(FarmWorkService.class);
    final AutoSplitRunner runner = new AutoSplitRunner(redis, null, null, null, hbaseTool, farmWorkService);

    AutoSplitRunnerTest() {
        runner.farmWorkService = farmWorkService;
    }

    /**
     * Only the times are set, because the checks tested here read nothing else.
     */
    static SplitWorkInfo segment(String start, String end) {
        SplitWorkInfo info = new SplitWorkInfo();
        info.setStartTime(start);
        info.setEndTime(end);
        return info;
    }

    /**
     * The record counts as split when it has any child rows, looked up by did, underscore and end
     * time, or when its split status is not 1. The first call shows that status 1 with zero
     * children gives false.
     */
    @Test
    void checkIsSplitWhenChildRowsExistOrSplitStatusIsNotOne() {
        when(farmWorkService.selectFarmWorkSplitStatus("d", "20261201080000", "20261201081200")).thenReturn(1);
        assertThat(runner.checkIsSplit("d", "20261201080000", "20261201081200")).isFalse();
        verify(farmWorkService).selectSplitCount("d_20261201081200");

        when(farmWorkService.selectSplitCount("d_20261201081200")).thenReturn(1);
        assertThat(runner.checkIsSplit("d", "20261201080000", "20261201081200")).isTrue();

        when(farmWorkService.selectSplitCount("d_20261201081200")).thenReturn(0);
        when(farmWorkService.selectFarmWorkSplitStatus("d", "20261201080000", "20261201081200")).thenReturn(0);
        assertThat(runner.checkIsSplit("d", "20261201080000", "20261201081200")).isTrue();
    }

    /**
     * The count covers did_start through did_end with the 2601=0 condition, and the bound is
     * inclusive: 50 passes and 49 fails.
     */
    @Test
    void checkTotalPointsNeedsFiftyPointsBetweenStartAndEnd() {
        FarmWork farmWork = new FarmWork();
        farmWork.setDid("d");
        farmWork.setJobStartTime(DateUtil.parse("2026-12-01 08:00:00"));
        farmWork.setJobEndTime(DateUtil.parse("2026-12-01 08:12:00"));
        String sql = "select count(*) from farm_can#can where startRowKey='d_20261201080000' and stopRowKey='d_20261201081200' and 2601=0";

        when(hbaseTool.count(sql)).thenReturn(50L);
        assertThat(runner.checkTotalPoints(farmWork)).isTrue();
        when(hbaseTool.count(sql)).thenReturn(49L);
        assertThat(runner.checkTotalPoints(farmWork)).isFalse();
    }

    /**
     * Each segment is counted over its own row-key range and needs seconds × percent / 100 points.
     * Here that is 300 × 80 / 100 = 240, so 239 in the second segment fails the whole check even
     * though the first passes.
     */
    @Test
    void checkPointsPercentComparesEachSegmentsPointsWithItsSeconds() {
        @SuppressWarnings("unchecked")
        ValueOperations<String, String> values = mock(ValueOperations.class);
        when(redis.opsForValue()).thenReturn(values);
        when(values.get("nrmv:points:percent")).thenReturn("80");
        List<SplitWorkInfo> segments = List.of(segment("2026-12-01 08:00:00", "2026-12-01 08:05:00"),
                segment("2026-12-01 08:05:00", "2026-12-01 08:10:00"));
        // 300 s at 80 % needs 240 points in each segment.
        when(hbaseTool.count("select count(*) from farm_can#can where startRowKey='d_20261201080000' and stopRowKey='d_20261201080500' and 2601=0"))
                .thenReturn(240L);
        String second = "select count(*) from farm_can#can where startRowKey='d_20261201080500' and stopRowKey='d_20261201081000' and 2601=0";

        when(hbaseTool.count(second)).thenReturn(240L);
        assertThat(runner.checkPointsPercent(segments, "d")).isTrue();
        when(hbaseTool.count(second)).thenReturn(239L);
        assertThat(runner.checkPointsPercent(segments, "d")).isFalse();
    }

    /**
     * With nothing stubbed, every lookup returns 0 and the result is false; a hit for the second
     * segment alone is enough to make it true.
     */
    @Test
    void splitRecordExistsIsTrueOnceAnySegmentIsStored() {
        List<SplitWorkInfo> segments = List.of(segment("2026-12-01 08:00:00", "2026-12-01 08:05:00"),
                segment("2026-12-01 08:05:00", "2026-12-01 08:10:00"));
        assertThat(runner.splitRecordExists("d", segments)).isFalse();

        when(farmWorkService.selectSplitList("d", "2026-12-01 08:05:00", "2026-12-01 08:10:00")).thenReturn(1);
        assertThat(runner.splitRecordExists("d", segments)).isTrue();
    }

    @Test
    void getSplitDataIsNullWhenTheRequestFails() throws Exception {
        // The socket is closed on leaving the try block, so the port is free and nothing listens
        // on it. The request is then refused, and getSplitData is expected to return null rather
        // than throw.
        try (ServerSocket socket = new ServerSocket(0)) {
            runner.splitUrl = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        assertThat(runner.getSplitData("d", 2.5, "2026-12-01 08:00:00", "2026-12-01 08:12:00", 5)).isNull();
    }
}
