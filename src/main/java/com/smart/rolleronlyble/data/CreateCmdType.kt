/*
 * Builds device commands as hex strings. Each builder strips the colons from the device ID,
 * appends a type byte and its fields as two-digit uppercase hex, and pads with "00" pairs so the
 * part after the ID comes to twenty bytes. It then appends the caller's channel string.
 * makeChecksum sums that whole body byte by byte, and the result is wrapped as head "AA", body,
 * checksum and end "BB". The builders share no state and can be called in any order; the two
 * builders that carry a timestamp read the device clock when called.
 */
package com.smart.rolleronlyble.data

import android.content.Context
import com.smart.rolleronlyble.util.Utils
import java.util.Calendar

class CreateCmdType {

    companion object {

        //COnstant
        //主控制码
        const val CMD_TYPE_CTR_CHANNEL_BLE = "10"
        const val CMD_TYPE_CTR_CHANNEL_BLE_RESULT = "11"
        const val CMD_TYPE_CTR_CHANNEL_NETWORK = "50"
        const val CMD_TYPE_CTR_CHANNEL_NETWORK_RESULT = "51"
        const val CMD_TYPE_CTR_CHANNEL_RF = "30"
        const val CMD_TYPE_CTR_CHANNEL_RF_RESULT = "31"


        //子指令码
        //电机去电信息
        const val ACTION_NO_STUDY = 0xFF//未学习
        const val ACTION_OPEN = 0x01//开启（50%）
        const val ACTION_CLOSE = 0x02//关闭（100%）
        const val ACTION_BAN_OPEN = 0x03//百叶开（20%）
        const val ACTION_BAN_OPEN_ED = 0x13//百叶开（20%）(限位)
        const val ACTION_CLOSE_ED = 0x12 //关闭(限位)
        const val ACTION_OPEN_ED = 0x11 //开启(限位)
        const val ACTION_QUERY = 0x20//状态查询（>100%:运行中、=100%:关闭、=50%:打开、=20%:百叶开、<20%:未学习、=0%:未生效、=255:限位中）
        const val ACTION_QUERY_NUM = 0x21//查询当前卷堵位置（程度占长度的 %）
        const val ACTION_ONLY = 0xA0//独立运行（Bit[1]-Bit[4]）|未工作（0x00）、启动工作（0x01）、逆电工作（0x02）、停电工作（0x03）
        const val ACTION_DOUBLE = 0xA1//联动运行（Bit[1]-Bit[4]）|未工作（0x00）、启动工作（0x01）、逆电工作（0x02）、停电工作（0x03）
        const val ACTION_UNKNOWN = 0xAA//发送未知错误


        //指令动作
        const val CMD_TYPE_HEAD_SEND = "AA"
        const val CMD_TYPE_END_SEND = "BB"

        //指令动作
        const val TYPE_GET_DEV_ID = 0x01//获取设备ID
        const val TYPE_DEV_STATUS = 0x02//设备相关状态操作
        const val TYPE_SYNC_TIME = 0x03//同步当前时间
        const val TYPE_TIMER_INFO = 0x04//定时操作
        const val TYPE_TEST_INFO = 0x05//测试操作
        const val TYPE_STUDY_INFO = 0x06//学习相关操作

        const val TYPE_DEV_PAIR= 0x09 //配对 和解配
        const val TYPE_DEV_RENEW = 0xA0 //续航


        const val STUDY_STATE_START = 0x01//开始学习
        const val STUDY_STATE_ING = 0x02//正在学习
        const val STUDY_STATE_OVER = 0x03//学习完成

        const val STUDY_DIRECATION_L_T_R_OPEN = 0x01//从左到右 开
        const val STUDY_DIRECATION_R_T_L_OPEN = 0x02//从右到左 开
        const val STUDY_DIRECATION_L_T_R_CLOSE = 0x11//从左到右 关
        const val STUDY_DIRECATION_R_T_L_CLOSE = 0x12//从右到左 关
        const val STUDY_DIRECATION_MANUAL_L_T_R_OPEN = 0x05//手动从左到右学习开
        const val STUDY_DIRECATION_MANUAL_R_T_L_OPEN = 0x06//手动由右向左学习开
        const val STUDY_DIRECATION_MANUAL_L_T_R_CLOSE = 0x15//手动从左到右学习关
        const val STUDY_DIRECATION_MANUAL_R_T_L_CLOSE = 0x16//手动由右向左学习关
        const val STUDY_DIRECATION_MANUAL_STOP = 0x0A//手动学习停止

        //子类动作
        const val ACTION_RENEW = 0x01

        //定时相关

        const val TIMER_CMD_ACTION_QUERY = 0x01//查询
        const val TIMER_CMD_ACTION_SET = 0x02//设置
        const val TIMER_CMD_ACTION_DELETE = 0x03//删除


        const val CMD_MAX_LENGTH = 30//发送指令的长度

        //  01：获取设备 ID
        //  02：处理设备状态(包括查询和执行)
        //  03：同步当前时间
        //  04：定时操作
        //  查询 01：查询
        //  查询 00：编号
        //  设置 02：设置
        //  设置 数据
        //  删除 03：删除
        //  删除 00：编号
        //  05：测试操作


        /**
         * 创建执行状态的指令
         */
        fun getCMDExecuteAction(iType: Int, iAction: Int, strDevID: String, strChannel: String): String {
            // Layout after the ID is a type byte, an action byte, then eighteen zero bytes, twenty
            // in all. For iType 0x02 and iAction 0x01 the fields read 0201 followed by thirty-six
            // zero characters.
            var strNewDevID = ""
            strNewDevID += strDevID.replace(":", "")
            // 开始
            strNewDevID += String.format("%02X", iType)
            strNewDevID += String.format("%02X", iAction)


            for (i in 1..18) {
                strNewDevID += "00"
            }

            strNewDevID += strChannel


            // The checksum covers ID, fields and channel but not the head and end markers, so it
            // has to be computed on the bare body before the wrap on the next line.
            val checksum = makeChecksum(strNewDevID)
            strNewDevID = CMD_TYPE_HEAD_SEND + strNewDevID + checksum + CMD_TYPE_END_SEND

            return strNewDevID
        }

        /**
         * 创建定时操作的指令
         */
        fun getCMDTimerInfoByCMD(iAction: Int, updateTimerInfoCache: TimerInfoCache?, strDevID: String
                                 , strChannel: String): String {
            var strNewDevID = ""
            strNewDevID += strDevID.replace(":", "")
            // 开始
            strNewDevID += String.format("%02X", TYPE_TIMER_INFO)
            strNewDevID += String.format("%02X", iAction)


            // Each branch fills exactly eighteen bytes after the type and action bytes, so all
            // three timer commands have the same length. An iAction outside 1 to 3 adds nothing
            // here.
            when (iAction) {

                TIMER_CMD_ACTION_QUERY -> {
                    for (i in 1..18) {
                        strNewDevID += "00"
                    }
                }

                TIMER_CMD_ACTION_SET -> {
                    strNewDevID += String.format("%02X", updateTimerInfoCache?.iNumber)
                    // strTimeHour is parsed as a decimal number; a non-numeric value throws
                    // NumberFormatException.
                    val time= updateTimerInfoCache?.strTimeHour?.toInt()
                    val strBinary = Utils.hexToBinary(String.format("%02X", time))
                    // The two high bits of the hour byte carry the timer's action: 0x01 gives 01,
                    // 0x02 gives 10, 0x03 gives 11. Given eight binary digits for hour 8
                    // (00001000) and action 0x02, the byte becomes 10001000 and is sent as 88.
                    var type = ""
                    when (updateTimerInfoCache?.iAction) {
                        0x01 -> type = "01"
                        0x02 -> type = "10"
                        0x03 -> type = "11"
                    }
                    strNewDevID += Utils.binaryString2hexString(type + strBinary.substring(2))
                    strNewDevID+= String.format("%02X", updateTimerInfoCache?.strTimeMinute?.toInt())

                    // The !! makes a null cache throw NullPointerException in the set case. The
                    // week byte puts this enable flag in its top bit, in place of the first
                    // character of strBinaryWeek.
                    val iEnable = if (updateTimerInfoCache!!.isEnable) {
                        "1"
                    } else {
                        "0"
                    }
                    strNewDevID += Utils.binaryString2hexString(iEnable + updateTimerInfoCache.strBinaryWeek!!.substring(1))


                    // Slot, hour, minute and week take four bytes, so fourteen zero bytes bring
                    // the branch to the shared eighteen.
                    for (i in 1..14) {
                        strNewDevID += "00"
                    }
                }


                TIMER_CMD_ACTION_DELETE -> {
                    strNewDevID += String.format("%02X", updateTimerInfoCache?.iNumber)


                    // Delete sends only the slot number; these three zero bytes stand where hour,
                    // minute and week go in the set case.
                    strNewDevID += "00"
                    strNewDevID += "00"
                    strNewDevID += "00"

                    for (i in 1..14) {
                        strNewDevID += "00"
                    }
                }
            }

            strNewDevID += strChannel
            val checksum = makeChecksum(strNewDevID)
            strNewDevID = CMD_TYPE_HEAD_SEND + strNewDevID + checksum + CMD_TYPE_END_SEND

            return strNewDevID
        }


        /**
         * 创建设置当前时间的指令
         */
        fun getCMDSyncNowTimeInfo(mContext: Context, strDevID: String
                                  , strChannel: String): String {
            var strNewDevID = ""
            strNewDevID += strDevID.replace(":", "")
            // 开始
            strNewDevID += String.format("%02X", TYPE_SYNC_TIME)

            // Sends year minus 2000, month, day, hour, minute, second and weekday, one byte each,
            // then twelve zero bytes. There is no action byte, so 1 + 7 + 12 = 20.
            val mCalendar = Calendar.getInstance()
            val iYear = mCalendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from zero, so one is added to send months as 1 to 12.
            val iMonth = mCalendar.get(Calendar.MONTH) + 1
            val iDay = mCalendar.get(Calendar.DAY_OF_MONTH)
            val iHour = mCalendar.get(Calendar.HOUR_OF_DAY)
            val iMinute = mCalendar.get(Calendar.MINUTE)
            val iSecond = mCalendar.get(Calendar.SECOND)
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; subtracting one sends
            // Sunday as 0 and Saturday as 6.
            val iWeekDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 1

            // Only the offset from 2000 is sent, which fits one byte for years 2000 to 2255.
            strNewDevID += String.format("%02X", iYear - 2000)
            strNewDevID += String.format("%02X", iMonth)
            strNewDevID += String.format("%02X", iDay)
            strNewDevID += String.format("%02X", iHour)
            strNewDevID += String.format("%02X", iMinute)
            strNewDevID += String.format("%02X", iSecond)
            strNewDevID += String.format("%02X", iWeekDay)

            for (i in 1..12) {
                strNewDevID += "00"
            }

            strNewDevID += strChannel

            val checksum = makeChecksum(strNewDevID)
            strNewDevID = CMD_TYPE_HEAD_SEND + strNewDevID + checksum + CMD_TYPE_END_SEND

            return strNewDevID
        }


        /**
         * 获取查询运行状态和同步时间
         */
        fun getQueryRunStateAndSyncTime(strDevID: String, strChannel: String): String {

            var strNewDevID = ""
            strNewDevID += strDevID.replace(":", "")
            // 开始
            strNewDevID += String.format("%02X", TYPE_DEV_STATUS)
            strNewDevID += String.format("%02X", ACTION_QUERY)
            // Two zero bytes follow the query action. Next come the same seven time bytes as in
            // getCMDSyncNowTimeInfo, then one zero byte and eight more, giving 2 + 2 + 7 + 1 + 8 =
            // 20 bytes.
            strNewDevID += "0000"


            val mCalendar = Calendar.getInstance()
            val iYear = mCalendar.get(Calendar.YEAR)
            val iMonth = mCalendar.get(Calendar.MONTH) + 1
            val iDay = mCalendar.get(Calendar.DAY_OF_MONTH)
            val iHour = mCalendar.get(Calendar.HOUR_OF_DAY)
            val iMinute = mCalendar.get(Calendar.MINUTE)
            val iSecond = mCalendar.get(Calendar.SECOND)
            val iWeekDay = mCalendar.get(Calendar.DAY_OF_WEEK) - 1

            strNewDevID += String.format("%02X", iYear - 2000)
            strNewDevID += String.format("%02X", iMonth)
            strNewDevID += String.format("%02X", iDay)
            strNewDevID += String.format("%02X", iHour)
            strNewDevID += String.format("%02X", iMinute)
            strNewDevID += String.format("%02X", iSecond)
            strNewDevID += String.format("%02X", iWeekDay)
            strNewDevID += "00"


            for (i in 1..8) {
                strNewDevID += "00"
            }

            strNewDevID += strChannel


            val checksum = makeChecksum(strNewDevID)
            strNewDevID = CMD_TYPE_HEAD_SEND + strNewDevID + checksum + CMD_TYPE_END_SEND

            return strNewDevID
        }

        /**
         * 创建学习的指令
         */
        fun getCMDExecuteStudy(iType: Int, iAction: Int, iDirection: Int, strDevID: String, strChannel: String): String {
            var strNewDevID = ""

            strNewDevID += strDevID.replace(":", "")
            // 开始
            strNewDevID += String.format("%02X", iType)
            strNewDevID += String.format("%02X", iAction)
            // The direction byte takes the first padding slot, leaving seventeen zero bytes
            // instead of eighteen.
            strNewDevID += String.format("%02X", iDirection)

            for (i in 1..17) {
                strNewDevID += "00"
            }

            strNewDevID += strChannel

            val checksum = makeChecksum(strNewDevID)
            strNewDevID = CMD_TYPE_HEAD_SEND + strNewDevID + checksum + CMD_TYPE_END_SEND

            return strNewDevID
        }


        /**
         * 检验和
         */
        @JvmStatic
        fun makeChecksum(data: String): String {
            // Empty input yields an empty checksum rather than 00.
            if (data == "")
                return ""
            var total = 0
            var len = data.length
            var num = 0
            // Reads the string two characters at a time as one hex byte. An odd-length string
            // throws StringIndexOutOfBoundsException on the last pair, and a non-hex pair throws
            // NumberFormatException. println writes every pair to standard output.
            while (num < len) {
                var temp = data.substring(num, num + 2)
                println(temp)
                total += Integer.parseInt(temp, 16)
                num = num + 2
            }
            // Takes the byte sum modulo 256 as hex padded to two digits. For 0102FF the sum is 1 +
            // 2 + 255 = 258, and 258 % 256 = 2, giving 02. toString(16) uses lowercase, so a sum
            // ending in 0xAB comes out as ab while the head and end markers are uppercase.
            var mod = (total % 256).toString(16)
            if (mod.length < 2)
                mod = "0" + mod
            return mod
        }
    }
}
