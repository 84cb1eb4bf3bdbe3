/*
 * Lists BluetoothDevice entries by address with a single-choice selection mark. The selected
 * device is kept as an address in strNowSelectMac, not as a position, and each bind compares the
 * row's address with it to choose the checked or unchecked image. Taps on the row or on its add
 * image go to the listener passed to the constructor. The adapter never changes the selection
 * itself, so the caller must set strNowSelectMac and refresh the rows.
 */
package com.smart.hlk_b50.adapter

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.iot.demo.R

class ScanWIFIDevDevAdapter : RecyclerView.Adapter<ScanWIFIDevDevAdapter.ViewHolder> {
    var deviceList = ArrayList<BluetoothDevice>()
    lateinit var mContext: Context
    lateinit var onItemClickListener: OnItemClickListener
    /**
     * Compared with each row's address through equals, so matching is exact and case-sensitive.
     */
    public var strNowSelectMac = ""

    //构造函数
    constructor(deviceList: ArrayList<BluetoothDevice>, mContext: Context,
                onItemClickListener: OnItemClickListener) : super() {
        this.mContext = mContext
        this.deviceList = deviceList
        this.onItemClickListener = onItemClickListener
    }

    override fun getItemCount(): Int {
        return deviceList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //加载item布局文件
        val mView = LayoutInflater.from(mContext).inflate(
            R.layout.item_scan_bind_info,
            parent, false
        )
        return ViewHolder(mView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvMAC.setText(deviceList.get(position).address + "")
        // The image and the whole row report the same callback, so either tap means choosing this
        // device; the position is read at click time through adapterPosition.
        holder.imgAdd.setOnClickListener {
            onItemClickListener!!.onSelectNewDevClick(it, holder.adapterPosition)
        }
        holder.llParent.setOnClickListener {
            onItemClickListener!!.onSelectNewDevClick(it, holder.adapterPosition)
        }
        // Both branches set an image so a recycled holder never keeps the previous row's mark.
        if (strNowSelectMac.equals(deviceList.get(position).address)) {
            holder.imgAdd.setImageResource(R.drawable.img_select_type_true)
        } else {
            holder.imgAdd.setImageResource(R.drawable.img_select_type_false)
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {
        var tvMAC: TextView
        var imgIcon: ImageView
        var imgAdd: ImageView
        var llParent: LinearLayout

        constructor(itemView: View) : super(itemView) {
            tvMAC = itemView.findViewById(R.id.tvMAC) as TextView
            imgIcon = itemView.findViewById(R.id.imgIcon) as ImageView
            imgAdd = itemView.findViewById(R.id.imgAdd) as ImageView
            llParent = itemView.findViewById(R.id.llParent) as LinearLayout
        }
    }

    /**
     * 当布局被点击之后的接口
     */
    interface OnItemClickListener {
        fun onSelectNewDevClick(view: View?, position: Int)
    }
}
