package com.renlavex.game.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
