package com.zenvilix.Task.common;

/**
 * 作业类型。顺序即JobManager使用的编号 1..33，getTaskId 由此得出。
 */
public enum JobType {
	eOtherTest, eSpeedTest, eWebTest, eVideoTest, eCommunTest, ePingTest, eTracerouteTest, eDnsTest,
	eAppMonitorTest, eDatalinkTest, eNetErrTest, eOneKeyTest, eTaskMonitorTest, eSilentTest, ePassiveTest,
	eReserve1, eReserve2, eReserve3, eReserve4, eReserve5, eReserve6,
	eMain, eCQT, eDT, eAuto, eCust, eProbback, eSignal, eAnte, eRunningData, eCompQury, eMap, eSetting
}
