/*
 * Declares an empty type with no fields or methods.
 */
package com.garretor.conveniencecardriver.bean;

public class OrderListInfo {
}
