/*
 * Wraps a list of Summary records, and each record holds three string identifiers with snake_case
 * getters and setters. Summary is a non-static inner class. Code outside needs an enclosing
 * SummaryList to build one with new, as in list.new Summary().
 */
package com.zalvarel.bean;

import java.util.List;

public class SummaryList {
    List<Summary> summaryList;

    public List<Summary> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<Summary> summaryList) {
        this.summaryList = summaryList;
    }

    public class Summary {
        String container_uniq_id;
        String container_id;
        String application_id;

        public String getContainer_uniq_id() {
            return container_uniq_id;
        }

        public void setContainer_uniq_id(String container_uniq_id) {
            this.container_uniq_id = container_uniq_id;
        }

        public String getContainer_id() {
            return container_id;
        }

        public void setContainer_id(String container_id) {
            this.container_id = container_id;
        }

        public String getApplication_id() {
            return application_id;
        }

        public void setApplication_id(String application_id) {
            this.application_id = application_id;
        }
    }
}
