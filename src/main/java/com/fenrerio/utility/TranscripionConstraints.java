package com.fenrerio.utility;

public class TranscripionConstraints {

	// The transcription service's address; the system property transcription.server points it elsewhere.
	public static final String server_url=System.getProperty("transcription.server", "http://203.0.113.10");
	public static final String transition_url=server_url+"/sessions/login/?device=android";
	public static final String transcrtption_upload_url=server_url+"/recordings?device=iphone";

}
