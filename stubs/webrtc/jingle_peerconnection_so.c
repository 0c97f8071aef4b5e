/*
 * Stand-in for the WebRTC engine's native library (libjingle_peerconnection_so). The real engine is
 * native Android code that cannot run on this JVM; this empty library only lets App.onCreate's
 * System.loadLibrary("jingle_peerconnection_so") succeed. The build compiles it with the machine's
 * own gcc, so it loads on x86 and Arm alike.
 */
int jingle_peerconnection_stand_in(void) { return 0; }
