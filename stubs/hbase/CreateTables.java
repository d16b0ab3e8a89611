// Stand-in server setup: creates the HBase tables that the job reads, if missing.
// Run with the HBase classpath: java -cp ... CreateTables.java TABLE:FAMILY ...
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;

public class CreateTables {
    public static void main(String[] args) throws Exception {
        try (Connection connection = ConnectionFactory.createConnection(HBaseConfiguration.create());
             Admin admin = connection.getAdmin()) {
            for (String arg : args) {
                TableName table = TableName.valueOf(arg.split(":")[0]);
                if (!admin.tableExists(table)) {
                    admin.createTable(TableDescriptorBuilder.newBuilder(table)
                            .setColumnFamily(ColumnFamilyDescriptorBuilder.of(arg.split(":")[1])).build());
                    System.out.println("created " + arg);
                }
            }
        }
    }
}
