/*
 * Shows saved timers in a RecyclerView, one TimerInfoCache per row with its time, weekdays, on/off
 * switch and action. Delete, edit and switch taps do not change mList; they pass the row's current
 * adapter position, plus the desired new state for the switch, to OnSelectDevDataListener. The
 * caller must then change the list and notify the adapter before the row can show the new state.
 */
package com.smart.rolleronlyble.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.data.TimerInfoCache;

import java.util.ArrayList;

public class TimerListSlideAdapter extends RecyclerView.Adapter<TimerListSlideAdapter.SlideViewHolder> {
    public Context mContext;
    public TimerListSlideAdapter.OnSelectDevDataListener onSelectDevDataListener;
    /**
     * The constructor replaces this with the caller's list, so the caller's later edits to timers
     * are what onBindViewHolder reads.
     */
    public ArrayList<TimerInfoCache> mList = new ArrayList<>();

    public interface OnSelectDevDataListener {
        void onSelectDevRemoveListener(int pos);
        void onSelectDevEditListener(int pos);
        void onSelectDevChangeEnable(int pos,boolean isEnable);

    }

    public TimerListSlideAdapter(Context context, ArrayList<TimerInfoCache> list, TimerListSlideAdapter.OnSelectDevDataListener onSelectDevDataListener) {
        this.mContext = context;
        this.onSelectDevDataListener = onSelectDevDataListener;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final SlideViewHolder holder, final int position) {

        //设置数据
        final TimerInfoCache timerInfoCache = mList.get(position);
        // The text comes straight from TimerInfoCache and is not formatted here.
        holder.tvTime.setText( timerInfoCache.getTimeInfo());
        holder.tvWeek.setText(timerInfoCache.getWeekInfo());
        // The tag records the enabled flag shown, but the click handler reads the flag from mList
        // instead.
        holder.imgSwitch.setTag(timerInfoCache.isEnable());
        if (timerInfoCache.isEnable()){//已经开启
            holder.imgSwitch.setImageResource(R.drawable.img_switch_on);
        }else {
            holder.imgSwitch.setImageResource(R.drawable.img_switch_off);
        }

        // Codes 1, 2 and 3 map to full open, full close and half open. For any other code, neither
        // the text nor the icon is set, so a recycled row keeps what it showed for its earlier
        // timer.
        switch (timerInfoCache.getIAction()){
            case 1:
                holder.tvAction.setText(mContext.getString(R.string.dingshi_quankai));
                holder.imgAction.setImageResource(R.drawable.img_ctr_all_open_true);
                break;
            case 2:
                holder.tvAction.setText(mContext.getString(R.string.dingshi_quanguan));
                holder.imgAction.setImageResource(R.drawable.img_ctr_all_close_true);
                break;
            case 3:
                holder.tvAction.setText(mContext.getString(R.string.dingshi_bankai));
                holder.imgAction.setImageResource(R.drawable.img_ctr_ban_open_true);
                break;

        }


        // Attached only once per holder because holders are recycled, and the row is resolved at
        // click time through getAdapterPosition.
        if (!holder.tvDelete.hasOnClickListeners()) {
            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return; // the row is no longer in the list (a layout is pending)
                    }
                    onSelectDevDataListener.onSelectDevRemoveListener(holder.getAdapterPosition());
                }
            });
        }
        if (!holder.tvEdit.hasOnClickListeners()) {
            holder.tvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return; // the row is no longer in the list (a layout is pending)
                    }
                    onSelectDevDataListener.onSelectDevEditListener(holder.getAdapterPosition());
                }
            });
        }
        // Unlike delete and edit, this listener is replaced on every bind, but it also resolves
        // the row at click time.
        holder.imgSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return; // the row is no longer in the list (a layout is pending)
                }
                // The position reads happen within one click, so they give the same row.
                boolean isEnable = !mList.get(holder.getAdapterPosition()).isEnable();
                // The requested state is the inverse of the stored flag. For example, a timer with
                // isEnable() true reports false, and the switch image changes only after the
                // caller updates mList and rebinds the row.
                onSelectDevDataListener.onSelectDevChangeEnable(holder.getAdapterPosition(),isEnable);

            }
        });
    }

    @NonNull
    @Override
    public SlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timer_slide_menu, parent, false);
        return new SlideViewHolder(view);
    }

    /**
     * Caches each row's views once, when onCreateViewHolder inflates timer_slide_menu, so binding
     * does no view lookups.
     */
    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private TextView tvWeek;
        private TextView tvDelete;
        private TextView tvEdit;
        private TextView tvAction;
        private ImageView imgAction;
        private ImageView imgSwitch;

        private SlideViewHolder(@NonNull View itemView) {
            super(itemView);
             tvDelete = itemView.findViewById(R.id.tvDelete);
             tvEdit = itemView.findViewById(R.id.tvEdit);
             tvAction = itemView.findViewById(R.id.tvAction);
             tvWeek = itemView.findViewById(R.id.tvWeekInfo);
             tvTime = itemView.findViewById(R.id.tvTimeInfo);
             imgAction = itemView.findViewById(R.id.imgAction);
             imgSwitch = itemView.findViewById(R.id.imgSwitch);

        }
    }
}
