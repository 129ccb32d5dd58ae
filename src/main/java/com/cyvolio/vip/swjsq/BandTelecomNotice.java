/*
 * Plain data holder for a notice tied to a province, a carrier and a start/end time range.
 */
package com.cyvolio.vip.swjsq;

public class BandTelecomNotice {

    public int province;
    public String provincename;
    public String spname;
    public int sp_id;
    public long start;
    public long end;
    public String noticeContent;
}
