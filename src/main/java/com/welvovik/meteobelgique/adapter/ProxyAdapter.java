/*
 * Binds a list of ProximeteoAPI entries to RecyclerView rows showing hour, temperature,
 * precipitation chance, wind and a weather icon. The visible flag is shared by all rows: a tap on
 * any row flips it and updateData calls notifyDataSetChanged, so every row is rebound and wind
 * speed and direction show or hide together. The adapter keeps the list passed to its constructor
 * and reads it on each bind.
 */
package com.welvovik.meteobelgique.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welvovik.meteobelgique.R;
import com.welvovik.meteobelgique.utils.ProximeteoAPI;

import java.util.ArrayList;

public class ProxyAdapter extends RecyclerView.Adapter<ProxyAdapter.ViewHolder> {
    ArrayList<ProximeteoAPI> mDataset;
    /**
     * Starts false, so wind speed and direction are hidden until the first tap.
     */
    boolean visible=false;
    public void updateData() {
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvtype;
        public TextView tvtemp;
        public TextView tvprob;
        public TextView tvwind;
        public TextView tvdir;
        public ImageView iv1;

        public ViewHolder(View v) {
            super(v);
            tvtype = (TextView) v.findViewById(R.id.tvtype);
            tvtemp = (TextView) v.findViewById(R.id.tvtemp);
            tvprob = (TextView) v.findViewById(R.id.tvprob);
            tvwind = (TextView) v.findViewById(R.id.tvwind);
            tvdir = (TextView) v.findViewById(R.id.tvdir);
            iv1 = (ImageView) v.findViewById(R.id.iv1);
            // Tapping a row toggles the wind details on all rows
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The flag belongs to the adapter, not the row, so one tap changes every row.
                   visible=!visible;
                    updateData();
                }
            });


        }
    }

    public ProxyAdapter(ArrayList<ProximeteoAPI> myDataset) {
        mDataset = myDataset;
    }

    @Override
    public ProxyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_detail_proxy, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ProxyAdapter.ViewHolder holder, int position) {
        ProximeteoAPI current = mDataset.get(position);
        holder.tvtype.setText(current.hour + "");
        holder.tvtemp.setText(current.temp + "°C");
        holder.tvprob.setText(current.ppcp + "%");
        holder.tvwind.setText(Html.fromHtml("<small>"+current.wind_speed + " " + holder.tvwind.getContext().getString(R.string.speedunit)+"</small>"));
        holder.tvdir.setText(current.wind_direction);
        // The drawable is found by name: "i_", then "n" when pictoprefix is "night", then
        // id_mobile; pictoprefix "night" with id_mobile 3 gives "i_n3", any other prefix gives
        // "i_3". getIdentifier returns 0 when no drawable has that name.
        Glide.with(holder.iv1.getContext()).load(holder.iv1.getContext().getResources().getIdentifier("i_" + ("night".contentEquals(current.pictoprefix) ? "n" : "" )+ current.id_mobile, "drawable", holder.iv1.getContext().getPackageName())).into(holder.iv1);

        // GONE removes the views from layout, so hidden rows take no space for wind.
        holder.tvwind.setVisibility(visible?View.VISIBLE:View.GONE);
        holder.tvdir.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
