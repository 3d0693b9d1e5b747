// Stand-in for GSYVideoPlayer's PlayerFactory (com.shuyu.gsyvideoplayer.player), written for this app: remembers which player backend to use.
package com.shuyu.gsyvideoplayer.player;

public final class PlayerFactory {

    private static Class<? extends IPlayerManager> playManager = SystemPlayerManager.class;

    private PlayerFactory() {
    }

    /** Chooses the backend for players created afterwards; null restores the default, SystemPlayerManager. */
    public static synchronized void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager == null ? SystemPlayerManager.class : manager;
    }

    public static synchronized Class<? extends IPlayerManager> getPlayManager() {
        return playManager;
    }
}
