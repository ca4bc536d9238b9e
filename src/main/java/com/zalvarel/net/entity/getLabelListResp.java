/*
 * Parses label types (map.rows), each with its labels (list). ListBean bases equals and hashCode
 * on labelId alone, so sets and lookups treat two labels with the same id as one, whatever their
 * names. It is Serializable, so it can be put into an Intent or Bundle.
 */
package com.zalvarel.net.entity;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * Reply {"result":"SUCCESS","resultMsg":"..", ...}.
 * Label types with their labels; a label is the same label when its id is the same.
 */
public class getLabelListResp extends ModuleBaseResponse {

    private MapBean map;

    public MapBean getMap() {
        return map;
    }

    public static class MapBean {

        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {

            private String typeName;
            private String typeId;
            /**
             * An int flag rather than a boolean; 0 when the reply omits it.
             */
            private int allowCreateByPersonal;
            private List<ListBean> list;

            public String getTypeName() {
                return typeName;
            }

            public String getTypeId() {
                return typeId;
            }

            public int getAllowCreateByPersonal() {
                return allowCreateByPersonal;
            }

            public List<ListBean> getList() {
                return list;
            }

            /**
             * The only type here with setters, so instances can be built on the client as well as
             * parsed.
             */
            public static class ListBean implements Serializable {

                private String labelId;
                private String labelName;

                public String getLabelId() {
                    return labelId;
                }

                public String getLabelName() {
                    return labelName;
                }

                public void setLabelId(String labelId) {
                    this.labelId = labelId;
                }

                public void setLabelName(String labelName) {
                    this.labelName = labelName;
                }

                @Override
                public boolean equals(Object o) {
                    // For example, {id "7", name "A"} equals {id "7", name "B"}. Two labels with
                    // null ids are also equal, since Objects.equals(null, null) is true.
                    // instanceof also matches any subclass.
                    return o instanceof ListBean && Objects.equals(labelId, ((ListBean) o).labelId);
                }

                @Override
                public int hashCode() {
                    // Must agree with equals: hashing only labelId keeps equal labels in the same
                    // bucket. A null id hashes to 0.
                    return Objects.hashCode(labelId);
                }
            }
        }
    }
}
