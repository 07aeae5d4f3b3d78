package com.fenrerio.utility;

public class TranscripionConstraints {

	// The transcription service, always over HTTPS; the system property transcription.server (host[:port]) points it elsewhere.
	public static final String server_url="https://"+System.getProperty("transcription.server", "203.0.113.10");
	/**
	 * Both URLs are fixed when the class loads, so the system property must be set before this
	 * class is first used.
	 */
	public static final String login_url=server_url+"/sessions/login/?device=android";
	public static final String transcription_upload_url=server_url+"/recordings?device=iphone";

}
