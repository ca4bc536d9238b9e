package com.zalvarel.net.entity;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 */
public class VideoHangUpResp extends ModuleBaseResponse {
}
