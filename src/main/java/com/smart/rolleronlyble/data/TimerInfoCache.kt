/*
 * Holds one scheduled timer entry: an hour and minute, an action number, an enabled flag, and an
 * 8-character weekday bit string. A new entry takes the current time and today's weekday.
 * updateInfoByDataOnly overwrites the entry from a three-byte hex record. getWeekInfo turns the
 * weekday bits into display text, and compareTo sorts entries by minutes since midnight. In the
 * weekday string, index 7 is Sunday, index 6 is Monday, and so on down to index 1 for Saturday;
 * index 0 is always 0.
 */
package com.smart.rolleronlyble.data

import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.DemoApplication
import com.smart.rolleronlyble.util.Utils
import java.util.Calendar

/**
 * 定时信息类
 */
class TimerInfoCache(iNumber: Int) : Comparable<TimerInfoCache> {
    //编号
    var iNumber = -1

    //时
    var strTimeHour = "00"

    //分
    var strTimeMinute = "00"

    //二进制表示星期，固定长度为8
    var strBinaryWeek = "00000000"

    //操作规则，取值1~3
    var iAction = 1

    // 是否启用
    var isEnable = false


    init {
        this.iNumber = iNumber
        this.isEnable = true
        initData()
    }

    /**
     * 初始化当天信息
     */
    private fun initData() {
        // 以当前时间初始化
        var calendar = Calendar.getInstance()
        strTimeHour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY))
        strTimeMinute = String.format("%02d", calendar.get(Calendar.MINUTE))

        // Calendar counts Sunday as 1, so this yields 0 for Sunday up to 6 for Saturday. The loop
        // then places the 1 at index 7 minus that value; for example, Wednesday (4, giving 3)
        // produces "00001000".
        val iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        strBinaryWeek = ""
        //由于Android是周日为一周第一天，即是0
        for (i in 7 downTo 0) {
            if (i == iDayOfWeek) {
                strBinaryWeek += "1"
            } else {
                strBinaryWeek += "0"
            }
        }
    }

    /**
     * 获取定时信息
     * @return 格式：hh:mm
     */
    fun getTimeInfo(): String {
        var strInfo = "$strTimeHour:$strTimeMinute"
        return strInfo
    }

    //将时间转换为以分钟为单位的时间戳，方便排序
    fun getTimestamp(): Int{
        // The range is 0 to 1439; for example, "08":"30" gives 510.
        return Integer.parseInt(strTimeHour) * 60 + Integer.parseInt(strTimeMinute);
    }

    /**
     * 获取每周重复信息
     * @return 格式：星期
     */
    fun getWeekInfo(): String {
        // These fixed patterns match all seven days, Monday to Friday (indexes 2 to 6), and
        // Saturday with Sunday (indexes 1 and 7).
        if (strBinaryWeek == "01111111") {
            return DemoApplication.getInstance().getString(R.string.meiri)

        } else if (strBinaryWeek == "00111110") {
            return DemoApplication.getInstance().getString(R.string.gon_zuo_ri)
        } else if (strBinaryWeek == "01000001") {
            return DemoApplication.getInstance().getString(R.string.zhoumo)
        } else {
            var strWeek = ""
            // Scans from index 7 (Sunday) down to index 1 (Saturday) and joins the day names with
            // commas; the final trailing comma is removed below, and no set bits gives an empty
            // string.
            for (i in 7 downTo 1) {
                val strTmp = strBinaryWeek.substring(i, i + 1)
                if (strTmp == "1") {
                    var strDay = ""

                    when (i) {
                        1 -> strDay = DemoApplication.getInstance().getString(R.string.liu)
                        2 -> strDay = DemoApplication.getInstance().getString(R.string.wu)
                        3 -> strDay = DemoApplication.getInstance().getString(R.string.si)
                        4 -> strDay = DemoApplication.getInstance().getString(R.string.san)
                        5 -> strDay = DemoApplication.getInstance().getString(R.string.er)
                        6 -> strDay = DemoApplication.getInstance().getString(R.string.yi)
                        7 -> strDay = DemoApplication.getInstance().getString(R.string.ri)
                        else -> {
                        }
                    }

                    if (strDay != "") {
                        strWeek += "$strDay,"
                    }
                }
            }

            if (strWeek != "") {
                strWeek = strWeek.substring(0, strWeek.length - 1)
            }

            return strWeek
        }
    }

    /**
     * 更新定时信息，只更新时间和执行项目
     */
    fun updateInfoByDataOnly(strData: String) {
        //第1个字节是操作项目+小时
        var strByte = strData.substring(0, 2)

        // For example, a first byte of "8A" becomes bits 10001010. The top two bits "10" give
        // action 2, and the remaining 001010 gives hour 10. A top pair of "00" leaves iAction
        // unchanged.
        strByte = Utils.hexToBinary(strByte)

        //判断前两位
        var strValue = strByte.substring(0, 2)
        if (strValue == "01") {
            this.iAction = 1
        } else if (strValue == "10") {
            this.iAction = 2
        } else if (strValue == "11") {
            this.iAction = 3
        }

        //获取后6位为小时信息
        strByte = strByte.substring(2)
        //高位补两个0
        strByte = "00$strByte"

        //时间信息
        var strTimeTmp = Utils.binaryString2hexString(strByte)
        this.strTimeHour = String.format("%02d", Integer.parseInt(strTimeTmp, 16))

        //第2个字节是分钟
        strByte = strData.substring(2, 4)
        strTimeTmp = strByte
        // The minute byte is plain hex, so "1E" gives "30".
        this.strTimeMinute = String.format("%02d", Integer.parseInt(strTimeTmp, 16))

        //第3个字节包括是否启用和每周重复信息
        strByte = strData.substring(4, 6)

        strByte = Utils.hexToBinary(strByte)

        //判断第一位
        strValue = strByte.substring(0, 1)
        // The top bit of the third byte is the enabled flag. The low 7 bits hold the weekday mask
        // and are prefixed with "0", so index 0 stays unused and the index 1 to 7 layout matches
        // getWeekInfo.
        this.isEnable = strValue == "1"

        //获取后7位为每周重复信息，高位补0
        strByte = strByte.substring(1)
        this.strBinaryWeek = "0$strByte"
    }

    /**
     * 排序时使用
     * @param other
     * @return
     */
    override fun compareTo(other: TimerInfoCache): Int {
        // Because both values lie from 0 to 1439, the subtraction cannot overflow, and entries
        // sort by ascending time of day.
        return getTimestamp() - other.getTimestamp()
    }


}
