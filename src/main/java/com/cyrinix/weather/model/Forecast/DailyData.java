/*
 * Bean holding one daily entry with nineteen fields, eight kept as Strings and eleven as ints,
 * each with a plain getter and setter. Values are stored exactly as given, with no parsing, range
 * checks or conversion.
 */
package com.cyrinix.weather.model.Forecast;

public class DailyData {
    /**
     * String fields stay null until set, while int fields default to 0, so an int that was never
     * filled in cannot be told apart from a real 0.
     */
    private String dt;
    private int tn;
    private int tx;
    private String s;
    /**
     * pr is held as a String while the neighbouring pp is an int; changing either type would
     * change what the getter and setter accept.
     */
    private String pr;
    private int pp;
    private int ws;
    private String wn;
    /**
     * Kept as a raw int; nothing here checks or limits its range.
     */
    private int wd;
    private int rn;
    private int rx;
    private int px;
    private int pn;
    private int uv;
    /**
     * sr, ss, mr and ms are kept as unparsed text, so any formatting or time handling happens in
     * the code that reads them.
     */
    private String sr;
    private String ss;
    /**
     * dl is an int, unlike the String fields on either side of it.
     */
    private int dl;
    private String mr;
    private String ms;

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public int getTn() {
        return tn;
    }

    public void setTn(int tn) {
        this.tn = tn;
    }

    public int getTx() {
        return tx;
    }

    public void setTx(int tx) {
        this.tx = tx;
    }

    public String getS() {
        return s;
    }

    public void setS(String s) {
        this.s = s;
    }

    public String getPr() {
        return pr;
    }

    public void setPr(String pr) {
        this.pr = pr;
    }

    public int getPp() {
        return pp;
    }

    public void setPp(int pp) {
        this.pp = pp;
    }

    public int getWs() {
        return ws;
    }

    public void setWs(int ws) {
        this.ws = ws;
    }

    public String getWn() {
        return wn;
    }

    public void setWn(String wn) {
        this.wn = wn;
    }

    public int getWd() {
        return wd;
    }

    public void setWd(int wd) {
        this.wd = wd;
    }

    public int getRn() {
        return rn;
    }

    public void setRn(int rn) {
        this.rn = rn;
    }

    public int getRx() {
        return rx;
    }

    public void setRx(int rx) {
        this.rx = rx;
    }

    public int getPx() {
        return px;
    }

    public void setPx(int px) {
        this.px = px;
    }

    public int getPn() {
        return pn;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public int getUv() {
        return uv;
    }

    public void setUv(int uv) {
        this.uv = uv;
    }

    public String getSr() {
        return sr;
    }

    public void setSr(String sr) {
        this.sr = sr;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public int getDl() {
        return dl;
    }

    public void setDl(int dl) {
        this.dl = dl;
    }

    public String getMr() {
        return mr;
    }

    public void setMr(String mr) {
        this.mr = mr;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }
}
