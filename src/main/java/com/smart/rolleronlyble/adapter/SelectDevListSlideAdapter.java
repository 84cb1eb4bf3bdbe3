/*
 * Shows a RecyclerView of device-name strings, each row with a delete button in a side menu. The
 * adapter keeps the caller's list, and the delete button only reports the row's position to
 * OnSelectDevDataListener without removing anything itself. updateDataByPosition replaces one
 * entry and rebinds only that row.
 */
package com.smart.rolleronlyble.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

/** 侧拉删除*/
public class SelectDevListSlideAdapter extends RecyclerView.Adapter<SelectDevListSlideAdapter.SlideViewHolder> {
    public Context mContext;
    public OnSelectDevDataListener onSelectDevDataListener;

    /**
     * The constructor replaces this empty list with the caller's own list, so both share one
     * object and outside changes appear once notify is called.
     */
    public ArrayList<String> mList = new ArrayList<>();

    public interface OnSelectDevDataListener {
        void onSelectDevRemoveListener(int pos);
    }

    public SelectDevListSlideAdapter(Context context,ArrayList<String> list,OnSelectDevDataListener onSelectDevDataListener) {
        this.mContext = context;
        this.onSelectDevDataListener = onSelectDevDataListener;
        mList = list;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * ArrayList.set throws if position is outside 0 to size-1. notifyItemChanged rebinds just that
     * row, so the delete menu is shown or hidden again to match the new text.
     */
    public void updateDataByPosition(String data,int position){

        mList.set(position,data);
        notifyItemChanged(position);
    }

    /** 视图容器 */
    public class SlideViewHolder extends RecyclerView.ViewHolder {
        private TextView mMsgTv;
        private TextView mDeleteTv;
        private LinearLayout llRightMenu;
        private SlideViewHolder(@NonNull View itemView) {
            super(itemView);
            mDeleteTv = itemView.findViewById(R.id.tv_delete);
            mMsgTv = itemView.findViewById(R.id.tv_msg);
            llRightMenu = itemView.findViewById(R.id.llRightMenu);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final SlideViewHolder holder, final int position) {
        holder.mMsgTv.setText(mList.get(position));
        // An empty entry gets no side menu, so that row cannot be deleted.
        if (mList.get(position).equalsIgnoreCase("")){
            holder.llRightMenu.setVisibility(View.GONE);
        }else {
            holder.llRightMenu.setVisibility(View.VISIBLE);
        }
        // Holders are reused across positions, so the listener is attached only once per holder.
        // It reads the position when clicked instead of capturing the bound position, which would
        // go stale after rows shift.
        if (!holder.mDeleteTv.hasOnClickListeners()) {
            holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectDevDataListener.onSelectDevRemoveListener(holder.getAdapterPosition());
                }
            });
        }

    }

    @NonNull
    @Override
    public SlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_dev_slide_menu, parent, false);
        return new SlideViewHolder(view);

    }
}
