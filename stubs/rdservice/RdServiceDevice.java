/*
 * Stand-in for the fingerprint RD service (the registered-device app of a fingerprint scanner,
 * outside the app): the replies it gives to the "in.gov.uidai.rdservice.fp.INFO" and
 * "...fp.CAPTURE" intents. A capture returns PID_DATA, a PidData XML with the Resp, DeviceInfo,
 * Skey, Hmac and Data elements; with no finger placed (placeFinger false) the device answers
 * errCode 700, capture timeout, as such a device does.
 */
package rdservice;

import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class RdServiceDevice {
    public final String dpId, rdsId, rdsVer, mi, mc, dc, serialNumber;
    public boolean placeFinger = true;
    private final SecureRandom random = new SecureRandom();

    public RdServiceDevice(String dpId, String rdsId, String serialNumber) {
        this.dpId = dpId;
        this.rdsId = rdsId;
        this.rdsVer = "1.0.4";
        this.mi = "MFS100";
        this.serialNumber = serialNumber;
        this.mc = Base64.encodeToString(("certificate:" + serialNumber).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        this.dc = "dc-" + serialNumber;
    }

    /** A Mantra MFS100 as the RD service of "com.mantra.rdservice" reports it. */
    public static RdServiceDevice mantra() {
        return new RdServiceDevice("MANTRA.MSIPL", "MANTRA.AND.001", "2210001");
    }

    public String deviceInfoXml() {
        return "<DeviceInfo dpId=\"" + dpId + "\" rdsId=\"" + rdsId + "\" rdsVer=\"" + rdsVer + "\" mi=\"" + mi
                + "\" mc=\"" + mc + "\" dc=\"" + dc + "\"><additional_info><Param name=\"srno\" value=\"" + serialNumber
                + "\" /><Param name=\"sysid\" value=\"SYS" + serialNumber + "\" /><Param name=\"ts\" value=\""
                + System.currentTimeMillis() + "\" /></additional_info></DeviceInfo>";
    }

    /** The reply to the INFO intent. */
    public Intent info() {
        return new Intent()
                .putExtra("RD_SERVICE_INFO", "<RDService status=\"READY\" info=\"" + rdsId + "\"><Interface id=\"CAPTURE\" path=\"in.gov.uidai.rdservice.fp.CAPTURE\" /></RDService>")
                .putExtra("DEVICE_INFO", deviceInfoXml());
    }

    /** The reply to the CAPTURE intent sent with these PID_OPTIONS. */
    public Intent capture(String pidOptions) {
        if (!placeFinger) {
            return new Intent().putExtra("PID_DATA", "<PidData><Resp errCode=\"700\" errInfo=\"Capture timed out\" fCount=\"0\" fType=\"0\" iCount=\"0\" pCount=\"0\" /></PidData>");
        }
        // Session key, HMAC and data are random bytes rather than an encrypted capture, unlike a
        // real RD service, which encrypts the PID block under a fresh session key, so these values
        // cannot pass any authentication.
        byte[] sessionKey = new byte[32];
        byte[] data = new byte[64];
        byte[] hmac = new byte[32];
        random.nextBytes(sessionKey);
        random.nextBytes(data);
        random.nextBytes(hmac);
        // Only fCount and fType are read from PID_OPTIONS; timeout, format and env are ignored,
        // whereas a real RD service honours them.
        String fCount = attribute(pidOptions, "fCount", "1");
        String fType = attribute(pidOptions, "fType", "0");
        String pid = "<PidData><Resp errCode=\"0\" errInfo=\"Capture Success\" fCount=\"" + fCount + "\" fType=\"" + fType
                + "\" iCount=\"0\" pCount=\"0\" pType=\"0\" nmPoints=\"38\" qScore=\"72\" />" + deviceInfoXml()
                + "<Skey ci=\"20250929\">" + Base64.encodeToString(sessionKey, Base64.NO_WRAP) + "</Skey>"
                + "<Hmac>" + Base64.encodeToString(hmac, Base64.NO_WRAP) + "</Hmac>"
                + "<Data type=\"X\">" + Base64.encodeToString(data, Base64.NO_WRAP) + "</Data></PidData>";
        return new Intent().putExtra("PID_DATA", pid);
    }

    private static String attribute(String xml, String name, String fallback) {
        if (xml == null) {
            return fallback;
        }
        int start = xml.indexOf(name + "=\"");
        if (start < 0) {
            return fallback;
        }
        start += name.length() + 2;
        return xml.substring(start, xml.indexOf('"', start));
    }
}
