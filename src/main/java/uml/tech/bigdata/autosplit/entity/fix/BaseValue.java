package uml.tech.bigdata.autosplit.entity.fix;

import java.io.Serializable;

/**
 * Common superclass of the corrected values that FarmWorkFix carries.
 */
public class BaseValue implements Serializable {
}
