/*
 * Calls two FarmWorkServiceImpl methods directly on plain maps, with all four constructor
 * dependencies null, so only their map-building logic runs.
 */
package uml.tech.bigdata.autosplit.service.impl;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import uml.tech.bigdata.autosplit.entity.SplitWorkInfo;

/**
 * How one segment's detail row and Kafka message are made from the parent record.
 */
class FarmWorkServiceImplTest {
    final FarmWorkServiceImpl service = new FarmWorkServiceImpl(null, null, null, null);

    /**
     * 4025 comes from its numeric key (3) even though jobType is 9. 4026 has no numeric key, so it
     * falls back to jobEquipment (4). 4027 has neither key, so it prints null. The third argument
     * becomes the id after SUBMIT, and no topic is prefixed here.
     */
    @Test
    void addKafkaMsgTakesTheNumericKeyBeforeTheNamedOne() {
        Map<String, String> split = new HashMap<>(Map.of("did", "d", "4036", "20261201080000", "4037", "20261201080500",
                "4025", "3", "jobType", "9", "jobEquipment", "4"));
        List<String> messages = new ArrayList<>();

        service.addKafkaMsg(split, messages, "42");

        assertThat(messages).singleElement().asString()
                .matches("SUBMIT\\$42\\$d\\$CALCULATED\\$TIME:\\d{14},4036:20261201080000,4037:20261201080500,4025:3,4026:4,4027:null");
    }

    /**
     * Start and end are written in 14-digit form under both the numeric and the named keys, and
     * parentRowKey is taken from the third argument. The block number gets "-" plus the segment
     * Id, taken from 4034 when that key exists (B8-2) and from currentBlockNumber otherwise
     * (B7-2).
     */
    @Test
    void fixSplitDataReformatsTimesAndSuffixesTheBlockNumber() {
        SplitWorkInfo segment = new SplitWorkInfo();
        segment.setId("2");
        segment.setStartTime("2026-12-01 08:05:00");
        segment.setEndTime("2026-12-01 08:10:00");
        Map<String, String> named = new HashMap<>(Map.of("currentBlockNumber", "B7"));
        Map<String, String> numeric = new HashMap<>(Map.of("4034", "B8", "currentBlockNumber", "B7"));

        service.fixSplitData(named, segment, "d_20261201081200");
        service.fixSplitData(numeric, segment, "d_20261201081200");

        assertThat(named).containsEntry("parentRowKey", "d_20261201081200")
                .containsEntry("4036", "20261201080500").containsEntry("jobStartTime", "20261201080500")
                .containsEntry("4037", "20261201081000").containsEntry("jobEndTime", "20261201081000")
                .containsEntry("4034", "B7-2").containsEntry("currentBlockNumber", "B7-2");
        assertThat(numeric).containsEntry("4034", "B8-2");
    }
}
