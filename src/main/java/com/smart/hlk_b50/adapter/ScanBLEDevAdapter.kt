/*
 * Shows scanned Bluetooth devices in a RecyclerView, one row per entry in deviceList, with the
 * device address and name inflated from item_scan_ble. The whole row and its add icon both report
 * a click to the same listener method, so the caller cannot tell which was tapped except by the
 * passed view. deviceList is read on every bind and count query, so changes to it appear only
 * after the adapter is notified.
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
import java.util.ArrayList

class ScanBLEDevAdapter(
        var deviceList: ArrayList<BluetoothDevice>,
        var mContext: Context,
        var onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ScanBLEDevAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvMAC.text = "${deviceList[position].address}"
        holder.tvName.text = "${deviceList[position].name}"
        // The position is read from the holder when the click happens, not captured from the bind,
        // so rows shifted by later inserts or removals still report their current index; it can be
        // RecyclerView.NO_POSITION (-1) while a row is being removed.
        holder.imgAdd.setOnClickListener {
            onItemClickListener.onSelectNewDevClick(it, holder.adapterPosition)
        }
        holder.llParent.setOnClickListener {
            onItemClickListener.onSelectNewDevClick(it, holder.adapterPosition)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_scan_ble, parent, false))
    }

    /**
     * Callers receive the tapped view and a list index, and must look up the device in deviceList
     * themselves.
     */
    interface OnItemClickListener {
        fun onSelectNewDevClick(
                view: View?,
                position: Int
        )
    }

    /**
     * Views are looked up once when the holder is created, so each bind only sets text and
     * listeners.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvName: TextView
        var tvMAC: TextView
        var imgIcon: ImageView
        var imgAdd: ImageView
        var llParent: LinearLayout

        init {
            tvName = itemView.findViewById(R.id.tvName0)
            tvMAC = itemView.findViewById(R.id.tvMAC)
            imgIcon = itemView.findViewById(R.id.imgIcon)
            imgAdd = itemView.findViewById(R.id.imgAdd)
            llParent = itemView.findViewById(R.id.llParent)
        }
    }

}
