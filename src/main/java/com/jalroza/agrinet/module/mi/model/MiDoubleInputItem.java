/*
 * Holds the HTML content and options of a row bound by MiDoubleInpViewHolder; getOptions returns
 * the very list passed in, not a copy.
 */
package com.jalroza.agrinet.module.mi.model;

import java.util.List;

public class MiDoubleInputItem {
    private String content;
    private List<MiOption> options;
    public MiDoubleInputItem(String id, String content, List<String> top, List<MiOption> options) {
        this.content = content;
        this.options = options;
    }

    public String getContent() {
        return content;
    }

    public List<MiOption> getOptions() {
        return options;
    }

}
