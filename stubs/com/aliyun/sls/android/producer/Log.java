// Stand-in for the log service SDK's Log (com.aliyun.sls.android.producer): one log item, its
// key/value contents in insertion order.
package com.aliyun.sls.android.producer;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();

    public void putContent(String key, String value) {
        content.put(key, value);
    }

    /** The contents in the order they were put; the live map, not a copy. */
    public Map<String, String> getContent() {
        return content;
    }
}
