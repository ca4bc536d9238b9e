package com.zalvarel.net.entity;

public class ExceptionHandle {

    /**
     * A reply that reports failure: code and message as the server gave them.
     */
    public static class ServerException extends Exception {
        public String code;
        public String message;
    }
}
