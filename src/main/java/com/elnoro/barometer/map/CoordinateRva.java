/*
 * Feeds a RecyclerView with coordinate rows, each row showing a notation label and its formatted
 * value, with a different background colour for the selected row. Callers replace the contents by
 * calling clear and then addAll, and must call notifyDataSetChanged themselves, because neither
 * method tells the RecyclerView. Each row's main layout carries its CoordinateInfo as the view
 * tag, so a click on the row can be mapped back to the item.
 */
package com.elnoro.barometer.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnoro.barometer.PrepareActivity;
import com.elnoro.barometer.R;
import com.elnoro.barometer.model.CoordinateInfo;

import java.util.ArrayList;

public class CoordinateRva extends RecyclerView.Adapter<CoordinateRva.CoordinateInfoHolder>{
    private PrepareActivity context;
    /**
     * Backing list that is also handed out by getAdapterItems, so clearing it empties whatever
     * list a caller got from that method.
     */
    private ArrayList<CoordinateInfo> coordinatesInfo = new ArrayList<>();

    public CoordinateRva(PrepareActivity context) {
        this.context = context;
    }

    public void clear(){
        coordinatesInfo.clear();
    }

    public void addAll(ArrayList<CoordinateInfo> infos){
        coordinatesInfo.addAll(infos);
    }

    /**
     * Returns the live list, not a copy; MapFrg copies it before calling clear for that reason.
     */
    public ArrayList<CoordinateInfo> getAdapterItems() {
        return coordinatesInfo;
    }

    @Override
    public int getItemCount() {
        return coordinatesInfo.size();
    }

    /**
     * The int argument is the view type that RecyclerView passes; it is unused because every row
     * inflates the same cell layout.
     */
    @Override
    public CoordinateInfoHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new CoordinateInfoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.coordinate_info_cell, parent, false));
    }

    /**
     * The background colour is picked from isSelected on every bind, so recycled views never keep
     * a colour from an earlier item.
     */
    @Override
    public void onBindViewHolder(CoordinateInfoHolder holder, int position) {
        CoordinateInfo coordinateInfo = coordinatesInfo.get(position);

        holder.type.setText(coordinateInfo.type);
        holder.value.setText(coordinateInfo.value);

        if (coordinateInfo.isSelected){
            holder.mainLyt.setBackgroundColor(context.getResources().getColor(R.color.selected_coordinate_bck));
        }
        else{
            holder.mainLyt.setBackgroundColor(context.getResources().getColor(R.color.map_coordinate_all_bck_clr));
        }

        // MapFrg's observer reads this tag back with getTag and casts it to CoordinateInfo when a
        // row is selected.
        holder.mainLyt.setTag(coordinateInfo);
    }

    /**
     * Looks up the three child views once per inflated cell so each bind only sets text and
     * colour.
     */
    class CoordinateInfoHolder extends RecyclerView.ViewHolder{
        private TextView type;
        private TextView value;
        private LinearLayout mainLyt;

        public CoordinateInfoHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.coordinateInfoCellType);
            value = itemView.findViewById(R.id.coordinateInfoCellValue);
            mainLyt = itemView.findViewById(R.id.coordinateInfoCellMainLyt);
        }
    }
}
