package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. Only the status is read.
 */
public class ValidateSliderResp extends AuthBaseResponse<Object> {
}
