/*
 * Holds two shared int constants: UPDATE_TIME = 1 and REFRESH_UI = 2.
 */
package com.garretor.conveniencecardriver.distance.utils;

/**
 * 常量
 */
public class ConstantValues {
    public static final int REFRESH_UI = 2;
    public static final int UPDATE_TIME = 1;
}
