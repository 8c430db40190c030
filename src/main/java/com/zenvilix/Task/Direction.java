package com.zenvilix.Task;

/**
 * 测速方向
 * 
 */
public enum Direction {
    /**
     * Reports default to eOhter, and buildRecord ignores reports with that direction.
     */
    eDown, // 下行
    eUp, // 上行
    eOhter // 其它
}
