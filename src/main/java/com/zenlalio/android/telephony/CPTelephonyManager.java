/*
 * Gives per-phone telephony queries and controls for a two-radio device, chosen by a phoneId
 * argument, by forwarding each call to one of three binder services or by reading system
 * properties. The phone and subscriber-info services are looked up afresh on each call, while the
 * registry binder used by listenDual is fetched once in the constructor. Most remote wrappers turn
 * a RemoteException or a missing service into a default value (null, 0, false or an untouched
 * container) instead of throwing, so to callers a failure looks the same as an empty answer. Modem
 * diagnostics travel through telephonyDualIoControl as numbered commands whose results come back
 * as keyed entries in an output Bundle, which the helpers at the end unpack into caller-supplied
 * objects.
 */
package com.zenlalio.android.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenlalio.android.modemservice.IPhoneSubInfo;
import com.zenlalio.android.modemservice.ITelephony;
import com.zenlalio.android.modemservice.ITelephonyRegistry;
import com.zenlalio.android.modemservice.CPPhoneProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come either from getDefault, which shares one instance with no Context, or from the
 * public constructor, which also keeps a Context used only to name the package in listenDual.
 */
public class CPTelephonyManager {
    private static final String LOG_TAG = "CPTelephonyManager";
    /**
     * Built at class load through the private constructor, so mContext stays null and listenDual
     * reports its package as "<unknown>" for this instance.
     */
    private static CPTelephonyManager sInstance = new CPTelephonyManager();
    private Context mContext;
    /**
     * Resolved once per instance. If the lookup returns no binder, asInterface yields null, and
     * listenDual's call on it then throws a NullPointerException that listenDual catches and logs.
     */
    private ITelephonyRegistry mRegistry;
    public static final String ACTION_DUAL_PHONE_STATE_CHANGED = "android.intent.action.DUAL_PHONE_STATE" ;

    public CPTelephonyManager(Context context) {
        mContext = context;
        mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry"));
    }

    private CPTelephonyManager() {
        mRegistry = ITelephonyRegistry.Stub.asInterface(ServiceManager.getService("telephony.registry"));
    }

    public static CPTelephonyManager getDefault() {
        return sInstance;
    }

    /**
     * The remote-getter pattern used throughout: a RemoteException leaves the initial value in
     * place. A missing service makes getSubscriberInfo return null, and the call on it throws a
     * NullPointerException that is caught and mapped to the same default.
     */
    public String getDualDeviceSoftwareVersion(int phoneId) {
        String oldVersion = null;
        try {
            oldVersion = getSubscriberInfo().getDualDeviceSvn(phoneId);
        } catch (RemoteException e) {
        } catch (NullPointerException ex) {
            oldVersion = null;
        }
        return oldVersion;
    }

    public String getDualDeviceId(int phoneId) {
        String deviceId = null;
        try {
            deviceId = getSubscriberInfo().getDualDeviceId(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            deviceId = null;
        }
        return deviceId;
    }

    /**
     * Takes no phoneId and always asks the subscriber-info service for phone 1.
     */
    public String getSnId() {
        String sn = null;

        try {
            sn = getSubscriberInfo().getDualSnId(1);
        } catch(RemoteException ex){
        }catch(NullPointerException ex){
            sn = null;
        }
        return sn;
    }

    /**
     * The phone service returns a Bundle, which CellLocation.newFromBundle turns into a location
     * object. Any failure leaves null, so callers must check the result before use.
     */
    public CellLocation getDualCellLocation(int phoneId) {
        Log.i(LOG_TAG, "CP_COMM: getDualCellLocation, phoneId = " + phoneId);
        CellLocation location = null;
        try {
            Bundle bundle = getITelephony().getDualCellLocation(phoneId);
            location = CellLocation.newFromBundle(bundle);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            location = null;
        }
        return location;
    }

    /**
     * Both a RemoteException and a missing phone service are swallowed without logging, so callers
     * get no sign that updates were not enabled.
     */
    public void enableDualLocationUpdates(int phoneId) {
        try {
            getITelephony().enableDualLocationUpdates(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }
    }

    /**
     * Counterpart of enableDualLocationUpdates, with the same silent handling of failures.
     */
    public void disableDualLocationUpdates(int phoneId) {
        try {
            getITelephony().disableDualLocationUpdates(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
        }
    }

    /**
     * The remote list comes back as a raw List and is returned unchecked. It is null whenever the
     * call fails.
     */
    public List<NeighboringCellInfo> getDualNeighboringCellInfo(int phoneId) {
        List neighboringCells = null;
        try {
            neighboringCells = getITelephony().getDualNeighboringCellInfo(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            neighboringCells = null;
        }
        return neighboringCells;
    }

    /**
     * Tries three sources in turn: the phone service's active type, then the
     * gsm.current.phone-type property, then the type derived from ro.telephony.default_network.
     * For example, with the service unreachable and both properties unset, the result is 0.
     */
    public int getDualPhoneType(int phoneId) {
        int type = 0x0;
        try {
            ITelephony telephony = getITelephony();
            // A null service and a thrown exception both take the same property fallback, so only
            // a successful remote call skips the properties.
            if (telephony != null)
                type = telephony.getDualActivePhoneType(phoneId);
            else
                type = getPhoneTypeFromProperty();
        } catch (RemoteException ex) {
            type = getPhoneTypeFromProperty();
        } catch (NullPointerException ex) {
            type = getPhoneTypeFromProperty();
        }
        return type;
    }

    private int getPhoneTypeFromProperty() {
        // Java evaluates the default argument before the property is read, so
        // getPhoneTypeFromNetworkType runs on every call, even when gsm.current.phone-type is set.
        int type = SystemProperties.getInt("gsm.current.phone-type", getPhoneTypeFromNetworkType());
        return type;
    }

    /**
     * -1 is the marker for an unset ro.telephony.default_network, and it maps to 0 without calling
     * TelephonyManager.
     */
    private int getPhoneTypeFromNetworkType() {
        int mode = SystemProperties.getInt("ro.telephony.default_network", -1);
        return mode == -1 ? 0 : TelephonyManager.getPhoneType(mode);
    }

    /**
     * Phone 1 reads the cdma.* operator properties and phone 2 reads the gsm.* ones. Any other
     * phoneId returns null without reading a property. The operator, roaming, country and SIM
     * getters below use the same 1/2 mapping.
     */
    public String getDualNetworkOperatorName(int phoneId) {
        String networkOperatorName = null;
        if (phoneId == 1) {
            networkOperatorName = SystemProperties.get("cdma.operator.alpha");
        } else if (phoneId == 2) {
            networkOperatorName = SystemProperties.get("gsm.operator.alpha");
        }
        return networkOperatorName;
    }

    /**
     * Returns the numeric operator string for phone 1 or 2, and null for any other id.
     */
    public String getDualNetworkOperator(int phoneId) {
        String networkOperatorNumberic = null;
        if (phoneId == 1) {
            networkOperatorNumberic = SystemProperties.get("cdma.operator.numeric");
        } else if (phoneId == 2) {
            networkOperatorNumberic = SystemProperties.get("gsm.operator.numeric");
        }
        return networkOperatorNumberic;
    }

    /**
     * Only the exact string "true" counts as roaming. An unset property, any other text, or a
     * phoneId other than 1 or 2 gives false.
     */
    public boolean isDualNetworkRoaming(int phoneId) {
        boolean isRoaming = false;
        String roaming = null;
        if (phoneId == 1) {
            roaming = SystemProperties.get("cdma.operator.isroaming");
            isRoaming = "true".equals(roaming);
        } else if (phoneId == 2) {
            roaming = SystemProperties.get("gsm.operator.isroaming");
            isRoaming = "true".equals(roaming);
        }
        return isRoaming;
    }

    /**
     * Same 1 for cdma, 2 for gsm selection. Other ids give null.
     */
    public String getDualNetworkCountryIso(int phoneId) {
        String networkCountryIso = null;
        if (phoneId == 1) {
            networkCountryIso = SystemProperties.get("cdma.operator.iso-country");
        } else if (phoneId == 2) {
            networkCountryIso = SystemProperties.get("gsm.operator.iso-country");
        }
        return networkCountryIso;
    }

    /**
     * A missing phone service is checked before the call and simply leaves false. The catch blocks
     * also give false for remote failures.
     */
    public boolean hasDualIccCard(int phoneId) {
        boolean hasCard = false;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null)
                hasCard = telephony.hasDualIccCard(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            hasCard = false;
        }
        return hasCard;
    }

    /**
     * Unlike the other per-phone getters, only phoneId 2 selects the GSM property. Every other id,
     * including 1 and out-of-range values, reads cdma.ruim.state.
     */
    public int getDualSimState(int phoneId) {
        int simState = 0;
        String ss = null;

        if (phoneId == 2)
            ss = SystemProperties.get("gsm.sim.state");
        else
            ss = SystemProperties.get("cdma.ruim.state");

        // Maps the property text to TelephonyManager SIM_STATE constants by exact, case-sensitive
        // match. For example, "READY" gives SIM_STATE_READY, while "ready", an unset property or
        // any unlisted state falls through to SIM_STATE_UNKNOWN.
        if ("ABSENT".equals(ss))
            simState = TelephonyManager.SIM_STATE_ABSENT;
        else if ("PIN_REQUIRED".equals(ss))
            simState = TelephonyManager.SIM_STATE_PIN_REQUIRED;
        else if ("PUK_REQUIRED".equals(ss))
            simState = TelephonyManager.SIM_STATE_PUK_REQUIRED;
        else if ("NETWORK_LOCKED".equals(ss))
            simState = TelephonyManager.SIM_STATE_NETWORK_LOCKED;
        else if ("READY".equals(ss))
            simState = TelephonyManager.SIM_STATE_READY;
        else {
            simState = TelephonyManager.SIM_STATE_UNKNOWN;
        }
        return simState;
    }

    /**
     * Phone 1 reads the RUIM operator property and phone 2 the SIM one. Other ids return null.
     */
    public String getDualSimOperator(int phoneId) {
        String simOperator = null;
        if (phoneId == 1)
            simOperator = SystemProperties.get("cdma.ruim.operator.numeric");
        else if (phoneId == 2) {
            simOperator = SystemProperties.get("gsm.sim.operator.numeric");
        }
        return simOperator;
    }

    /**
     * Same phone-to-property mapping as getDualSimOperator, for the alphabetic operator name.
     */
    public String getDualSimOperatorName(int phoneId) {
        String simOperatorName = null;
        if (phoneId == 1)
            simOperatorName = SystemProperties.get("cdma.ruim.operator.alpha");
        else if (phoneId == 2) {
            simOperatorName = SystemProperties.get("gsm.sim.operator.alpha");
        }
        return simOperatorName;
    }

    /**
     * Same mapping again, for the country code of the card's operator.
     */
    public String getDualSimCountryIso(int phoneId) {
        String simCountryIso = null;
        if (phoneId == 1)
            simCountryIso = SystemProperties.get("cdma.ruim.operator.iso-country");
        else if (phoneId == 2) {
            simCountryIso = SystemProperties.get("gsm.sim.operator.iso-country");
        }
        return simCountryIso;
    }

    /**
     * Served by the subscriber-info service. Any failure returns null.
     */
    public String getDualSimSerialNumber(int phoneId) {
        String serialNumber = null;
        try {
            serialNumber = getSubscriberInfo().getDualIccSerialNumber(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            serialNumber = null;
        }
        return serialNumber;
    }

    /**
     * getDualMcc builds on this result, so a failure here also gives a null MCC there.
     */
    public String getDualSubscriberId(int phoneId) {
        String subscriberId = null;
        try {
            subscriberId = getSubscriberInfo().getDualSubscriberId(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            subscriberId = null;
        }
        return subscriberId;
    }

    /**
     * Takes the MCC as the first three characters of the subscriber id rather than asking a
     * service for it.
     */
    public String getDualMcc (int phoneId) {
        String mccMnc = getDualSubscriberId(phoneId);
        String mcc = null;
        // Requires more than six characters, so a null id or one of six characters or fewer yields
        // null. For "123456789012345", the substring gives "123".
        if (mccMnc != null && mccMnc.length() > 6) {
            mcc = mccMnc.substring(0, 3);
        }
        Log.d(LOG_TAG, "getDualMcc phoneId " + phoneId + " mcc = " + mcc);
        return mcc;
    }

    public String getDualLine1Number(int phoneId) {
        String line1Number = null;
        try {
            line1Number = getSubscriberInfo().getDualLine1Number(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            line1Number = null;
        }
        return line1Number;
    }

    /**
     * Only RemoteException is caught here. A missing subscriber-info service raises a
     * NullPointerException that reaches the caller, unlike in the getters.
     */
    public void setDualLine1Number(String alphaTag, String number, int phoneId) {
        try {
            getSubscriberInfo().setDualLine1Number(alphaTag, number, phoneId);
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }
    }

    public String getDualLine1AlphaTag(int phoneId) {
        String alphaTag = null;
        try {
            alphaTag = getSubscriberInfo().getDualLine1AlphaTag(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            alphaTag = null;
        }
        return alphaTag;
    }

    /**
     * Returns the voicemail number as the service reports it, or null on failure.
     */
    public String getDualVoiceMailNumber(int phoneId) {
        String number = null;
        try {
            number = getSubscriberInfo().getDualVoiceMailNumber(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            number = null;
        }
        return number;
    }

    /**
     * Asks the service for its complete form of the voicemail number. Null on failure.
     */
    public String getDualCompleteVoiceMailNumber(int phoneId) {
        String number = null;
        try {
            number = getSubscriberInfo().getDualCompleteVoiceMailNumber(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            number = null;
        }
        return number;
    }

    /**
     * This count comes from the phone service, not the subscriber-info service. Failures give 0,
     * which callers cannot tell apart from no waiting messages.
     */
    public int getDualVoiceMessageCount(int phoneId) {
        int voiceMailCount = 0x0;
        try {
            voiceMailCount = getITelephony().getDualVoiceMessageCount(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            voiceMailCount = 0x0;
        }
        return voiceMailCount;
    }

    /**
     * Returns the voicemail alpha tag, or null on failure.
     */
    public String getDualVoiceMailAlphaTag(int phoneId) {
        String vmTag = null;
        try {
            vmTag = getSubscriberInfo().getDualVoiceMailAlphaTag(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            vmTag = null;
        }
        return vmTag;
    }

    /**
     * A missing phone service is logged and gives 0. That equals
     * TelephonyManager.NETWORK_TYPE_UNKNOWN, so getDualNetworkTypeName reports "UNKNOWN" in that
     * case.
     */
    public int getDualNetworkType(int mPhoneId) {
        int networkType = 0;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null)
                networkType = telephony.getDualNetworkType(mPhoneId);
            else
                Log.d(LOG_TAG, "getDualNetworkType: telephony == null, mphoneId = "
                                + mPhoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            networkType = 0;
        }
        return networkType;
    }

    /**
     * Turns the numeric type into a display label. For example, NETWORK_TYPE_HSPAP gives "HSPA+",
     * and the CDMA family is prefixed "CDMA - ". A value not listed, or a failed lookup, gives
     * "UNKNOWN", so the result is never null.
     */
    public String getDualNetworkTypeName(int mPhoneId) {
        String ps = null;

        int networkType = getDualNetworkType(mPhoneId);
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GSM:
                ps = "GSM";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ps = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ps = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ps = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ps = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ps = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ps = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                ps = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                ps = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                ps = "CDMA - 1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ps = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ps = "CDMA - EvDo rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ps = "CDMA - EvDo rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                ps = "CDMA - EvDo rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                ps = "CDMA - eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                ps = "iDEN";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                ps = "UNKNOWN";
        }
        return ps;
    }

    /**
     * The fallback 0 has the same value as TelephonyManager.CALL_STATE_IDLE, so a failure reads as
     * idle to callers comparing against those constants.
     */
    public int getDualCallState(int phoneId) {
        int state = 0x0;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null)
                state = telephony.getDualCallState(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            state = 0x0;
        }
        return state;
    }

    /**
     * The fallback 0 has the same value as TelephonyManager.DATA_ACTIVITY_NONE.
     */
    public int getDualDataActivity(int phoneId) {
        int activity = 0x0;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null)
                activity = telephony.getDualDataActivity(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            activity = 0x0;
        }
        return activity;
    }

    /**
     * The fallback 0 has the same value as TelephonyManager.DATA_DISCONNECTED.
     */
    public int getDualDataState(int phoneId) {
        int state = 0x0;
        try {
            ITelephony telephony = getITelephony();
            if (telephony != null)
                state = telephony.getDualDataState(phoneId);
        } catch (RemoteException ex) {
        } catch (NullPointerException ex) {
            state = 0x0;
        }
        return state;
    }

    /**
     * Looks the service up again on every call instead of caching it, so a re-registered service
     * is picked up on the next call. Yields null when the lookup returns no binder.
     */
    private ITelephony getITelephony() {
        return ITelephony.Stub.asInterface(ServiceManager.getService("phone"));
    }

    /**
     * Uncached like getITelephony. Callers rely on the NullPointerException their call raises on a
     * null result to detect a missing service.
     */
    private IPhoneSubInfo getSubscriberInfo() {
        return IPhoneSubInfo.Stub.asInterface(ServiceManager.getService(
                "iphonesubinfo"));
    }

    /**
     * Registers the listener's callback with the registry for the given event mask. Failures are
     * logged, never thrown, so callers cannot tell whether registration took effect.
     */
    public void listenDual(CPPhoneStateListener listenerDual, int events) {
        // The package name is used only as a label sent with the registration, with "<unknown>"
        // standing in when this instance has no Context.
        String pkgForDebug = this.mContext != null ? this.mContext.getPackageName() : "<unknown>";
        try {
            // The notify-now flag is true only when the phone service is reachable at the moment
            // of registration.
            Boolean notifyNow = Boolean.valueOf(getITelephony() != null);
            // A null listenerDual, or a null mRegistry, throws a NullPointerException here that
            // the catch below logs.
            mRegistry.listenDual(pkgForDebug, listenerDual.callback, events, notifyNow.booleanValue());
        } catch (RemoteException ex) {
            Log.e(LOG_TAG, "CP_COMM: listenDual func have RemoteException.");
        } catch (NullPointerException ex) {
            Log.e(LOG_TAG, "CP_COMM: listenDual func have null pointer.");
        }
    }

    public static CardInfo getCardInfoBySlot(int slot) {
        CardInfo cardinfo = new CardInfo();
        return cardinfo;
    }

    public static CardInfo getPreferredCardInfo() {
        CardInfo cardinfo = new CardInfo();
        return cardinfo;
    }

    public static CardInfo getSecondCardInfo() {
        Log.d(LOG_TAG, "CP_COMM: delete interface!error!");
        return null;
    }

    public static int getCurrentCardNum() {
    	    int defaultNum = 0;
        return defaultNum;
    }

    /**
     * Read from gsm.current.modem-type, with 1 as the default when the property is unset.
     */
    public static int getPreferredPhoneId() {
        int defaultId = SystemProperties.getInt("gsm.current.modem-type", 1);
        return defaultId;
    }

    public static int getPreferredCardSlot() {
        int defaultSlot = 1;
        return defaultSlot;
    }

    public static int getPhoneTypeByPhoneId(int phoneId) {
        return CPPhoneProperties.getPhoneType(phoneId);
    }
    
    /**
     * Starts with a zeroed six-element array, which is returned as-is if the call fails. A
     * successful call replaces it with whatever array the service returns, whatever its length, or
     * null.
     */
    public int[] getDualRFCalibration(int phoneId){
             int[] result = new int[6];
 	try{  
 		result = getSubscriberInfo().getDualRFCalibration(phoneId);
        } catch (RemoteException ex){
        }catch (NullPointerException ex){           
        }
        return result;
 }

    /**
     * Returns null on any failure.
     */
    public String getDualAudioRevision(int phoneId){
        String revision = null;
 	try{  
 		revision = getSubscriberInfo().getDualAudioRevision(phoneId);
        } catch (RemoteException ex){
        }catch (NullPointerException ex){           
        }
        return revision;
 }

    /**
     * Returns null on any failure.
     */
    public String getDualPrlVersion(int phoneId){
        String version = null;
        try{  
            version = getSubscriberInfo().getDualPrlVersion(phoneId);
        } catch (RemoteException ex){
        }catch (NullPointerException ex){
        }
        return version;
    }

    /**
     * Returns null on any failure.
     */
    public String getDualUimId(int phoneId){
        String uimId = null;
        try{  
            uimId = getSubscriberInfo().getDualUimId(phoneId);
        } catch (RemoteException ex){
        }catch (NullPointerException ex){
        }
        return uimId;
    }

    
    /**
     * Generic pass-through for a numbered command. The caller owns outData and reads it after the
     * call returns. A RemoteException is printed and gives false. A missing phone service is not
     * caught, so its NullPointerException reaches the caller.
     */
    public boolean telephonyIoControl(int ioCode, Bundle inData,Bundle outData) {
    	   boolean result = false;
    	try{
    		result = getITelephony().telephonyIoControl(ioCode,inData, outData);
    	}catch(RemoteException e){
    		e.printStackTrace();
    	}
    	return result;
    	}

    /**
     * Per-phone form of telephonyIoControl, with the same failure rules. The numbered helpers
     * below call the service's method of the same name directly instead of going through this
     * wrapper.
     */
    public boolean telephonyDualIoControl(int ioCode, Bundle inData,Bundle outData,int phoneId) {
        boolean result = false;
        try {
            result = getITelephony().telephonyDualIoControl(ioCode,inData, outData,phoneId);
        } catch(RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setGpsOne(int icmd) {
        Log.e(LOG_TAG, "CP_COMM: dont has fuction setGpsOne.");
    }

    /**
     * Returns the service's rewritten address, or the original sAddress unchanged when the call
     * throws RemoteException. A missing service throws to the caller.
     */
    public String filterSmsAddress(String sAddress,int iPhoneId) {
        try{
            Log.e(LOG_TAG, "CP_COMM: dont has fuction filterSmsAddress.");
            sAddress = getSubscriberInfo().filterSmsAddress(sAddress,iPhoneId);
        } catch (RemoteException e) {
           e.printStackTrace();
        }
        return sAddress;
    }

    /**
     * Same contract as filterSmsAddress, routed to the service's call-address filter.
     */
    public String filterCallAddress(String sAddress,int iPhoneId) {
        try{
            Log.e(LOG_TAG, "CP_COMM: enter filterSmsAddress.");
            sAddress = getSubscriberInfo().filterCallAddress(sAddress,iPhoneId);
        } catch (RemoteException e) {
           e.printStackTrace();
        }
        return sAddress;
    }

    /**
     * Sends the command string to the chosen phone with no result. Only RemoteException is caught.
     */
    public void sendCommandToRil(int iPhoneId, String strCmd) {
        try{
               getITelephony().sendCommandToRil(iPhoneId,strCmd);
        } catch (RemoteException e) {
               e.printStackTrace();
        }
    }

    /**
     * Defaults to an empty string, not null, when the call throws RemoteException.
     */
    public String getRegIdd(int iPhoneId) {
        String result = "";
        try{
            Log.e(LOG_TAG, "CP_COMM: enter getRegIdd.");
            result = getSubscriberInfo().getRegIdd(iPhoneId);
        } catch (RemoteException e){
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Returns 0 on any failure.
     */
    public int getDualEriVersion(int phoneId){
        int i = 0;
        try {
              i=      getSubscriberInfo().getDualEriVersion(phoneId);
              }catch (RemoteException ex){
              }catch (NullPointerException ex){    
              }
                return i;
    }
  
       /**
        * Returns null on any failure.
        */
       public String getDualMin(int phoneId){
      String min = null;
      try {
      min =      getSubscriberInfo().getDualMin(phoneId);
      }catch (RemoteException ex){
      }catch (NullPointerException ex){    
      }
      return min;
}
       
       /**
        * Looked up by a string key rather than by phoneId. Null on any failure.
        */
       public String getDualBackCallNumber(String key) {
           String number = null;
           try {
               number =      getSubscriberInfo().getDualBackCallNumber(key);
           } catch (RemoteException ex){
           } catch (NullPointerException ex){
           }
           return number;
       }

       /**
        * Both failure kinds are swallowed, so callers get no sign that the value was not stored.
        */
       public void setDualBackCallNumber(String key, String value) {
           try {
               getSubscriberInfo().setDualBackCallNumber(key, value);
           } catch (RemoteException ex){
           } catch (NullPointerException ex){
           }
       }
          
	   // ioctl 125: start cell test
	   public boolean startModemCellTest(int phoneId)
	   {			     
		  // Both Bundles are sent empty. The result Bundle is never read, and the method returns
		  // true even when the remote call throws RemoteException.
		  Bundle inBundle = new Bundle();
		  Bundle outBundle = new Bundle();
		  try{
			getITelephony().telephonyDualIoControl(125 , inBundle, outBundle,phoneId);
		  } catch(RemoteException e) {
		        e.printStackTrace();
		  }
		  return true;
	   }

	   // ioctl 126: stop cell test
	   public boolean stopModemCellTest(int phoneId)
	   {	      
	   	  // Same shape as startModemCellTest: empty Bundles, unread output, and true on every path
	   	  // that returns.
	   	  Bundle inBundle = new Bundle();
	   	  Bundle outBundle = new Bundle();
	   	  try{
	   	  	getITelephony().telephonyDualIoControl(126 , inBundle, outBundle,phoneId);
	       } catch(RemoteException e) {
	             e.printStackTrace();
	       }
	   	  return true;
	   }

	   // ioctl 127: 2G serving cell data
	   public boolean getG2ServiceCellInfo(int phoneId, G2ServiceCellInfo info)
	   {	   	
	   	  // The caller supplies info and this method fills it in place.
	   	  Bundle inBundle = new Bundle();
	   	  Bundle outBundle = new Bundle();
	   	  try{
	   	  	getITelephony().telephonyDualIoControl(127 , inBundle, outBundle,phoneId);
	       } catch(RemoteException e) {
	             e.printStackTrace();
	             // Returns before touching info, so on this path the caller's object keeps its
	             // previous values.
	             return false;
	       }
	   	  // Each field is copied from a key with the "g2servicecellinfo_" prefix. A key the
	   	  // service did not set reads as 0 through Bundle.getInt's default.
	   	  info.mMcc = outBundle.getInt("g2servicecellinfo_mMcc");
		  info.mMnc = outBundle.getInt("g2servicecellinfo_mMnc");
		  info.mLac = outBundle.getInt("g2servicecellinfo_mLac");
		  info.mT3212 = outBundle.getInt("g2servicecellinfo_mT3212");
		  info.mRac = outBundle.getInt("g2servicecellinfo_mRac");
		  info.mNmo = outBundle.getInt("g2servicecellinfo_mNmo");			
		  info.mServCELLBcchArfcn = outBundle.getInt("g2servicecellinfo_mServCELLBcchArfcn");
		  info.mServCellCi = outBundle.getInt("g2servicecellinfo_mServCellCi");
		  info.mServCellGprsSupp = outBundle.getInt("g2servicecellinfo_mServCellGprsSupp");
		  info.mServSysInfoRxlexMin = outBundle.getInt("g2servicecellinfo_mServSysInfoRxlexMin");
		  info.mServCellBand = outBundle.getInt("g2servicecellinfo_mServCellBand");
		  info.mServCellDscMax = outBundle.getInt("g2servicecellinfo_mServCellDscMax");
		  info.mEdgeSupport = outBundle.getInt("g2servicecellinfo_mEdgeSupport");
		  info.mGprsSupport = outBundle.getInt("g2servicecellinfo_mGprsSupport");
		  info.mServSysInfoDtxInd = outBundle.getInt("g2servicecellinfo_mServSysInfoDtxInd");
		  info.mServCellRxlev = outBundle.getInt("g2servicecellinfo_mServCellRxlev");
		  info.mServCellBsic = outBundle.getInt("g2servicecellinfo_mServCellBsic");
		  info.mServCellC1 = outBundle.getInt("g2servicecellinfo_mServCellC1");
		  info.mServCellC2 = outBundle.getInt("g2servicecellinfo_mServCellC2");
		  info.mServCellC31 = outBundle.getInt("g2servicecellinfo_mServCellC31");
		  info.mServCellC32 = outBundle.getInt("g2servicecellinfo_mServCellC32");
		  info.mSCellDsc = outBundle.getInt("g2servicecellinfo_mSCellDsc");
	   	  return true;
		}

	   // ioctl 128: 2G neighbor cell data
	   public boolean getAllG2NeighborCellInfo(int phoneId,ArrayList<G2NeighborCellInfo> info)
	   {
	   	  // Results are appended to the caller's list. The method returns true on every path that
	   	  // returns, even after a failed call.
	   	  Bundle inBundle = new Bundle();
	   	  Bundle outBundle = new Bundle();
	   	  G2NeighborCellInfo in = null;
	   	  try{
	   	  	getITelephony().telephonyDualIoControl(128 , inBundle, outBundle,phoneId);
	       } catch(RemoteException e) {
	             e.printStackTrace();
	       }
	   	  // The count comes first. After a RemoteException the Bundle is still empty, so size is 0
	   	  // and nothing is appended.
	   	  int size = outBundle.getInt("g2neighborcellinfolist_size");
	   	  for(int i=0;i<size;i++){
	   	  	in = new G2NeighborCellInfo();
	   	  	// Entry keys put the index between the prefix and the field name. For example, i = 2
	   	  	// reads "g2neighborcellinfolist2_arfcn".
	   	  	in.arfcn = outBundle.getInt("g2neighborcellinfolist"+i+"_arfcn");
			in.rxlevMin = outBundle.getInt("g2neighborcellinfolist"+i+"_rxlevMin");
			in.gprsSupp = outBundle.getInt("g2neighborcellinfolist"+i+"_gprsSupp");
			in.band = outBundle.getInt("g2neighborcellinfolist"+i+"_band");
			in.bsic = outBundle.getInt("g2neighborcellinfolist"+i+"_bsic");
			in.c1 = outBundle.getInt("g2neighborcellinfolist"+i+"_c1");
			in.rxlev = outBundle.getInt("g2neighborcellinfolist"+i+"_rxlev");
			in.c2 = outBundle.getInt("g2neighborcellinfolist"+i+"_c2");
			in.c31 = outBundle.getInt("g2neighborcellinfolist"+i+"_c31");
			in.c32 = outBundle.getInt("g2neighborcellinfolist"+i+"_c32");
			// The list is never cleared, so a reused list keeps entries from earlier calls.
			info.add(in);

	   	  }
	   	  return true;
	   }

	   // ioctl 129: 3G serving cell data
	   public boolean getG3ServiceCellInfo(int phoneId, G3ServiceCellInfo info)
	   {
	   	 Bundle inBundle = new Bundle();
	   	 Bundle outBundle = new Bundle();
	   	 try{
		   	 	getITelephony().telephonyDualIoControl(129 , inBundle, outBundle,phoneId);
	      } catch(RemoteException e) {
	            	e.printStackTrace();
	            	// As in the 2G case, info is left untouched when the call fails.
	            	return false;
	      }
	   	 // Fields are copied from keys with the "g3servicecellinfo_" prefix. Missing keys read as
	   	 // 0.
	   	 info.rscp = outBundle.getInt("g3servicecellinfo_rscp");
		 info.pathLoss = outBundle.getInt("g3servicecellinfo_pathLoss");
		 info.arfcn = outBundle.getInt("g3servicecellinfo_arfcn");
		 info.rssi = outBundle.getInt("g3servicecellinfo_rssi");
		 info.mMcc = outBundle.getInt("g3servicecellinfo_mMcc");
		 info.mMnc = outBundle.getInt("g3servicecellinfo_mMnc");
		 info.mLac = outBundle.getInt("g3servicecellinfo_mLac");
		 info.mT3212 = outBundle.getInt("g3servicecellinfo_mT3212");
		 info.mRac = outBundle.getInt("g3servicecellinfo_mRac");
		 info.mNmo = outBundle.getInt("g3servicecellinfo_mNmo");
	   	 return true;
	   }

	   // ioctl 130: 3G neighbor cell data
	   public boolean getAllG3NeighborCellInfo(int phoneId,ArrayList<G3NeighborCellInfo> info)
	   {
	   	 Bundle inBundle = new Bundle();
	   	 Bundle outBundle = new Bundle();
	   	 G3NeighborCellInfo in = null;
	   	 try{
	   	 	getITelephony().telephonyDualIoControl(130 , inBundle, outBundle,phoneId);
	      } catch(RemoteException e) {
	            e.printStackTrace();
	      }
	   	 // A failed call leaves the Bundle empty, so size is 0 and nothing is appended.
	   	 int size = outBundle.getInt("g3neighborcellinfolist_size");
	   	 for(int i=0;i<size;i++){
	   	   in = new G3NeighborCellInfo();
	   	   // Same indexed key scheme as the 2G neighbor list. For example, i = 0 reads
	   	   // "g3neighborcellinfolist0_cellParaId".
	   	   in.cellParaId = outBundle.getInt("g3neighborcellinfolist"+i+"_cellParaId");
	   	   in.cellArfcn = outBundle.getInt("g3neighborcellinfolist"+i+"_cellArfcn");
	   	   in.cellRscp = outBundle.getInt("g3neighborcellinfolist"+i+"_cellRscp");
	   	   info.add(in);
	   	 }
	   	 return true;
	
	   }

	   // ioctl 133: modem software version
	   public String getModemVersion(int phoneId)
	   {
	   	 Bundle inBundle = new Bundle();
	   	 Bundle outBundle = new Bundle();
	   	 String modemVersion = null;
	   	 try{
                        getITelephony().telephonyDualIoControl(133 , inBundle, outBundle,phoneId);
	     } catch(RemoteException e) {
	            e.printStackTrace();
	      }
	   	 // getString yields null if the service did not set "modemversion", which includes every
	   	 // RemoteException case.
	   	 modemVersion = outBundle.getString("modemversion");
	   	 Log.d(LOG_TAG,"xl modemVersion: "+modemVersion);
	   	 return modemVersion;
	   }

    public void updateSignalStrength(int phoneId)
    {
        Bundle inBundle = new Bundle();
        Bundle outBundle = new Bundle();

        // Goes through the public wrapper, so a RemoteException is printed there and a missing
        // service throws to the caller. Both the boolean result and the output Bundle are
        // discarded.
        telephonyDualIoControl(0x1a, inBundle, outBundle, phoneId);

    }
}
