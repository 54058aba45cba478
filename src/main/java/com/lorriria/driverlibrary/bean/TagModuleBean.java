/*
 * Holds the current module's name as a single string.
 */
package com.lorriria.driverlibrary.bean;

/**
 * tagModule的data：当前模块
 */
public class TagModuleBean {
    public String module;
}
