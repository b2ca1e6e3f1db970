package org.cocos2dx.rabbitjump;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
