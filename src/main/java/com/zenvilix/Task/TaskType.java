package com.zenvilix.Task;

/**
 * 测试类型
 * 
 */
public enum TaskType {
    /**
     * Names must match config.taskType exactly, because TaskBuilder resolves it with valueOf.
     */
    eOther, // 其他
    PING, // Ping测试
    WEBSITE, // 网站测试
    IM, // IM测试
    MEDIA,
    TencentWeibo, // 腾讯微博测试
    DIAL, // 拨号测试
    VIDEO, // 视频测试
    FTP_D, // FTP下载
    FTP_U, // FTP上传
    HTTP_D, // HTTP文件下载
    HTTP_U, // HTTP文件上传
    FTP_D_T, // FTP下载定时
    FTP_U_T, // FTP上传定时
    HTTP_D_T, // HTTP文件下载定时
    HTTP_U_T, // HTTP文件上传定时
    Commun, // 通讯测试
    DNS, // DNS测试
    Traceroute, // 路由轨迹
    AppMonitor, // 应用监测
    DataLink, // 数据链路层
    NetErr, // 掉网测试
    Passive // 被动测试
}
