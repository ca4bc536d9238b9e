package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. Only the status is read.
 */
public class validateCodeResp extends AuthBaseResponse<Object> {
}
