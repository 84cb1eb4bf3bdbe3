/*
 * Shows a RecyclerView list of Bluetooth devices, one row per entry of deviceList, with each
 * device's name, address, a type label and a connected or not-connected label. onCreateViewHolder
 * inflates each row, and ViewHolder looks up its views once. onBindViewHolder fills those views
 * for a position and routes row taps and long presses to onItemClickListener, which callers must
 * assign before the first tap. Connection state is read from DemoApplication at bind time, so a
 * change shows only when the row is bound again.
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

class BLEDeviceListAdapter(
    var deviceList: ArrayList<BluetoothDevice>,
    var mContext:Context
): RecyclerView.Adapter<BLEDeviceListAdapter.ViewHolder>() {
    /**
     * Must be assigned before any row is tapped; using an unassigned lateinit listener throws.
     */
    lateinit var onItemClickListener: OnItemClickListener
    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(b: ViewHolder, position: Int) {
        b.tvName.text = deviceList[position].name.toString()
        b.tvMAC.text = deviceList[position].address.toString()
        // 0 unknown, 1 classic, 2 low energy, 3 dual mode
        b.tvType.text = when(deviceList[position].type){
            0 -> mContext.getString(R.string.weizhi)
            1 -> mContext.getString(R.string.chuanton)
            2 -> mContext.getString(R.string.BLE)
            3 -> mContext.getString(R.string.shuanmo)
            else -> ""
        }
        // The lookup runs by address on every bind. Text and color are set in both branches, so a
        // recycled row never keeps the previous device's state.
        if (!DemoApplication.getInstance().isBLEConnectState(deviceList[position].address)){
            b.tvState.text = mContext.getString(R.string.wei_lianjie)
            b.tvState.setTextColor(mContext.resources.getColor(R.color.white_hui))
        }else{
            b.tvState.text = mContext.getString(R.string.yi_lianjie)
            b.tvState.setTextColor(mContext.resources.getColor(R.color.purple_500))
        }
        b.llParent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // adapterPosition is read at tap time, so the index reflects inserts or removals
                // since binding. It can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed.
                onItemClickListener.onItemClick(view, b.adapterPosition)
            }
        })
        b.llParent.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(view: View?): Boolean {
                onItemClickListener.onItemLongClick(view, b.adapterPosition)
                // Returning true consumes the long press, so no ordinary click follows it.
                return true
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_notification_info, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener{
        fun onItemClick(view: View?, position: Int)
        fun onItemLongClick(view: View?, position: Int)
    }

    /**
     * Views are found once per inflated row and reused across every later bind.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var llParent: LinearLayout
        lateinit var tvName: TextView
        lateinit var tvType: TextView
        lateinit var tvMAC: TextView
        lateinit var tvState: TextView
        lateinit var tvRssi: TextView
        init {
            llParent = itemView.findViewById(R.id.llParent)
            tvName = itemView.findViewById(R.id.tvName)
            tvType = itemView.findViewById(R.id.tvType)
            tvMAC = itemView.findViewById(R.id.tvMAC)
            tvState = itemView.findViewById(R.id.tvState)
            tvRssi = itemView.findViewById(R.id.tvRssi)

        }
    }
}
