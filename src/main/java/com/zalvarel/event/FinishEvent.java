/*
 * Empty event type whose instances carry no data, only their class.
 */
package com.zalvarel.event;

public class FinishEvent {
    /***
     * 关闭所有activity
     */

}
