/*
 * Holds a label's prefix and name as a Jackson-mapped bean, where each getter and setter first
 * reports its own class and method name to CloudMetricsCollector and only then reads or writes the
 * field.
 */
package com.zaldaria.hapi.cloud.confluence.pages.labels

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.fasterxml.jackson.annotation.JsonProperty

class LabelsImpl {

    @JsonProperty('prefix')
    private String prefix

    @JsonProperty('name')
    private String name

    String getPrefix() {
        // Every accessor records its metric before touching the field, so each read and write is
        // counted.
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl', 'getPrefix')
        prefix
    }

    void setPrefix(String prefix) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl', 'setPrefix')
        this.prefix = prefix
    }

    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl', 'getName')
        name
    }

    void setName(String name) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl', 'setName')
        this.name = name
    }
}
