/*
 * Parses hex-encoded reply frames received from a device identified by MAC, keeps a per-MAC
 * RollerRunStateInfo cache current, and broadcasts each parsed reply as a MessageInfo on the
 * default EventBus. analysisDataByMAC is the single public entry: it reads the head code from the
 * frame, strips the leading prefix and the last six characters, and hands the rest to one private
 * parser per head. Parsers that change state fetch or create the cache entry through
 * getRollerStateByMac, update it and store it before posting the event, so subscribers reading the
 * cache see the new values.
 */
package com.smart.rolleronlyble.data

import android.util.Log

import com.zalleLia.data.MessageInfo

import org.greenrobot.eventbus.EventBus

/**
 * Holds the shared state pool; use getInstance, because a directly constructed instance starts
 * with its own empty map.
 */
class DeviceStateInfoHelper {
    //设备状态数据池，按MAC存储
    private var rollerRunStateHashMap = HashMap<String, RollerRunStateInfo?>()

    companion object{
        /** 单例**/
        private lateinit var deviceStateInfoHelper: DeviceStateInfoHelper


        // Creates the instance on the first call; every later call returns that same object.
        fun getInstance(): DeviceStateInfoHelper {
            if (!::deviceStateInfoHelper.isInitialized) {
                deviceStateInfoHelper = DeviceStateInfoHelper()
            }
            return deviceStateInfoHelper;
        }
    }


    /**
     * 解析控制指令实时返回指令
     * @param strReturnValue
     */
    private fun analysisDevID(strMac: String, strReturnValue: String) {
        //先获取mac对应的设备状态信息，如果没有，会在池里新建一个，提升校验
        var infoItem = getRollerStateByMac(strMac)

        // Offsets count hex characters, two per byte, so the head byte is characters 0..2.
        val headCode = strReturnValue.substring(0, 2)
        val headInt:Int = Integer.parseInt(headCode, 16)

        val realData = strReturnValue.substring(2)

        // The device ID is the first 12 hex characters (6 bytes) after the head; a shorter payload
        // makes substring throw StringIndexOutOfBoundsException.
        val strDevID = realData.substring(0, 12)
        infoItem.strDevID = strDevID

        rollerRunStateHashMap.put(strMac, infoItem)

        // The event carries the head and the whole payload after the head, so subscribers can read
        // the raw data themselves.
        val messageInfo = MessageInfo(headInt, strMac)
        messageInfo.strParam = realData
        EventBus.getDefault().post(messageInfo)
    }

    /**
     * 解析控制指令实时返回指令
     * @param strReturnValue
     */
    private fun analysisDevState(strMac: String, strReturnValue: String) {
        //先获取mac对应的设备状态信息，如果没有，会在池里新建一个，提升校验
        var infoItem = getRollerStateByMac(strMac)

        val headCode = strReturnValue.substring(0, 2)
        val headInt:Int = Integer.parseInt(headCode, 16)

        val realData = strReturnValue.substring(2)

        // Payload layout is state code at 0..2, voltage whole and fraction at 2..6, max run time
        // at 20..22 and version text at 22..30; characters 6..20 are not read.
        val stateCodeStr = realData.substring(0, 2)
        val stateCodeInt:Int = Integer.parseInt(stateCodeStr, 16)

        val voltageStrWhole = realData.substring(2, 4)
        val voltageIntWhole:Int = Integer.parseInt(voltageStrWhole, 16)
        val voltageStrFraction = realData.substring(4, 6)
        val voltageIntFraction:Int = Integer.parseInt(voltageStrFraction, 16)

        val maxRuntimeStr = realData.substring(20, 22)
        val maxRuntimeInt:Int = Integer.parseInt(maxRuntimeStr, 16)

        val strversion = realData.substring(22, 30)


        // The fraction byte counts hundredths, so whole 0x0C with fraction 0x32 gives 12 + 50/100
        // = 12.5.
        infoItem.fVoltage = voltageIntWhole+voltageIntFraction/100.0f
        infoItem.iNowState = stateCodeInt
        infoItem.iMaxRunTime = maxRuntimeInt
        infoItem.strVersionInfo = strversion

        Log.e("analysisDevState", infoItem.toString())
        rollerRunStateHashMap.put(strMac, infoItem)

        val messageInfo = MessageInfo(headInt, strMac)
        messageInfo.strParam = realData
        EventBus.getDefault().post(messageInfo)
    }

    /**
     * 解析控制指令实时返回指令
     * @param strReturnValue
     */
    private fun analysisStudyInfo(strMac: String, strReturnValue: String) {

        // Nothing is cached for this reply; only the action byte at 2..4 is passed on, in iParam.
        val headCode = strReturnValue.substring(0, 2)
        val headInt:Int = Integer.parseInt(headCode, 16)

        val strActionCode = strReturnValue.substring(2, 4)
        val iActionCodeInt:Int = Integer.parseInt(strActionCode, 16)

        val messageInfo = MessageInfo(headInt, strMac)
        messageInfo.iParam = iActionCodeInt
        EventBus.getDefault().post(messageInfo)
    }

    /**
     * 定时器查询控制应答
     * @param strReturnValue
     */
    private fun analysisTimerInfo(strMac: String, strReturnValue: String) {
        // Used only by the set action; it stays true until a cached timer with the same number is
        // found.
        var isNeedAdd = true

        val headCode = strReturnValue.substring(0, 2)
        val headInt:Int = Integer.parseInt(headCode, 16)

        val controlCode = strReturnValue.substring(2, 4)
        val iControlCode:Int = Integer.parseInt(controlCode, 16)

        val realData = strReturnValue.substring(4)

        //先获取mac对应的设备状态信息，如果没有，会在池里新建一个，提升校验
        var infoItem = getRollerStateByMac(strMac)
        var listSize = 0
        // The control code selects full refresh, single update or delete; any other code leaves
        // the list unchanged but the event is still posted.
        when(iControlCode) {
            CreateCmdType.TIMER_CMD_ACTION_QUERY->{
                //整组刷新
                infoItem.timerList.clear()
                // Reads up to six 6-character slots, and slot i becomes timer number i+1; an
                // all-zero slot is empty and a short payload ends the loop, so 18 characters yield
                // timers 1 to 3 at most.
                for(i in 0..5) {

                    if(realData.length < (i+1)*6) {
                        break
                    }
                    val itemStr = realData.substring(i*6, (i+1)*6)
                    if(itemStr == "000000") {
                        continue
                    }
                    var cache = TimerInfoCache(i+1)
                    cache.updateInfoByDataOnly(itemStr)
                    infoItem.timerList.add(cache)
                }
            }
            CreateCmdType.TIMER_CMD_ACTION_SET->{
                //更新单个定时器的值
                val idStr = realData.substring(0, 2)
                val ttInfoID:Int = Integer.parseInt(idStr, 16)

                val dataInfo = realData.substring(2, 8)

                listSize = infoItem.timerList.size
                for(idx in 0 until listSize) {
                    val tmpCache = infoItem.timerList.get(idx)
                    if(tmpCache.iNumber == ttInfoID) {
                        //收到的包的数据是更新数据，替换老的
                        tmpCache.updateInfoByDataOnly(dataInfo)
                        isNeedAdd = false
                        break
                    }
                }
                if(isNeedAdd) {
                    //缓存队列中没有，新增一条
                    var cache = TimerInfoCache(ttInfoID)
                    cache.updateInfoByDataOnly(dataInfo)
                    // Inserts at index number minus one, clamped to the list size, so timer 3
                    // added to a one-item list lands at index 1.
                    infoItem.timerList.add((ttInfoID-1).coerceIn(0, infoItem.timerList.size), cache)
                }
            }
            CreateCmdType.TIMER_CMD_ACTION_DELETE->{
                //定时器被删除，得同步删除本地缓存
                val idStr = realData.substring(0, 2)
                val ttInfoID:Int = Integer.parseInt(idStr, 16)
                // Removes the timer whose iNumber is the id; an id not in the list is ignored.
                infoItem.timerList.removeAll { it.iNumber == ttInfoID }
            }
            else->{
            }
        }

        rollerRunStateHashMap.put(strMac, infoItem)
        val messageInfo = MessageInfo(headInt, strMac)
        // The event carries the control code, not the timer data, which subscribers read from the
        // cache.
        messageInfo.iParam = iControlCode
        EventBus.getDefault().post(messageInfo)
    }

    /**
     * 分析返回的命令
     * @param strMac
     * @param strData
     */
    public fun analysisDataByMAC(strMac: String, strData: String) {
        // The head code sits at characters 14..16 of the full frame, that is, byte 7.
        val headCode = strData.substring(14, 16)
        val headInt:Int = Integer.parseInt(headCode, 16)

        when(headInt) {
            CreateCmdType.TYPE_GET_DEV_ID -> {
                // Passes the frame from the head onward, minus its last six characters (three
                // bytes).
                val strRealData = strData.substring(14, strData.length - 6)
                analysisDevID(strMac, strRealData)
            }
            CreateCmdType.TYPE_DEV_STATUS -> {
                //设备状态应答值
                val strRealData = strData.substring(14, strData.length - 6)
                analysisDevState(strMac, strRealData)
            }
            // The time sync head has no payload parsing; only the event is posted. Other heads are
            // dropped silently.
            CreateCmdType.TYPE_SYNC_TIME -> {
                val messageInfo = MessageInfo(headInt, strMac)
                EventBus.getDefault().post(messageInfo)
            }
            CreateCmdType.TYPE_TIMER_INFO -> {
                //定时器信息查询结果
                val strRealData = strData.substring(14, strData.length - 6)
                analysisTimerInfo(strMac, strRealData)
            }
            CreateCmdType.TYPE_STUDY_INFO -> {
                //学习动作回传
                val strRealData = strData.substring(14, strData.length - 6)
                analysisStudyInfo(strMac, strRealData)
            }
            else -> {}
        }
    }

    /**
     * Returns the existing entry or inserts and returns a new one, so the result is never null.
     */
    fun getRollerStateByMac(strMac:String): RollerRunStateInfo {
        if(rollerRunStateHashMap.get(strMac) == null) {
            rollerRunStateHashMap.put(strMac, RollerRunStateInfo(strMac))
        }
        return rollerRunStateHashMap.get(strMac)!!;
    }

    /**
     * Replaces any existing entry, dropping its cached state and timers.
     */
    fun initDevStateByMac(strMac:String): RollerRunStateInfo {
        rollerRunStateHashMap.put(strMac, RollerRunStateInfo(strMac))
        return rollerRunStateHashMap.get(strMac)!!;
    }
}
