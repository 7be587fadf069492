/*
 * Static holder and parser for RD service exchanges. The capture fields are shared mutable statics
 * that buildPidOptions reads at call time, so a screen must set them before building, and a later
 * change does not alter a string already built. getDeviceInfo reads the DeviceInfo element of the
 * INFO reply into a DeviceInfo; getPidData reads Resp, DeviceInfo with its Param children, Skey,
 * Hmac and Data of the CAPTURE reply into a PidData. Both go through parse() and return null on a
 * missing extra or any parse error.
 */
package rdservice;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.fennotro.data.DeviceInfo;

import aeps.PidData;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the replies of the RD service (the fingerprint device app): DEVICE_INFO of the INFO step
 * and PID_DATA of the CAPTURE step, and keeps the capture options the screens set before a
 * capture.
 */
public final class FingerprintDeviceConfig {
    /**
     * Capture defaults, each a string placed verbatim into an XML attribute; nothing is escaped,
     * so a value must not contain a double quote, < or &.
     */
    public static String fingerCount = "1";
    public static String irisCount = "0";
    public static String faceCount = "0";
    public static String format = "0";
    public static String fingerType = "1";
    public static String timeout = "15000";
    public static String otp = "";
    public static String posh = "UNKNOWN";
    public static String environment = "P";
    /**
     * Empty until buildPidOptions runs; after that it holds the last built string.
     */
    public static String pidOptions = "";

    /**
     * Builds the PID_OPTIONS XML from the fields above and keeps it in pidOptions.
     */
    public static String buildPidOptions() {
        // With the defaults this yields Opts env="P" fCount="1" fType="1" iCount="0" pCount="0"
        // format="0" pidVer="2.0" timeout="15000" otp="" posh="UNKNOWN"; iCount comes from
        // irisCount and pCount from faceCount, and pidVer is fixed.
        pidOptions = "<PidOptions ver=\"1.0\"><Opts env=\"" + environment + "\" fCount=\"" + fingerCount
                + "\" fType=\"" + fingerType + "\" iCount=\"" + irisCount + "\" pCount=\"" + faceCount
                + "\" format=\"" + format + "\" pidVer=\"2.0\" timeout=\"" + timeout + "\" otp=\"" + otp
                + "\" posh=\"" + posh + "\" /></PidOptions>";
        return pidOptions;
    }

    /**
     * The device of the INFO reply, or null when the reply has no readable DEVICE_INFO.
     */
    public static DeviceInfo getDeviceInfo(Activity activity, Intent data) {
        if (data == null || data.getStringExtra("DEVICE_INFO") == null) {
            return null;
        }
        try {
            // item(0) is null when the tag is absent, and casting null is allowed, so that case
            // reaches the check below instead of throwing.
            Element element = (Element) parse(data.getStringExtra("DEVICE_INFO")).getElementsByTagName("DeviceInfo").item(0);
            if (element == null) {
                return null;
            }
            DeviceInfo deviceInfo = new DeviceInfo();
            // getAttribute returns "" for an absent attribute, so missing fields become empty
            // strings, not null.
            deviceInfo.dpId = element.getAttribute("dpId");
            deviceInfo.rdsId = element.getAttribute("rdsId");
            deviceInfo.rdsVer = element.getAttribute("rdsVer");
            deviceInfo.mi = element.getAttribute("mi");
            deviceInfo.mc = element.getAttribute("mc");
            deviceInfo.dc = element.getAttribute("dc");
            return deviceInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The capture of the CAPTURE reply. A capture the device reports as failed (errCode other
     * than "0") shows the device's errInfo and gives null, as does a reply without PID_DATA.
     */
    public static PidData getPidData(Activity activity, Intent data, DeviceInfo deviceInfo) {
        if (data == null || data.getStringExtra("PID_DATA") == null) {
            return null;
        }
        try {
            Document document = parse(data.getStringExtra("PID_DATA"));
            // A missing Resp, DeviceInfo, Skey, Hmac or Data element makes a later dereference
            // throw, which the catch turns into null.
            Element resp = (Element) document.getElementsByTagName("Resp").item(0);
            PidData pidData = new PidData();
            pidData.errCode = resp.getAttribute("errCode");
            pidData.errInfo = resp.getAttribute("errInfo");
            // A missing errCode reads as "", which is not "0", so it counts as a failure and shows
            // an empty toast.
            if (!pidData.errCode.equals("0")) {
                Toast.makeText(activity, pidData.errInfo, Toast.LENGTH_SHORT).show();
                return null;
            }
            pidData.fCount = resp.getAttribute("fCount");
            pidData.fType = resp.getAttribute("fType");
            pidData.iCount = resp.getAttribute("iCount");
            pidData.pCount = resp.getAttribute("pCount");
            pidData.pType = resp.getAttribute("pType");
            pidData.nmPoints = resp.getAttribute("nmPoints");
            pidData.qScore = resp.getAttribute("qScore");

            Element device = (Element) document.getElementsByTagName("DeviceInfo").item(0);
            pidData.dpId = device.getAttribute("dpId");
            pidData.rdsId = device.getAttribute("rdsId");
            pidData.rdsVer = device.getAttribute("rdsVer");
            pidData.mi = device.getAttribute("mi");
            pidData.mc = device.getAttribute("mc");
            pidData.dc = device.getAttribute("dc");
            // These are preset to "" so a device without these Param entries still leaves them
            // non-null.
            pidData.srno = "";
            pidData.sysid = "";
            pidData.ts = "";
            // Matches Param elements at any depth under DeviceInfo; when a name repeats, the later
            // value overwrites the earlier one.
            NodeList params = device.getElementsByTagName("Param");
            for (int i = 0; i < params.getLength(); i++) {
                Element param = (Element) params.item(i);
                if (param.getAttribute("name").equals("srno")) {
                    pidData.srno = param.getAttribute("value");
                } else if (param.getAttribute("name").equals("sysid")) {
                    pidData.sysid = param.getAttribute("value");
                } else if (param.getAttribute("name").equals("ts")) {
                    pidData.ts = param.getAttribute("value");
                }
            }

            Element skey = (Element) document.getElementsByTagName("Skey").item(0);
            pidData.ci = skey.getAttribute("ci");
            // getTextContent joins all the text under the element, including whitespace between
            // child tags.
            pidData.sessionKey = skey.getTextContent();
            pidData.hmac = document.getElementsByTagName("Hmac").item(0).getTextContent();
            Element pid = (Element) document.getElementsByTagName("Data").item(0);
            pidData.pidDataType = pid.getAttribute("type");
            pidData.pidData = pid.getTextContent();
            return pidData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Document parse(String xml) throws Exception {
        // A fresh default factory is used on each call; it is not namespace-aware, so tag names
        // are matched as written in the XML.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
}
