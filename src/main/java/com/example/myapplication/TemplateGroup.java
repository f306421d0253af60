/*
 * A named group of text templates, kept by MainActivity as Gson JSON and shown by
 * TemplateListAdapter.
 */
package com.example.myapplication;

import java.util.ArrayList;
import java.util.List;

public class TemplateGroup {
    public String groupName;
    public List<String> items = new ArrayList<>();

    public TemplateGroup(String groupName) {
        this.groupName = groupName;
    }
}
