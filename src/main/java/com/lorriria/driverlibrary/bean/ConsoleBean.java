/*
 * Holds one public flag, enabled, read from openDebug's data object.
 */
package com.lorriria.driverlibrary.bean;

/**
 * openDebug的data
 */
public class ConsoleBean {
    public boolean enabled;
}
