/*
 * Carries one set of payment parameters as plain strings: the app, partner and prepay identifiers,
 * nonce, timestamp, package and signature used to start a payment, plus the error code, result
 * code and error description of the reply. It only stores and returns values through matching
 * getters and setters, with no checks or conversion, and toString prints every field.
 */
package com.dravivan.sdklib.yueyunsdk.classes.entities;

/**
 * 支付参数实体
 */

public class PayEntity {
    /**
     * Package-private, so code in this package can set them without the setters; each starts as
     * null, and timestamp is kept as text, not a number.
     */
    String packages, appID, sign, errCode, resultCode, errCodeDes, partnerid, prepayid, noncestr, timestamp;

    public String getAppID() { return appID; }

    public String getErrCode() { return errCode; }

    public String getErrCodeDes() { return errCodeDes; }

    public String getNoncestr() { return noncestr; }

    public String getPackages() { return packages; }

    public String getPartnerid() { return partnerid; }

    public String getPrepayid() { return prepayid; }

    public String getResultCode() { return resultCode; }

    public String getSign() { return sign; }

    public String getTimestamp() { return timestamp; }

    public void setAppID(String appID) { this.appID = appID; }

    public void setErrCode(String errCode) { this.errCode = errCode; }

    public void setErrCodeDes(String errCodeDes) { this.errCodeDes = errCodeDes; }

    public void setNoncestr(String noncestr) { this.noncestr = noncestr; }

    public void setPackages(String packages) { this.packages = packages; }

    public void setPartnerid(String partnerid) { this.partnerid = partnerid; }

    public void setPrepayid(String prepayid) { this.prepayid = prepayid; }

    public void setResultCode(String resultCode) { this.resultCode = resultCode; }

    public void setSign(String sign) { this.sign = sign; }

    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }

    @Override
    public String toString() {
        // A field that was never set prints as 'null' inside quotes, e.g. sign='null'.
        return "PayEntity{" +
                "packages='" + packages + '\'' +
                ", appID='" + appID + '\'' +
                ", sign='" + sign + '\'' +
                ", errCode='" + errCode + '\'' +
                ", resultCode='" + resultCode + '\'' +
                ", errCodeDes='" + errCodeDes + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }

}
