package com.fenrerio.utility;

public class TranscripionConstraints {

	public static final String transition_url="http://203.0.113.10/sessions/login/?device=android";
	public static final String transcrtption_upload_url="http://203.0.113.10/recordings?device=iphone";

}
