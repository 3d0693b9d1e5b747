// Stand-in for GSYVideoPlayer's IPlayerManager (com.shuyu.gsyvideoplayer.player), written for this app: marks a class as a player backend.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
