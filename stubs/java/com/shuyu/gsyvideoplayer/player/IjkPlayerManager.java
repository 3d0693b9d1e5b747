// Stand-in for GSYVideoPlayer's IjkPlayerManager (com.shuyu.gsyvideoplayer.player), written for this app: names the IJK player backend.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
}
