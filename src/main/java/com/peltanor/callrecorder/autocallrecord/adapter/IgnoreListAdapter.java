/*
 * Lists ignored contacts and lets each row remove its contact. A delete removes the entry from the
 * shared list and shows the hosting activity's empty-state view once nothing is left. It then
 * saves the whole remaining list as JSON under "Setting" in the "USER2" preferences. The context
 * must be an IgnoreListActivity, since it is cast to reach that view.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.activity.IgnoreListActivity;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.google.gson.Gson;

import java.util.List;

public class IgnoreListAdapter extends RecyclerView.Adapter<IgnoreListAdapter.ViewHolder> {

    /**
     * Same list as the caller's, so deletions change it too.
     */
    private final List<contactsModel> list;
    private Context context;

    public IgnoreListAdapter(List<contactsModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selected_contacts, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String name = list.get(position).getName();
        String number = list.get(position).getNumber();
        holder.name.setText(name);
        holder.number.setText(number);

        // Hides the hosting activity's empty-state view whenever a row binds.
        if (!list.isEmpty()){
            ((IgnoreListActivity) context).findViewById(R.id.noData).setVisibility(View.GONE);
        }else {
            ((IgnoreListActivity) context).findViewById(R.id.noData).setVisibility(View.VISIBLE);
        }

        holder.delete.setOnClickListener(view -> {

            // positions shift after removals, so use the holder's current one
            int currentPosition = holder.getAdapterPosition();
            try{
                // If the holder has no position, -1, the removal throws and is ignored, yet the
                // list is still saved below.
                list.remove(currentPosition);
                notifyItemRemoved(currentPosition);
            }catch (IndexOutOfBoundsException ignored){

            }
            if(list.isEmpty()){
                ((IgnoreListActivity) context).findViewById(R.id.noData).setVisibility(View.VISIBLE);
            }
            // apply writes in the background, so the call returns before the data reaches disk.
            SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("USER2", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // Serializes every remaining contact and replaces the stored value; an empty list
            // saves "[]".
            String json = gson.toJson(list);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("Setting", json);
            editor.apply();
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name, number;
        private final ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.contact_name);
            number = itemView.findViewById(R.id.contact_number);
            delete = itemView.findViewById(R.id.delete_imageView);

        }
    }
}
