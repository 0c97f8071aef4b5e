package app.ice;

/**
 * A remote ICE candidate received for a call, kept in AppConfig.incallCandidates until the call's
 * session adds it. The candidate is the JSON sent by the other side, {"ice":{"candidate":...}}.
 */
public class IceCandidateRecord {

    private final String callId;
    private final String candidate;

    public IceCandidateRecord(String callId, String candidate) {
        this.callId = callId;
        this.candidate = candidate;
    }

    public String getCallId() {
        return callId;
    }

    public String getCandidate() {
        return candidate;
    }
}
