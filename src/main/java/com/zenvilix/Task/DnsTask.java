package com.zenvilix.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class DnsTask extends TaskConfig {
    public String domainName = "";
    public String dnsServer = "202.96.128.86";

    public DnsTask(String config) {
        super(TaskType.DNS.name(), config);
        if (config == null) {
            this.domainName = "www.baidu.com";
            this.timeoutMs = 16000;
            this.checked = true;
        } else {
            try {
                JSONObject obj = new JSONObject(config);
                // If DomName is missing, parsing stops, domainName stays empty and dnsServer keeps
                // its default.
                this.domainName = obj.getString("DomName");
                this.dnsServer = obj.getString("DNSserver");
            } catch (JSONException ex) {
            }
        }
    }
}
