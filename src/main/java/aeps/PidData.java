/*
 * A mutable holder for the capture reply's fields that the AEPS requests send. Every field is a
 * String and starts as null until it is assigned.
 */
package aeps;

/**
 * The fields of an RD service PID_DATA reply that the AEPS requests send.
 */
public final class PidData {
    public String pidDataType, pidData, ci, dc, dpId, errCode, errInfo, fCount, hmac, iCount, mc, mi,
            nmPoints, pCount, pType, qScore, rdsId, rdsVer, sessionKey, srno, fType, sysid, ts;
}
