package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 */
public class EndLiveResp extends ModuleBaseResponse {
}
