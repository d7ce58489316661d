package com.privetro.utils;

/**
 * 系统常量
 */
public class Constants {

    /**
     * Prefix put before the relative paths of the files the library reads. Empty, so files resolve
     * against the working folder and classpath resources against this package.
     */
    public static final String SYS_BASE_PATH = "";

}
