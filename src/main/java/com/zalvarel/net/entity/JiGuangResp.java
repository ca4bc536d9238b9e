/*
 * Empty reply type, so Gson skips every field in the JSON and only the call's outcome matters.
 */
package com.zalvarel.net.entity;

public class JiGuangResp {
}
