/*
 * Holds one pole record as public String fields with no checks or behaviour, filled either
 * directly or through one of four constructors that set differing subsets. Any field a constructor
 * doesn't assign stays null, so readers must allow for null in whatever the chosen constructor
 * leaves out.
 */
package alnoto.com.JSRMoga;

public class Pole {
    public String pointname, url, upload, id, pointid, pname, lat, lon, user, loc, ptype, lts, pstatus, rwidth, lanes, ward, al, conne, bstatus, lcount;
    public String l1type, l2type, l3type, lmtype, l1power, l2power, l3power, lmcount, lmpower, lcon, accu, prov, nw, timestamp, remarks, pwire;
    /**
     * Leaves every field null for callers that assign fields one at a time.
     */
    public Pole() {
    }

    /**
     * Sets every field except id, which stays null. The parameter order differs from the field
     * order (url is fourth, lts comes after accu), and since all are Strings, a swapped argument
     * compiles silently, so callers must follow this exact order.
     */
    public Pole(String pointname, String pointid, String pname,String url, String lat, String lon, String user,String loc,String ptype,String pstatus, String rwidth,String lanes,String al,String ward,String conne,String bstatus,String lcount,String l1type,String l1power,String l2type,String l2power,String l3type,String l3power,String lmcount,String lmtype,String lmpower,String lcon,String accu,String lts,String prov,String upload,String nw,String timestamp,String remarks,String pwire) {
        this.pointname = pointname;
        this.pointid = pointid;
        this.url = url;
        this.pname = pname;
        this.lat = lat;
        this.lon = lon;
        this.user = user;
        this.loc = loc;
        this.ptype = ptype;
        this.lts = lts;
        this.pstatus = pstatus;
        this.rwidth = rwidth;
        this.lanes = lanes;
        this.ward = ward;
        this.al = al;
        this.conne = conne;
        this.bstatus = bstatus;
        this.lcount = lcount;
        this.l1type = l1type;
        this.l2type = l2type;
        this.l3type = l3type;
        this.lmtype = lmtype;
        this.l1power = l1power;
        this.l2power = l2power;
        this.l3power = l3power;
        this.lmcount = lmcount;
        this.lmpower = lmpower;
        this.lcon = lcon;
        this.accu = accu;
        this.prov = prov;
        this.upload = upload;
        this.nw = nw;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.pwire = pwire;
    }
    /**
     * Same parameters as the constructor above with id first; the remaining order is identical, so
     * the same call can be reused by prepending an id.
     */
    public Pole(String id,String pointname, String pointid, String pname,String url, String lat, String lon,String user,String loc,String ptype,String pstatus, String rwidth,String lanes,String al,String ward,String conne,String bstatus,String lcount,String l1type,String l1power,String l2type,String l2power,String l3type,String l3power,String lmcount,String lmtype,String lmpower,String lcon,String accu,String lts,String prov,String upload,String nw,String timestamp,String remarks,String pwire) {
        this.id=id;
        this.pointname = pointname;
        this.pointid = pointid;
        this.url = url;
        this.pname = pname;
        this.lat = lat;
        this.lon = lon;
        this.user = user;
        this.loc = loc;
        this.ptype = ptype;
        this.ward = ward;
        this.pstatus = pstatus;
        this.rwidth = rwidth;
        this.lanes =lanes;
        this.l1type =l1type;
        this.l2type =l2type;
        this.l3type =l3type;
        this.lmtype =lmtype;
        this.al =al;
        this.conne =conne;
        this.bstatus =bstatus;
        this.lcount =lcount;
        this.l1power =l1power;
        this.l2power =l2power;
        this.l3power =l3power;
        this.lmcount =lmcount;
        this.lmpower =lmpower;
        this.lcon =lcon;
        this.accu =accu;
        this.lts =lts;
        this.prov = prov;
        this.upload = upload;
        this.nw = nw;
        this.timestamp = timestamp;
        this.remarks = remarks;
        this.pwire = pwire;
    }

    /**
     * Sets only id, pointname, url and upload, leaving all other fields null.
     */
    public Pole(String id, String pointname, String url, String upload) {
        this.pointname = pointname;
        this.id = id;
        this.url = url;
        this.upload = upload;

    }

    /**
     * Like the four-argument form but without an id, which stays null.
     */
    public Pole(String pointname, String url, String upload) {
        this.pointname = pointname;
        this.url = url;
        this.upload = upload;

    }
}
