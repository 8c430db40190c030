/*
 * Collects network test results and hands them to a listener through a single callback, with each
 * call tagged by a MsgType. MsgJobResult builds running statistics from samples: each add method
 * drops zero or negative input and keeps a sum, a count and, for speeds, a maximum. Its getters
 * turn those into averages and return 0 when nothing was counted. MsgSignalInfo and MsgTaskRetult
 * are plain public-field records. All three print as one line of labeled fields joined by the tab
 * Mark.
 */
package com.PelraRex.Object;

import com.zenvilix.Task.TaskType;

public interface TaskMsgCallBack {
	/**
	 * Tab written after every labeled field by the toString methods below, so each record prints
	 * as a single tab-delimited line.
	 */
	public static final String Mark = "\t";
	//消息返回回调
	public void onReceveMsg(MsgType eMsgType, Object obj);

	public class MsgJobResult {
		private double m_dDownSpeedSum;
		private int m_nDownSpeedCount;
		private double m_dDownSpeedMax;
		private double m_dUpSpeedSum;
		private int m_nUpSpeedCount;
		private double m_dUpSpeedMax;
		private double m_dWebSpeedSum;
		private int m_nWebSpeedCount;
		private double m_dWebSpeedMax;
		
		private int m_nLinkDelaySum;
		private int m_nLinkDelayCount;
		private int m_nOpenDelaySum;
		private int m_nOpenDelayCount;
		private long m_lSumSize = 0;
		public MsgJobResult()
		{
			Init();
		}
		/**
		 * Sets every accumulator back to zero; the constructor calls it, and calling it again lets
		 * one instance be reused for a new job.
		 */
		public void Init()
		{
			m_dDownSpeedSum = 0;
			m_nDownSpeedCount = 0;
			m_dDownSpeedMax = 0;
			m_dUpSpeedSum = 0;
			m_nUpSpeedCount = 0;
			m_dUpSpeedMax = 0;
			 
			m_dWebSpeedSum = 0;
		    m_nWebSpeedCount = 0;
		    m_dWebSpeedMax = 0;
		    
		    
			m_nLinkDelaySum = 0;
			m_nLinkDelayCount = 0;
			m_nOpenDelaySum = 0;
			m_nOpenDelayCount = 0;
			
			m_lSumSize = 0;


		}
		/**
		 * Non-positive speeds never reach the sum, count or maximum; for example, adding 2.0, 0
		 * and 4.0 leaves sum 6.0, count 2 and max 4.0.
		 */
		public void addDownSpeed(double dSpeed)
		{
			if(dSpeed <= 0)
			{
				return;
			}
			m_dDownSpeedSum += dSpeed;
			m_nDownSpeedCount++;
			if(m_dDownSpeedMax < dSpeed)
			{
				m_dDownSpeedMax = dSpeed;
			}
		}
		/**
		 * Delays are summed as int, and a zero or negative delay is skipped without changing the
		 * count.
		 */
		public void addLinkDelay(int nDelay)
		{
			if(nDelay <= 0)
			{
				return;
			}
			m_nLinkDelaySum += nDelay;
			m_nLinkDelayCount++;
		}
		public void addOpenDelay(int nDelay)
		{
			if(nDelay <= 0)
			{
				return;
			}
			m_nOpenDelaySum += nDelay;
			m_nOpenDelayCount++;
		}
		/**
		 * Only positive sizes are added, so the total never goes down.
		 */
		public void addSize(long lSize)
		{
			if(lSize <= 0)
			{
				return;
			}
			m_lSumSize += lSize;
		}
		public void addUpSpeed(double dSpeed)
		{
			if(dSpeed <= 0)
			{
				return;
			}
			m_dUpSpeedSum += dSpeed;
			m_nUpSpeedCount++;
			if(m_dUpSpeedMax < dSpeed)
			{
				m_dUpSpeedMax = dSpeed;
			}
		}
		public void addWebSpeed(double dSpeed)
		{
			if(dSpeed <= 0)
			{
				return;
			}
			m_dWebSpeedSum += dSpeed;
			m_nWebSpeedCount++;
			if(m_dWebSpeedMax < dSpeed)
			{
				m_dWebSpeedMax = dSpeed;
			}
		}
		public double getDownSpeedAvg()
		{
			// Web-speed samples stand in for download speed only when no download sample was
			// counted; for example, no download samples and web samples 3.0 and 5.0 give 4.0.
			if(m_nDownSpeedCount > 0)
			{
				return m_dDownSpeedSum/m_nDownSpeedCount;
			}
			if(m_nWebSpeedCount > 0)
			{
				return m_dWebSpeedSum/m_nWebSpeedCount;
			}
			return 0;
		}
		public double getDownSpeedMax()
		{
			// Returns the larger of the download and web maxima, so a web sample can set the
			// reported download peak.
			return m_dDownSpeedMax>m_dWebSpeedMax?m_dDownSpeedMax:m_dWebSpeedMax;
		}
		public int getLinkDelayAvg()
		{
			if(m_nLinkDelayCount > 0)
			{
				// Integer division truncates, so a sum of 250 over 3 samples gives 83.
				return m_nLinkDelaySum/m_nLinkDelayCount;
			}
			return 0;
		}	
		public int getLinkOpenAvg()
		{
			if(m_nOpenDelayCount > 0)
			{
				return m_nOpenDelaySum/m_nOpenDelayCount;
			}
			return 0;
		}
		public long getTracSizeSum()
		{
			return m_lSumSize;
		}
		public double getUpSpeedAvg()
		{
			if(m_nUpSpeedCount > 0)
			{
				return m_dUpSpeedSum/m_nUpSpeedCount;
			}
			return 0;
		}
	    public double getUpSpeedMax()
	    {
	        return m_dUpSpeedMax;
	    }
		@Override
		public final String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("DownSpeedAvg: "  + getDownSpeedAvg() + TaskMsgCallBack.Mark);
			sb.append("DownSpeedMax: "  + getDownSpeedMax() + TaskMsgCallBack.Mark);
			sb.append("UpSpeedAvg: "  + getUpSpeedAvg() + TaskMsgCallBack.Mark);
			sb.append("UpSpeedMax: "  + getUpSpeedMax() + TaskMsgCallBack.Mark);
			sb.append("LinkDelayAvg: "  + getLinkDelayAvg() + TaskMsgCallBack.Mark);
			sb.append("getLinkOpenAvg: "  + getLinkOpenAvg() + TaskMsgCallBack.Mark);
			sb.append("TracSizeSum: "  + getTracSizeSum() + TaskMsgCallBack.Mark);
			return sb.toString();
		}
		
	}

	public class MsgSignalInfo {
		public String m_strNetwork;
		public double m_dRsrp;
		public double m_dRsrq;
		public double m_dSinr;
		public double m_dRx3G;
		public double m_dEcio3G;
		public double m_dSnr;
		public double m_dRx2G;
		public double m_dEcio2G;
		public double m_dRxGsm;
		public final String toString(){
			StringBuffer sb = new StringBuffer();
			sb.append("NetWork:" + m_strNetwork + TaskMsgCallBack.Mark);
			sb.append("Rsrp:" + m_dRsrp + TaskMsgCallBack.Mark);
			sb.append("Rsrq:" + m_dRsrq + TaskMsgCallBack.Mark);
			sb.append("Sinr:" + m_dSinr + TaskMsgCallBack.Mark);
			sb.append("Rx3G:" + m_dRx3G + TaskMsgCallBack.Mark);
			sb.append("Ecio3G:" + m_dEcio3G + TaskMsgCallBack.Mark);
			sb.append("Snr:" + m_dSnr + TaskMsgCallBack.Mark);
			sb.append("Rx2G:" + m_dRx2G+ TaskMsgCallBack.Mark);
			sb.append("Ecio2G:" + m_dEcio2G+ TaskMsgCallBack.Mark);
			sb.append("RxGsm:" + m_dRxGsm + TaskMsgCallBack.Mark);
			return sb.toString();   
		}
	}

	public class MsgTaskRetult {
		public String m_strTaskName;
		public TaskType m_taskType;
		public int m_nTestCount;
		public int m_nSucCount;
		public int m_nLinkDelay;
		public int m_nOpenDelay;
		public double m_dSpeedAvg;
		public double m_dSpeedMax;
		public MsgTaskRetult()
		{
			Init();
		}
		public void Init()
		{
			// m_taskType must stay non-null, because toString calls name() on it.
			m_strTaskName = "";
			m_taskType = TaskType.eOther;
			m_nSucCount = 0;
			m_nTestCount = 0;
			m_nLinkDelay = 0;
			m_nOpenDelay = 0;
			m_dSpeedAvg = 0;
			m_dSpeedMax = 0;
			// This field's initializer runs before the constructor body, so the value set here is
			// the one that stays.
			m_lSumSize = 0;
		}
		public long m_lSumSize = 0;
		@Override
		public final String toString() {
			StringBuffer sb = new StringBuffer();
			 
			sb.append(m_strTaskName + "," + m_taskType.name() +TaskMsgCallBack.Mark);
			sb.append("TestCount: "  + m_nTestCount + TaskMsgCallBack.Mark);
			sb.append("SucCount: "  + m_nSucCount + TaskMsgCallBack.Mark);
			sb.append("LinkDelay: "  + m_nLinkDelay + TaskMsgCallBack.Mark);
			sb.append("OpenDelay: "  + m_nOpenDelay + TaskMsgCallBack.Mark);
			sb.append("SpeedAvg: "  + m_dSpeedAvg + TaskMsgCallBack.Mark);
			sb.append("SpeedMax: "  + m_dSpeedMax + TaskMsgCallBack.Mark);
			sb.append("TracSize: "  + m_lSumSize + TaskMsgCallBack.Mark);
			return sb.toString();
		}
		
	}

	/**
	 * Tells a receiver of onReceveMsg what kind of event the accompanying obj belongs to.
	 */
	public enum MsgType {
		eCurSpeed,
		eSignal,
		eTestState,
		eTaskRet,
		eJobRet
	}
}
