package com.zenvilix.Task.common;

/**
 * Job types. The order gives the numbers 1..33 JobManager uses, from which getTaskId is derived.
 */
public enum JobType {
	eOtherTest, eSpeedTest, eWebTest, eVideoTest, eCommunTest, ePingTest, eTracerouteTest, eDnsTest,
	eAppMonitorTest, eDatalinkTest, eNetErrTest, eOneKeyTest, eTaskMonitorTest, eSilentTest, ePassiveTest,
	eReserve1, eReserve2, eReserve3, eReserve4, eReserve5, eReserve6,
	eMain, eCQT, eDT, eAuto, eCust, eProbback, eSignal, eAnte, eRunningData, eCompQury, eMap, eSetting
}
