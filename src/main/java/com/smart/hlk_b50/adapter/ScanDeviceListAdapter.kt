/*
 * Shows a RecyclerView list of BluetoothDevice entries, one row per device, with its name,
 * address, a type label and a connected or not-connected label. The list comes in through the
 * constructor and is read by index at bind time, so the caller owns it and must notify the adapter
 * after changing it. Connection state is asked of DemoApplication on every bind, using the device
 * address. Taps and long presses go to onItemClickListener, which must be assigned before any row
 * is clicked.
 */
package com.smart.hlk_b50.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.DemoApplication

class ScanDeviceListAdapter : RecyclerView.Adapter<ScanDeviceListAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list reference, so the adapter reads the
     * caller's list itself, not a copy.
     */
    var deviceList = ArrayList<BluetoothDevice>()
    lateinit var mContext: Context
    /**
     * lateinit and not set by the constructor, so a click before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onItemClickListener: OnItemClickListener

    //构造函数
    constructor(deviceList: ArrayList<BluetoothDevice>, mContext: Context) : super() {
        this.mContext = mContext
        this.deviceList = deviceList
    }

    override fun getItemCount(): Int {
        return deviceList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //加载item布局文件
        val mView = LayoutInflater.from(mContext).inflate(
            R.layout.item_notification_info,
            parent, false
        )
        return ViewHolder(mView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Appending an empty string turns a null name into the text "null" instead of passing
        // null.
        holder.tvName.setText(deviceList.get(position).name + "")
        holder.tvMAC.setText(deviceList.get(position).address + "")
        // Stays empty when the type matches none of the four constants, which leaves the label
        // blank.
        var strType = ""
        when (deviceList.get(position).type) {
            BluetoothDevice.DEVICE_TYPE_CLASSIC -> {
                strType = mContext.getString(R.string.chuanton)
            }
            BluetoothDevice.DEVICE_TYPE_UNKNOWN -> {
                strType = mContext.getString(R.string.weizhi)
            }
            BluetoothDevice.DEVICE_TYPE_DUAL -> {
                strType = mContext.getString(R.string.shuanmo)
            }
            BluetoothDevice.DEVICE_TYPE_LE -> {
                strType = mContext.getString(R.string.BLE)
            }
        }
        holder.tvType.setText(strType + "")
        // Text and colour are set in both branches so a recycled holder never keeps the previous
        // row's state.
        if (DemoApplication.getInstance().isBLEConnectState(deviceList.get(position).address)) {
            holder.tvState.setText(mContext.getString(R.string.yi_lianjie))
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.purple_500))
        } else {
            holder.tvState.setText(mContext.getString(R.string.wei_lianjie))
            holder.tvState.setTextColor(mContext.getResources().getColor(R.color.white_hui))
        }

        //设置点击事件
        holder.llParent!!.setOnClickListener {
            // adapterPosition is read at click time, not the bound position, so the index follows
            // later moves; it is NO_POSITION (-1) while the row is being removed.
            onItemClickListener!!.onItemClick(it, holder.adapterPosition)
        }
        holder.llParent!!.setOnLongClickListener(View.OnLongClickListener {
            onItemClickListener!!.onItemLongClick(
                it,
                holder.adapterPosition
            )
            // Returning true consumes the long press, so no normal click follows it.
            true
        })
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var llParent: LinearLayout
        var tvName: TextView
        var tvType: TextView
        var tvMAC: TextView
        var tvState: TextView
        var tvRssi: TextView

        /**
         * Looks up each view once per holder so binding does not repeat findViewById; a cast fails
         * if the layout lacks an id or uses another view type.
         */
        constructor(itemView: View) : super(itemView) {
            llParent = itemView.findViewById(R.id.llParent) as LinearLayout
            tvName = itemView.findViewById(R.id.tvName) as TextView
            tvType = itemView.findViewById(R.id.tvType) as TextView
            tvMAC = itemView.findViewById(R.id.tvMAC) as TextView
            tvState = itemView.findViewById(R.id.tvState) as TextView
            tvRssi = itemView.findViewById(R.id.tvRssi) as TextView
        }
    }

    /**
     * 当布局被点击之后的接口
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onItemLongClick(view: View?, position: Int)
    }
}
