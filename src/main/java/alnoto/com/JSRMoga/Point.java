package alnoto.com.JSRMoga;

/**
 * One surveyed point as stored by DatabaseHandler; every field is also a column of its table.
 */
public class Point {
    public String id, name, user, lat, lon, loc, url1, url2, nw, dist, ulb, ward, mtype, trnsf, pno, rrno, mno, mstatus, mphase, e1, land, remark1, remark2, upload, timestamp, acc, lts, prov;
}
