/*
 * Parses the organisation tree. map.users is a list of nodes, and each node is either a
 * department, whose users list holds its children, or a user. The same UsersBeanX type serves
 * every level, so the tree can nest to any depth. Server fields in snake_case sit beside camelCase
 * fields that the client fills through setters.
 */
package com.zalvarel.net.entity;

import java.util.List;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 * The organisation tree: departments (is_dept) hold their users; selected, deptName, deptId and userId
 * are set on the client.
 */
public class OrgUserResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private List<UsersBeanX> users;

        public List<UsersBeanX> getUsers() {
            return users;
        }

        public static class UsersBeanX {

            /**
             * Boxed, so a node without an id yields null rather than 0.
             */
            private Integer id;
            private String name;
            private String code;
            private String dept_name;
            private String dept_id;
            /**
             * Read through isIs_dept, a name taken from the field; false when the reply omits it.
             */
            private boolean is_dept;
            /**
             * Children of a department, using the same node type recursively; null on nodes whose
             * reply carries no users.
             */
            private List<UsersBeanX> users;
            /**
             * Client pick state, false on every freshly parsed node until setSelected changes it.
             */
            private boolean selected;
            /**
             * deptName, deptId and userId are written only through setters; nothing in this type
             * reads them back.
             */
            private String deptName;
            private String deptId;
            private Integer userId;

            public Integer getId() {
                return id;
            }

            public void setId(Integer id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getName() {
                return name;
            }

            public String getCode() {
                return code;
            }

            public String getDept_name() {
                return dept_name;
            }

            public String getDept_id() {
                return dept_id;
            }

            public boolean isIs_dept() {
                return is_dept;
            }

            public List<UsersBeanX> getUsers() {
                return users;
            }

            public void setUsers(List<UsersBeanX> users) {
                this.users = users;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }

            public void setDeptName(String deptName) {
                this.deptName = deptName;
            }

            public void setDeptId(String deptId) {
                this.deptId = deptId;
            }

            public void setUserId(Integer userId) {
                this.userId = userId;
            }
        }
    }
}
