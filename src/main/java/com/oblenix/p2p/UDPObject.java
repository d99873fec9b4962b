/*
 * Holds one packet from the native library: a JSON header plus an optional RTP payload. The
 * constructor parses the JSON, reads "cmd" and picks a type: rtpdata becomes video or audio,
 * rtphead becomes video head, and anything else becomes command. The getters read fields from the
 * parsed JSON on demand and fall back to 0 or "" through optInt and optString.
 */
package com.oblenix.p2p;

import com.hl.util.HexDump;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPObject {

    public static final int CMD_TYPE_CMD = 1;
    public static final int CMD_TYPE_VIDEO_HEAD = 3;
    public static final int CMD_TYPE_VIDEO = 2;
    public static final int CMD_TYPE_AUDID = 4;
    public static final int CMD_TYPE_OTHER = -1;

    private String jsonStr;
    private byte[] rtpData;
    /**
     * -1 equals CMD_TYPE_OTHER; it stays that way for rtpdata with no positive length.
     */
    private int cmdType = -1;
    private int len;

    private String cmd = "";
    private JSONObject entity;
    private String id;

    public UDPObject(byte[] JsonData, byte[] Data) throws JSONException {

        try {
            // Decoded with the platform default charset.
            jsonStr = new String(JsonData);
            rtpData = Data;
            entity = new JSONObject(jsonStr);
            cmd = entity.optString("cmd");
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrown after logging, so no object is built from bad JSON.
            throw e;
        }

        switch (cmd) {
            case "rtpdata": {
                // Video takes precedence: vlen=1200 and alen=320 give CMD_TYPE_VIDEO with len
                // 1200, while both 0 leave cmdType at -1.
                int alen = entity.optInt("alen");
                int vlen = entity.optInt("vlen");
                if (vlen > 0) {
                    cmdType = CMD_TYPE_VIDEO;
                    len = vlen;
                } else if (alen > 0) {
                    cmdType = CMD_TYPE_AUDID;
                    len = alen;
                }
            }
            break;
            case "rtphead": {
                cmdType = CMD_TYPE_VIDEO_HEAD;
                len = entity.optInt("len");
            }
            break;
            default:
                cmdType = CMD_TYPE_CMD;
                break;
        }
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public byte[] getRtpData() {
        return rtpData;
    }

    public String getCmd() {
        return cmd;
    }

    public String getId() {
        // Re-reads "id" on every call and overwrites the field.
        id = entity.optString("id");
        return id;
    }

    public String getDevCode() {
        return entity.optString("devcode");
    }


    public int getWidth() {
        return entity.optInt("videowidth");
    }

    public int getHeight() {
        return entity.optInt("videoheight");
    }

    public short getStepIdx() {
        // The cast keeps the low 16 bits: 70000 becomes 4464.
        return (short) entity.optInt("codeidx");
    }
    public short getLastVal() {
        return (short) entity.optInt("codelastval");
    }

    /**
     * Priority order is len, then vlen, then alen, read fresh from the JSON apart from the len
     * field; len 0, vlen 0 and alen 320 give 320.
     */
    public int getlen() {
        int len = entity.optInt("len");
        if (len > 0)
            return len;

        len = entity.optInt("vlen");
        if (len > 0)
            return len;

        len = entity.optInt("alen");
        if (len > 0)
            return len;

        return 0;
    }

    public int getCmdType() {
        return cmdType;
    }

    @Override
    public String toString() {
        return "UDPObject{" +
                "JsonStr='" + jsonStr + '\'' +
                ", RTPData=" + HexDump.toHexString(rtpData) +
                '}';
    }

    public JSONObject getEntity() {
        return entity;
    }

    public int getSeq() {
        return entity.optInt("seq");
    }

    /**
     * Changes only cmd; cmdType and entity keep their parsed values.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
