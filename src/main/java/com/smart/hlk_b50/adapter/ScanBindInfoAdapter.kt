/*
 * Lists Bluetooth devices by address only and marks one of them as selected, using rows inflated
 * from item_scan_bind_info. On each bind, the row's address is compared with strNowSelectMac to
 * pick the selected or unselected image for the add icon. Row and icon clicks go to the listener
 * with the current adapter position. Nothing here changes the selection, so the caller sets
 * strNowSelectMac and then notifies the adapter to redraw the marks.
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

class ScanBindInfoAdapter(
    var deviceList: ArrayList<BluetoothDevice>,
    var mContext: Context,
    var onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ScanBindInfoAdapter.ViewHolder>() {
    /**
     * Address of the selected device, matched exactly against BluetoothDevice.address; only rows
     * bound after a change pick up the new value.
     */
    var strNowSelectMac = ""
    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvMAC.text = "${deviceList[position].address}"
        // Both click targets pass holder.adapterPosition at tap time, which is -1 if the row is
        // mid-removal.
        holder.imgAdd.setOnClickListener {
            onItemClickListener.onSelectNewDevClick(it, holder.adapterPosition)
        }
        holder.llParent.setOnClickListener {
            onItemClickListener.onSelectNewDevClick(it, holder.adapterPosition)
        }
        // Both branches set an image because holders are recycled: without the else, a reused row
        // that once showed the selected mark would keep it for a different device.
        if (strNowSelectMac == deviceList[position].address) {
            holder.imgAdd.setImageResource(R.drawable.img_select_type_true)
        } else {
            holder.imgAdd.setImageResource(R.drawable.img_select_type_false)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext).inflate(R.layout.item_scan_bind_info, parent, false)
        )
    }

    interface OnItemClickListener {
        fun onSelectNewDevClick(
            view: View?,
            position: Int
        )
    }

    /**
     * Unlike the scan adapter's holder, this one has no name view, since rows here show only the
     * address.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvMAC: TextView
        var imgIcon: ImageView
        var imgAdd: ImageView
        var llParent: LinearLayout

        init {
            tvMAC = itemView.findViewById(R.id.tvMAC)
            imgIcon = itemView.findViewById(R.id.imgIcon)
            imgAdd = itemView.findViewById(R.id.imgAdd)
            llParent = itemView.findViewById(R.id.llParent)
        }
    }

}
