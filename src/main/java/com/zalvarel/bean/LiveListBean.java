/*
 * Empty public class with no fields or methods, so it carries no data.
 */
package com.zalvarel.bean;

public class LiveListBean {
}
