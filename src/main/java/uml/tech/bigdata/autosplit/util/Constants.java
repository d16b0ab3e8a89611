/*
 * Holds shared string values: four colon-separated keys following one pattern, and one topic name,
 * all exposed as public static fields.
 */
package uml.tech.bigdata.autosplit.util;

public class Constants {
    public static String province_dids = "nrmv:hunan:transfer";
    public static String paide_dids = "nrmv:hunanpaide:transfer";
    public static String xiangshu_dids = "nrmv:hunanxiangshu:transfer";
    public static String huida_dids = "nrmv:hunanhuida:transfer";

    public static String TOPIC_NOTIFY_BATCH_CALC_AREA = "NOTIFY_BATCH_CALC_AREA";

}
