/*
 * Shows a RecyclerView list of rooms from deviceList, one row per RoomInfoCache. Each row shows
 * the room name in one of two text views, chosen by whether the room has a device address in
 * strRoomBLEDevMac1. When there is an address, the row also shows a type icon and, if a bound ID
 * is present, a bind marker. onBindViewHolder routes row taps, long presses and taps on the
 * settings image to the three callbacks of onItemClickListener, which must be assigned before any
 * tap.
 */
package com.smart.hlk_b50.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.smart.rolleronlyble.data.RoomInfoCache

class RoomListAdapter(
    var deviceList: ArrayList<RoomInfoCache>,
    var mContext: Context
): RecyclerView.Adapter<RoomListAdapter.ViewHolder>() {
    /**
     * Required before any tap on a row or its settings image; an unassigned lateinit throws on
     * first use.
     */
    lateinit var onItemClickListener: OnItemClickListener
    override fun getItemCount(): Int {
        return deviceList.size
    }

    override fun onBindViewHolder(b: ViewHolder, position: Int) {
        // Both name views get the same text, and the visibility settings below decide which one
        // shows.
        b.tvName0.text = deviceList[position].strRoomName.toString()
        b.tvName1.text = deviceList[position].strRoomName.toString()
        // An empty address means no device, so only tvName0 is visible. Every visibility is set in
        // both branches because rows are recycled and would otherwise keep the previous room's
        // state.
        if (deviceList[position].strRoomBLEDevMac1 == ""){
            b.tvName0.visibility = View.VISIBLE
            b.tvName1.visibility = View.GONE
            b.imgIcon.visibility = View.GONE
            b.imgBind.visibility = View.GONE
        }else{
            b.tvName0.visibility = View.GONE
            b.tvName1.visibility = View.VISIBLE
            b.imgIcon.visibility = View.VISIBLE
            b.imgBind.visibility = View.VISIBLE
            // Any room type other than ROOM_TYPE_ONE, including an unexpected value, gets the
            // double icon.
            if (deviceList[position].strRoomType == RoomInfoCache.ROOM_TYPE_ONE){
                b.imgIcon.setImageResource(R.drawable.img_online_one)
            }else{
                b.imgIcon.setImageResource(R.drawable.img_online_double)
            }
            // This overrides the visibility set just above, so the bind marker shows only when
            // both a device address and a bind ID are present. For example, an address with an
            // empty bind ID shows the icon without the marker.
            if (deviceList[position].strRoomBindDevIotID.equals("")){
                b.imgBind.visibility = View.GONE
            }else{
                b.imgBind.visibility = View.VISIBLE
            }
        }
        b.llParent.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                onItemClickListener.onItemClick(view, b.adapterPosition)
            }
        })
        b.llParent.setOnLongClickListener(object : View.OnLongClickListener{
            override fun onLongClick(view: View?): Boolean {
                onItemClickListener.onItemLongClick(view, b.adapterPosition)
                // Returning true consumes the long press, so onItemClick is not also fired.
                return true
            }
        })
        b.imgSet.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Like the row callbacks, this reports the index at tap time, so the listener can
                // tell which room's menu was opened.
                onItemClickListener.onMenuClick(view, b.adapterPosition)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_room_info, parent, false)
        return ViewHolder(view)
    }

    interface OnItemClickListener{
        fun onItemClick(view: View?, position: Int)
        fun onMenuClick(view: View?, position: Int)
        fun onItemLongClick(view: View?, position: Int)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        lateinit var llParent: RelativeLayout
        lateinit var tvName0: TextView
        lateinit var tvName1: TextView
        lateinit var imgIcon: ImageView
        lateinit var imgBind: ImageView
        lateinit var imgSet: ImageView
        init {
            tvName0 = itemView.findViewById(R.id.tvName0)
            tvName1 = itemView.findViewById(R.id.tvName1)
            imgIcon = itemView.findViewById(R.id.imgIcon)
            imgBind = itemView.findViewById(R.id.imgBind)
            imgIcon = itemView.findViewById(R.id.imgIcon)
            imgSet = itemView.findViewById(R.id.imgSet)
            llParent = itemView.findViewById(R.id.llParent)
        }
    }
}
