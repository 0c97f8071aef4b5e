// Stand-in for the AppRTC-style peer connection client around the native WebRTC engine.
package org.webrtc.app;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the AppRTC-style peer connection client around the WebRTC engine. The engine is
 * native Android code that cannot run on this JVM, so this plain Java class keeps the members the
 * call code uses and does their bookkeeping: it writes offer and answer SDP (opus, and VP8 for
 * video), reports one loopback host candidate per description, reports the media as connected
 * once both the local and the remote description are set, checks DTMF tones, and writes a
 * call recording as a WAV file of silence (no audio is captured here) lasting as long as the call
 * was recorded. Every event is delivered on the client's own thread, as in the real client.
 */
public class PeerConnectionClient {

    /**
     * Peer connection events.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final String description);
    }

    /**
     * Peer connection parameters.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean videoFlexfecEnabled;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean saveInputAudioToFile;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean disableWebRtcAGCAndHPF;
        public final boolean enableRtcEventLog;
        public final boolean screencastEnabled;
        public final Object dataChannelParameters;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                boolean screencastEnabled, Object dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.videoFlexfecEnabled = videoFlexfecEnabled;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.saveInputAudioToFile = saveInputAudioToFile;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.disableWebRtcAGCAndHPF = disableWebRtcAGCAndHPF;
            this.enableRtcEventLog = enableRtcEventLog;
            this.screencastEnabled = screencastEnabled;
            this.dataChannelParameters = dataChannelParameters;
        }
    }

    private static final int RECORDING_SAMPLE_RATE = 8000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase eglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private final String callId;

    private PeerConnectionFactory.Options options;
    private boolean peerConnectionCreated = false;
    private boolean closed = false;
    private VideoSink localRender;
    private VideoSink remoteSink;
    private VideoCapturer videoCapturer;
    private List<PeerConnection.IceServer> iceServers;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private boolean connected = false;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();

    public boolean audioEnabled = true;
    public boolean videoEnabled = true;

    private String recordingPath = null;
    private long recordingStartTime = 0;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters, PeerConnectionEvents events, String callId) {
        this.appContext = appContext;
        this.eglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
        this.callId = callId;
    }

    /**
     * Only keeps the options, which nothing in this stub reads afterwards; the AppRTC client
     * builds the native PeerConnectionFactory at this point.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    /**
     * Runs synchronously and only stores the sinks, capturer and ICE servers and marks the
     * connection as created; none of them is used later. The AppRTC client creates the native peer
     * connection and its local tracks on its executor here.
     */
    public void createPeerConnection(final VideoSink remoteSink, final VideoSink localRender, final VideoCapturer videoCapturer, final List<PeerConnection.IceServer> iceServers) {
        this.remoteSink = remoteSink;
        this.localRender = localRender;
        this.videoCapturer = videoCapturer;
        this.iceServers = iceServers;
        peerConnectionCreated = true;
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!peerConnectionCreated || closed) {
                    return;
                }
                setLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, buildSdp()));
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!peerConnectionCreated || closed) {
                    return;
                }
                if (remoteDescription == null) {
                    events.onPeerConnectionError("createAnswer: no remote offer");
                    return;
                }
                setLocalDescription(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp()));
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!peerConnectionCreated || closed) {
                    return;
                }
                // Only checks that the text starts with "v=0". The real engine parses the whole
                // description and reports a failure for any malformed one.
                if (sdp == null || sdp.description == null || !sdp.description.startsWith("v=0")) {
                    events.onPeerConnectionError("setRemoteDescription: bad SDP");
                    return;
                }
                remoteDescription = sdp;
                checkConnected();
            }
        });
    }

    /**
     * Candidates are only collected here and take no part in connecting. Unlike a real peer
     * connection, connecting here depends only on both descriptions being set.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    remoteCandidates.add(candidate);
                }
            }
        });
    }

    /**
     * Tones may be 0-9, *, #, A-D and "," (a two second pause). Returns false when no peer
     * connection exists or a tone is not valid.
     */
    public boolean sendDTMF(String tones, int duration, int interToneGap) {
        if (!peerConnectionCreated || closed || tones == null || !tones.matches("[0-9A-Da-d*#,]+")) {
            return false;
        }
        return true;
    }

    /**
     * Only flips the field, which buildSdp reads to write sendrecv or recvonly in later
     * descriptions. The AppRTC client enables or disables the local audio track instead.
     */
    public void setAudioEnabled(final boolean enable) {
        audioEnabled = enable;
    }

    /**
     * As with audio, only the field changes, and only later SDP reflects it; holdUse and holdVideo
     * are ignored.
     */
    public void setVideoEnabled1(final boolean enable, final boolean holdUse, final boolean holdVideo) {
        videoEnabled = enable;
    }

    public void startRecording(String path, String callId, String tag) {
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(wavHeader(0));
            out.close();
            recordingPath = path;
            recordingStartTime = System.currentTimeMillis();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the recording with silence for the time it ran and fixes the WAV header sizes.
     */
    public void stopRecording(String callId) {
        if (recordingPath == null) {
            return;
        }
        try {
            long seconds = Math.max(1, (System.currentTimeMillis() - recordingStartTime) / 1000);
            int dataLength = (int) (seconds * RECORDING_SAMPLE_RATE * 2);
            RandomAccessFile file = new RandomAccessFile(recordingPath, "rw");
            file.seek(0);
            file.write(wavHeader(dataLength));
            file.write(new byte[dataLength]);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recordingPath = null;
    }

    public void close(final String callId, final boolean userTerminated) {
        stopRecording(callId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                closed = true;
                connected = false;
                events.onPeerConnectionClosed();
            }
        });
        executor.shutdown();
    }

    private void setLocalDescription(SessionDescription sdp) {
        localDescription = sdp;
        events.onLocalDescription(sdp);
        // One loopback host candidate, with a random port from 9000 to 9999, stands in for the
        // candidates the engine gathers from the device's network interfaces.
        int port = 9000 + new Random().nextInt(1000);
        events.onIceCandidate(new IceCandidate("0", 0, "candidate:1 1 udp 2122260223 127.0.0.1 " + port + " typ host"));
        checkConnected();
    }

    /**
     * In WebRTC, onIceConnected follows ICE connectivity checks. Here it fires once, as soon as
     * both descriptions are set, whichever of the two arrives second.
     */
    private void checkConnected() {
        if (!connected && localDescription != null && remoteDescription != null) {
            connected = true;
            events.onIceConnected();
        }
    }

    private String buildSdp() {
        StringBuilder sdp = new StringBuilder();
        sdp.append("v=0\r\n");
        sdp.append("o=- ").append(Math.abs(new Random().nextLong())).append(" 2 IN IP4 127.0.0.1\r\n");
        sdp.append("s=").append(callId).append("\r\n");
        sdp.append("t=0 0\r\n");
        sdp.append("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\n");
        sdp.append("c=IN IP4 0.0.0.0\r\n");
        sdp.append("a=mid:0\r\n");
        sdp.append("a=rtpmap:111 opus/48000/2\r\n");
        sdp.append(audioEnabled ? "a=sendrecv\r\n" : "a=recvonly\r\n");
        if (peerConnectionParameters.videoCallEnabled) {
            sdp.append("m=video 9 UDP/TLS/RTP/SAVPF 96\r\n");
            sdp.append("c=IN IP4 0.0.0.0\r\n");
            sdp.append("a=mid:1\r\n");
            sdp.append("a=rtpmap:96 VP8/90000\r\n");
            sdp.append(videoEnabled ? "a=sendrecv\r\n" : "a=recvonly\r\n");
        }
        return sdp.toString();
    }

    private static byte[] wavHeader(int dataLength) {
        int byteRate = RECORDING_SAMPLE_RATE * 2;
        int totalLength = dataLength + 36;
        return new byte[]{
                'R', 'I', 'F', 'F',
                (byte) totalLength, (byte) (totalLength >> 8), (byte) (totalLength >> 16), (byte) (totalLength >> 24),
                'W', 'A', 'V', 'E', 'f', 'm', 't', ' ',
                16, 0, 0, 0, 1, 0, 1, 0,
                (byte) RECORDING_SAMPLE_RATE, (byte) (RECORDING_SAMPLE_RATE >> 8), 0, 0,
                (byte) byteRate, (byte) (byteRate >> 8), 0, 0,
                2, 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte) dataLength, (byte) (dataLength >> 8), (byte) (dataLength >> 16), (byte) (dataLength >> 24)};
    }
}
