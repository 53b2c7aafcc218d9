/*
 * Lists selected contacts by name and number and lets the user remove each one. After every
 * removal, the remaining list is written as Gson JSON into the USER shared preferences under the
 * key Set. The adapter edits the caller's list in place and toggles the noData view of the hosting
 * SelectedListActivity, so context must be that activity.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.activity.SelectedListActivity;
import com.peltanor.callrecorder.autocallrecord.model.contactsModel;
import com.google.gson.Gson;

import java.util.List;

public class SelectedListAdapter extends RecyclerView.Adapter<SelectedListAdapter.ViewHolder> {

    private final List<contactsModel> list;
    private Context context;

    public SelectedListAdapter(List<contactsModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selected_contacts, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String name;
        String number;
        name = list.get(position).getName();
        number = list.get(position).getNumber();
        holder.name.setText(name);
        holder.number.setText(number);

        // This runs during binding, so the empty-state view is hidden as soon as any row is bound.
        if(!list.isEmpty()) {
            ((SelectedListActivity) context).findViewById(R.id.noData).setVisibility(View.GONE);
        }else{
            ((SelectedListActivity) context).findViewById(R.id.noData).setVisibility(View.VISIBLE);
        }

        holder.delete.setOnClickListener(view -> {
            try {
                // The position is read at click time. A stale value such as NO_POSITION (-1) makes
                // remove throw; that exception is caught and ignored, and the save below still
                // runs.
                int currentPosition = holder.getAdapterPosition();
                list.remove(currentPosition);

                SelectedListAdapter.this.notifyItemRemoved(currentPosition);
            } catch (IndexOutOfBoundsException e) {

            }

            // Shows the empty-state view once the last contact has been removed.
            if(list.isEmpty()) {
                ((SelectedListActivity) context).findViewById(R.id.noData).setVisibility(View.VISIBLE);
            }

            // The whole remaining list is saved on every delete and replaces the earlier value. An
            // empty list is saved as an empty JSON array.
            SharedPreferences sharedPreferences = view.getContext().getSharedPreferences("USER", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = gson.toJson(list);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("Set", json);
            editor.apply();
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView name;
        private final TextView number;
        private final ImageView delete;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.contact_name);
            number = view.findViewById(R.id.contact_number);
            delete = view.findViewById(R.id.delete_imageView);

        }

    }


}
