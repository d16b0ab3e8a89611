package cyrelin.toolkit.hbase.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.Cell;
import org.apache.hadoop.hbase.CellUtil;
import org.apache.hadoop.hbase.CompareOperator;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Stand-in for the HBase toolkit that this project was written against: it reads the two
 * SQL-like forms the project writes and hands them on to the HBase client.
 * <pre>
 * select * from TABLE#FAMILY where startRowKey='A' and stopRowKey='B'
 * select count(*) from TABLE#FAMILY where startRowKey='A' and stopRowKey='B' and QUALIFIER=VALUE
 * </pre>
 * The stop row is inclusive; the QUALIFIER=VALUE condition is optional.
 */
public class HbaseTool {
    private static final Pattern SQL = Pattern.compile(
            "select\\s+(\\*|count\\(\\*\\))\\s+from\\s+(\\S+)#(\\S+)\\s+where\\s+startRowKey='([^']*)'\\s+and\\s+stopRowKey='([^']*)'(?:\\s+and\\s+(\\S+)=(\\S+))?\\s*",
            Pattern.CASE_INSENSITIVE);

    private final Configuration conf = HBaseConfiguration.create();
    private Connection connection;

    /**
     * @param retries client retries per call
     * @param settings not read: the program passes null
     */
    public HbaseTool(String zookeeperQuorum, String znodeParent, int retries, Map<String, String> settings) {
        conf.set("hbase.zookeeper.quorum", zookeeperQuorum);
        conf.set("zookeeper.znode.parent", znodeParent);
        conf.setInt("hbase.client.retries.number", retries);
    }

    /**
     * Rows of the scan, each a map of qualifier to value in the named family.
     *
     * @param qualifiers not read: the program passes null
     */
    public List<Map<String, String>> select(String sql, List<String> qualifiers) {
        List<Map<String, String>> rows = new ArrayList<>();
        scan(sql, result -> {
            Map<String, String> row = new HashMap<>();
            for (Cell cell : result.rawCells()) {
                row.put(Bytes.toString(CellUtil.cloneQualifier(cell)), Bytes.toString(CellUtil.cloneValue(cell)));
            }
            rows.add(row);
        });
        return rows;
    }

    public long count(String sql) {
        long[] count = {0};
        scan(sql, result -> count[0]++);
        return count[0];
    }

    private void scan(String sql, Consumer<Result> each) {
        Matcher m = SQL.matcher(sql);
        if (!m.matches()) {
            throw new IllegalArgumentException("unsupported statement: " + sql);
        }
        byte[] family = Bytes.toBytes(m.group(3));
        Scan scan = new Scan().withStartRow(Bytes.toBytes(m.group(4)))
                .withStopRow(Bytes.toBytes(m.group(5)), true).addFamily(family);
        if (m.group(6) != null) {
            SingleColumnValueFilter filter = new SingleColumnValueFilter(family, Bytes.toBytes(m.group(6)),
                    CompareOperator.EQUAL, Bytes.toBytes(m.group(7)));
            filter.setFilterIfMissing(true);
            scan.setFilter(filter);
        }
        try (Table table = connection().getTable(TableName.valueOf(m.group(2)));
             ResultScanner scanner = table.getScanner(scan)) {
            scanner.forEach(each);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Connection connection() throws IOException {
        if (connection == null) {
            connection = ConnectionFactory.createConnection(conf);
        }
        return connection;
    }

    public synchronized void close() throws IOException {
        if (connection != null) {
            connection.close();
        }
    }
}
