/*
 * Carries one capture request from the page into the capture screen: fromJson builds it from the
 * bridge's JSON string, and as a Parcelable it travels inside an Intent, rebuilt by CREATOR. The
 * four fields are set once in the constructor and are only read afterwards.
 */
package cn.com.solrinix.kaihu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * One capture request from the page: its id, the type ("picture" or "video"), the camera side
 * ("front" or "behind") and, for a video, the longest duration in milliseconds.
 */
public class KhDataBean implements Parcelable {

    private String requestId;
    private String type;
    private String cameraSide;
    private long duration;

    public KhDataBean(String requestId, String type, String cameraSide, long duration) {
        this.requestId = requestId;
        this.type = type;
        this.cameraSide = cameraSide;
        this.duration = duration;
    }

    /** Reads the request as the page sends it: {"requestId","type","cameraSide","duration"}. */
    public static KhDataBean fromJson(String json) throws org.json.JSONException {
        JSONObject object = new JSONObject(json);
        // optString gives an empty string rather than null for a missing key, and optLong falls
        // back to 10000 when "duration" is absent, so a picture request without a duration still
        // carries 10000.
        return new KhDataBean(object.optString("requestId"), object.optString("type"),
                object.optString("cameraSide"), object.optLong("duration", 10000));
    }

    public String getRequestId() {
        return requestId;
    }

    public String getType() {
        return type;
    }

    public String getCameraSide() {
        return cameraSide;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in createFromParcel (requestId, type,
        // cameraSide, duration); swapping two writeString calls would silently swap those fields.
        dest.writeString(requestId);
        dest.writeString(type);
        dest.writeString(cameraSide);
        dest.writeLong(duration);
    }

    public static final Creator<KhDataBean> CREATOR = new Creator<KhDataBean>() {
        @Override
        public KhDataBean createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three readString calls fill
            // requestId, type and cameraSide in the same order writeToParcel wrote them.
            return new KhDataBean(source.readString(), source.readString(), source.readString(), source.readLong());
        }

        @Override
        public KhDataBean[] newArray(int size) {
            return new KhDataBean[size];
        }
    };
}
