package com.zenvilix.Task;

/**
 * 结果类型
 * 
 */
public enum ResultType {
    /**
     * Categories of test results, one per kind of test.
     */
    eOther, // 其他
    eWeb, // 网站测试
    eVideo, // 视频测试
    eNetspeed, // 网速测试
    eCommun, // 通讯测试
    eWeibo, // 微博测试
    eDial, // 拨号测试
    eDNS, // DNS测试
    ePing, // ping测试
    eTraceroute, // 路由跟踪
    eAppmonitor, // 应用监测
    eDataLink, // 数据链路层
    eNetErr
    // 掉网
}
