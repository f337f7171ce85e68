/*
 * Conditions that decide when a configured validation rule is executed.
 */
package fendevel.validator;

public enum ExecuteOption {
    /** 常に実行 */
    ALWAYS,
    WHEN_ITEM_NORMAL,
    WHEN_STATUS_NORMAL
}
