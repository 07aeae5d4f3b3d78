package com.cyralio.transcription;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
