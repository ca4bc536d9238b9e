/*
 * Stand-in backend (stubs/server): the seed read from stubs/server/data.json (users, organisation,
 * API clients, label types, latest version record, TRTC config, call time limits).
 */
package com.zalvarel.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Data {
    static final class Org {
        String orgId;
        String name;
        List<Dept> departments = new ArrayList<>();
    }

    static final class Dept {
        int id;
        String name;
    }

    static final class User {
        int id;
        String code;
        String password;
        String name;
        String phone;
        int dept;
        /** Null for a user who registered by phone and belongs to no organisation. */
        String orgId;
        String portrait;
    }

    static final class Client {
        String clientId;
        String clientSecret;
    }

    static final class LabelType {
        String typeId;
        String typeName;
        String category;
        int allowCreateByPersonal;
        List<String> labels = new ArrayList<>();
    }

    static final class Call {
        int minutes;
        int extendMinutes;
        int noticeSeconds;
    }

    Org org;
    List<User> users = new ArrayList<>();
    List<Client> clients = new ArrayList<>();
    List<LabelType> labelTypes = new ArrayList<>();
    Map<String, String> version;
    Map<String, String> trtc;
    Call call;
}
