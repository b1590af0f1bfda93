/*
 * Empty marker supertype for the classes that AppUtils.parseObject fills from JSON.
 */
package com.soldavio.lib.dto;

public class BaseData {

}
