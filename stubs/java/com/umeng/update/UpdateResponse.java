// Stand-in for Umeng's update SDK (not served by any registry): the newest version's details.
package com.umeng.update;

public class UpdateResponse {
    public String version;
    public String updateLog;
    public String path;
}
