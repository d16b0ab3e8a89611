/*
 * Starts a loopback HTTP server that records each request and always answers with two six-minute
 * segments for T1, and points nj.split.url at it. The first test seeds Redis and the database with
 * two pending work records, stubs the HBase counts and the parent-row select, and captures Kafka
 * sends, reporting each as successful at once. It also turns System.exit into an exception so that
 * one run of the runner can finish inside the test. The test then checks that T1 becomes two
 * stored detail rows and two messages, while T2 is recorded as failed. The second test checks
 * which farm_work rows selectPushWorkInfo returns.
 */
package uml.tech.bigdata.autosplit.runner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.when;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.support.SendResult;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.concurrent.ListenableFutureCallback;

import cyrelin.toolkit.hbase.util.HbaseTool;
import cyrelin.toolkit.kafka.producer.KafkaProducerTool;

import uml.tech.bigdata.autosplit.entity.FarmWork;
import uml.tech.bigdata.autosplit.mapper.FarmWorkMapper;
import uml.tech.bigdata.autosplit.util.Constants;
import uml.tech.bigdata.sdkredis.ext.StringRedisTemplateExt;

/**
 * One pass of the job through the program's own wiring, against MariaDB and the Redis cluster node;
 * HBase and Kafka are replaced, and the split service is an HTTP server of the test's.
 */
@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class AutoSplitJobTest {
    /**
     * Bodies of the requests the fake split service received, in arrival order; the first test
     * expects exactly one.
     */
    static final List<String> splitRequests = new ArrayList<>();
    static final HttpServer splitService = startSplitService();

    /**
     * The context holds a mock in place of the real runner bean; the pass under test runs on a
     * separate instance that the test creates from the bean factory.
     */
    @MockBean
    AutoSplitRunner startedRunner;
    @MockBean
    HbaseTool hbaseTool;
    @MockBean
    KafkaProducerTool kafkaProducerTool;

    @Autowired
    ApplicationContext context;
    @Autowired
    StringRedisTemplateExt redis;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    FarmWorkMapper farmWorkMapper;

    /**
     * Port 0 lets the OS pick a free port, and backlog 0 takes the system default. The handler
     * ignores what is asked and always returns the same two T1 segments; an IOException is
     * rethrown unchecked because a static field initializer may not throw checked exceptions.
     */
    static HttpServer startSplitService() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The root context matches every path, so any URL under the server reaches this
            // handler.
            server.createContext("/", exchange -> {
                splitRequests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // Ids are JSON numbers here although SplitWorkInfo.Id is a String; the segments
                // cover 08:00 to 08:06 and 08:06 to 08:12, 360 s each.
                byte[] body = ("{\"DeviceId\":\"T1\",\"WorkInfoCount\":2,\"WorkInfos\":["
                        + "{\"Id\":1,\"StartTime\":\"2026-12-01 08:00:00\",\"EndTime\":\"2026-12-01 08:06:00\"},"
                        + "{\"Id\":2,\"StartTime\":\"2026-12-01 08:06:00\",\"EndTime\":\"2026-12-01 08:12:00\"}]}")
                        .getBytes(StandardCharsets.UTF_8);
                // The fixed length must be sent before the body is written, and it must match the
                // body's byte count.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @DynamicPropertySource
    static void splitUrl(DynamicPropertyRegistry registry) {
        // The supplier is read lazily, so it uses whatever port the server was bound to.
        registry.add("nj.split.url", () -> "http://127.0.0.1:" + splitService.getAddress().getPort() + "/");
    }

    @AfterAll
    static void stopSplitService() {
        // Delay 0 stops the server without waiting for open exchanges.
        splitService.stop(0);
    }

    /**
     * The start is set to 08:00:00 on the end's day: substring(0, 11) keeps the date and its
     * trailing space. With an end of 08:12:00, that gives a 12-minute record with width 2.5 and
     * area 1.
     */
    void seedFarmWork(String did, String end, int fixFlag, int pushFlag) {
        jdbc.update("insert into farm_work(did, jobStartTime, jobEndTime, jobWidth, jobArea, fixFlag, pushFlag) values (?, ?, ?, 2.5, 1, ?, ?)",
                did, end.substring(0, 11) + "08:00:00", end, fixFlag, pushFlag);
    }

    @Test
    void onePassSplitsOneRecordAndRecordsWhyTheOtherIsLeft(CapturedOutput output) {
        // Only the two fields put below remain in these hashes: T1 under province_dids and T2
        // under huida_dids.
        redis.delete(Arrays.asList(Constants.province_dids, Constants.paide_dids, Constants.xiangshu_dids, Constants.huida_dids));
        redis.opsForHash().put(Constants.province_dids, "T1", "1");
        redis.opsForHash().put(Constants.huida_dids, "T2", "1");
        // The percent the runner reads for the per-segment check; with 80, a 360 s segment needs
        // 360 × 80 / 100 = 288 points.
        redis.opsForValue().set("nrmv:points:percent", "80");
        // Rows left by an earlier run for T1 and T2 are removed from all three tables, so the
        // counts asserted below start from zero.
        jdbc.update("delete from farm_work where did in ('T1', 'T2')");
        jdbc.update("delete from farm_work_auto_split_info where did in ('T1', 'T2')");
        jdbc.update("delete from farm_work_split where did in ('T1', 'T2')");
        // Both records are pending (fixFlag 0, pushFlag 0) and span 08:00 to 08:12. T1's count of
        // 400 passes both the 50-point total and the 288-point segment check, while T2's 10 fails
        // the total.
        seedFarmWork("T1", "2026-12-01 08:12:00", 0, 0);
        seedFarmWork("T2", "2026-12-01 08:12:00", 0, 0);

        // 400 points in each 360 s segment of T1 pass 80 %; T2 has fewer than 50 in all.
        when(hbaseTool.count(anyString())).thenAnswer(call -> call.getArgument(0, String.class).contains("'T1_") ? 400L : 10L);
        // The assertion fixes the parent lookup as a one-row scan whose start and stop keys are
        // both did, an underscore and the end time as yyyyMMddHHmmss. The returned row supplies
        // 4034, 4025, 4026 and jobWidth for the detail rows and messages; the lk entry is expected
        // not to reach the stored content.
        when(hbaseTool.select(anyString(), isNull())).thenAnswer(call -> {
            assertThat(call.getArgument(0, String.class))
                    .isEqualTo("select * from farm_work#work where startRowKey='T1_20261201081200' and stopRowKey='T1_20261201081200'");
            Map<String, String> row = new HashMap<>();
            row.put("did", "T1");
            row.put("4034", "B7");
            row.put("4025", "3");
            row.put("4026", "4");
            row.put("jobWidth", "2.5");
            row.put("lk", "dropped");
            return new ArrayList<>(List.of(row));
        });
        // Each entry is topic, a space, then the message. Calling onSuccess inside send makes
        // every send complete synchronously as a success.
        List<String> sent = new ArrayList<>();
        doAnswer(call -> {
            sent.add(call.getArgument(0) + " " + call.getArgument(1));
            call.<ListenableFutureCallback<SendResult<String, String>>>getArgument(2).onSuccess(new SendResult<>(null, null));
            return null;
        }).when(kafkaProducerTool).send(anyString(), anyString(), any());

        // createBean autowires the new instance, so it gets the context's beans and the registered
        // split URL, just as the real bean would.
        AutoSplitRunner runner = context.getAutowireCapableBeanFactory().createBean(AutoSplitRunner.class);
        SecurityManager before = System.getSecurityManager();
        // Every permission is allowed, so the run is not disturbed. Only System.exit is turned
        // into a SecurityException carrying the status, which lets the assertion below check for
        // exit 0 while the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThatThrownBy(runner::run).hasMessage("exit 0");
        } finally {
            System.setSecurityManager(before);
        }

        assertThat(output).contains("执行结束");
        // Only T1 reached the split service, because T2 stopped at the total-points check before
        // any request.
        assertThat(splitRequests).hasSize(1);
        // The request spans T1's whole record, 08:00 to 08:12, and asks for Interval 5.
        assertThat(splitRequests.get(0)).contains("\"DeviceId\":\"T1\"", "\"StartTime\":\"2026-12-01 08:00:00\"",
                "\"EndTime\":\"2026-12-01 08:12:00\"", "\"Interval\":5");
        // date_format gives the same 14-digit form as the row keys, and ordering by start puts the
        // 08:00 segment at index 0.
        List<Map<String, Object>> details = jdbc.queryForList(
                "select id, status, parentRowKey, content, date_format(jobStartTime, '%Y%m%d%H%i%s') start,"
                        + " date_format(jobEndTime, '%Y%m%d%H%i%s') end from farm_work_auto_split_info where did = 'T1' order by start");
        assertThat(details).hasSize(2);
        for (int i = 0; i < 2; i++) {
            Map<String, Object> detail = details.get(i);
            String start = i == 0 ? "20261201080000" : "20261201080600";
            String end = i == 0 ? "20261201080600" : "20261201081200";
            assertThat(detail.get("status")).isEqualTo("1");
            assertThat(detail.get("parentRowKey")).isEqualTo("T1_20261201081200");
            assertThat(detail).containsEntry("start", start).containsEntry("end", end);
            // Each segment's content carries 4034 with a suffix of "-" plus its Id (B7-1, B7-2)
            // and its own bounds in 4036 and 4037.
            assertThat((String) detail.get("content")).contains("\"4034\":\"B7-" + (i + 1) + "\"",
                    "\"4036\":\"" + start + "\"", "\"4037\":\"" + end + "\"").doesNotContain("\"lk\"");
            // The detail row's generated id is embedded in the message, which ties each message to
            // its stored row. 4027 carries the row's jobWidth of 2.5, and TIME only has to be 14
            // digits.
            assertThat(sent).anyMatch(msg -> msg.matches("NOTIFY_BATCH_CALC_AREA SUBMIT\\$" + detail.get("id")
                    + "\\$T1\\$CALCULATED\\$TIME:\\d{14},4036:" + start + ",4037:" + end + ",4025:3,4026:4,4027:2.5"));
        }
        // One message per segment and none for T2.
        assertThat(sent).hasSize(2);
        // T2 still gets a detail row, with status 4 and the errorInfo text of the fifty-point
        // rule.
        assertThat(jdbc.queryForList("select status, errorInfo from farm_work_auto_split_info where did = 'T2'"))
                .containsExactly(Map.of("status", "4", "errorInfo", "总点位数小于50"));
    }

    /**
     * Of F1's four rows, only the 09:00 one is pending and recent: one has fixFlag 1, one has
     * pushFlag 1, and one ends decades earlier. F2 is not in the list, and F3 has no rows.
     */
    @Test
    void selectPushWorkInfoTakesOnlyPendingRowsOfTheListedDevices() {
        jdbc.update("delete from farm_work where did in ('F1', 'F2')");
        seedFarmWork("F1", "2026-12-01 09:00:00", 0, 0);
        seedFarmWork("F1", "2026-12-01 10:00:00", 1, 0);
        seedFarmWork("F1", "2026-12-01 11:00:00", 0, 1);
        seedFarmWork("F1", "1999-12-01 12:00:00", 0, 0);
        seedFarmWork("F2", "2026-12-01 13:00:00", 0, 0);

        List<FarmWork> pending = farmWorkMapper.selectPushWorkInfo(List.of("F1", "F3"));

        assertThat(pending).extracting(FarmWork::getDid).containsExactly("F1");
        // Only the first seeded row ends at hour 9, so this pins which F1 row came back.
        assertThat(pending.get(0).getJobEndTime()).hasHourOfDay(9);
    }
}
