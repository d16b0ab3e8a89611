/*
 * Typed jobWidth value for FarmWorkFix; everything it holds comes from BaseValue.
 */
package uml.tech.bigdata.autosplit.entity.fix;

public class JobWidth extends BaseValue {
}
