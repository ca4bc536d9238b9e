/*
 * Typed envelope whose data is DataBean. The org id lies four calls deep,
 * getData().getCurrentUser().getBelongOrganization().getOrgId(). Any step returns null when the
 * JSON lacks that object, so each level needs a check.
 */
package com.zalvarel.net.entity;

/**
 * Reply {"success":true,"code":"..","msg":"..","data":{..}}. The user that the access token belongs to.
 */
public class ApplicationResp extends AuthBaseResponse<ApplicationResp.DataBean> {

    public static class DataBean {

        private CurrentUserBean currentUser;

        public CurrentUserBean getCurrentUser() {
            return currentUser;
        }

        public static class CurrentUserBean {

            private String code;
            /**
             * The user's organization, holding only its orgId.
             */
            private BelongOrganizationBean belongOrganization;

            public String getCode() {
                return code;
            }

            public BelongOrganizationBean getBelongOrganization() {
                return belongOrganization;
            }

            public static class BelongOrganizationBean {

                private String orgId;

                public String getOrgId() {
                    return orgId;
                }
            }
        }
    }
}
