/*
 * Lists favourite call recordings in a RecyclerView, giving the first row of each run of equal
 * dates the date-header layout and every other row the plain layout. The list passed in is
 * displayed and changed in place. The name filter replaces its contents with matches from a
 * snapshot, and unfavouriting removes an entry from it, from the snapshot and from the database.
 * Tapping a row opens the player with a file path built from direction, date and time, and the
 * overflow menu shares that file through a FileProvider. The path field holds the last built path
 * and is written just before each use.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.activity.MusicPlayerActivity;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailFavourite;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Same object as the caller's list, so filtering and removals here change the caller's data
     * too; every element is cast to CallDetailFavourite when bound.
     */
    private final ArrayList<Object> list;
    /**
     * Unfiltered copy that the filter searches; it stays empty until getFilter first runs.
     */
    private final ArrayList<Object> listFull;
    private final Context context;
    /**
     * Last path built by playRecording or shareFile, overwritten before each use.
     */
    private String path;
    private MyFilter mFilter;

    public FavouritesAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.list = items;

        listFull = new ArrayList<>();

    }

    @Override
    public Filter getFilter() {
        // The snapshot is taken only on the first call. Later changes to list do not reach
        // listFull or the filter, except removals, which removeFromFave makes in both.
        if (mFilter == null) {
            listFull.clear();
            listFull.addAll(list);
            mFilter = new MyFilter(this, listFull);
        }
        return mFilter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // Type 2 gets the date-header layout, and type 0 or any other value gets the plain row;
        // both use MyViewHolder.
        switch (viewType) {

            case 2:
                view = inflater.inflate(R.layout.date_layout, parent, false);
                return new FavouritesAdapter.MyViewHolder(view);
            default:
                view = inflater.inflate(R.layout.record_list, parent, false);
                return new FavouritesAdapter.MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed by comparing this row's date with the previous row's, the same
        // rule that chose the layout.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0: //hit in case of mid
                MyViewHolder viewHolder = (MyViewHolder) holder;
                // Playback uses the item captured at bind time. The menu reads the holder's
                // position at click time, which stays correct after rows above are removed.
                CallDetailFavourite detailFavourite = (CallDetailFavourite) list.get(position);
                String name = detailFavourite.getName();

                if (name == null || name.equals("")) {
                    viewHolder.name.setText("private number");
                    viewHolder.name.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    viewHolder.name.setText(name);
                    viewHolder.name.setTextColor(context.getResources().getColor(R.color.blue));
                }

                viewHolder.number.setText((((CallDetailFavourite) list.get(position)).getNum()));
                viewHolder.time.setText((((CallDetailFavourite) list.get(position)).getTime()));


                viewHolder.rel_rec.setOnClickListener(view -> playClick(detailFavourite));
                viewHolder.more.setOnClickListener(view -> more(viewHolder.getAdapterPosition(), view));

                break;

            case 2: //hit if date visible means it is starting of that date

                MyViewHolder viewHolder2 = (MyViewHolder) holder;
                CallDetailFavourite detail = (CallDetailFavourite) list.get(position);
                String name2 = detail.getName();

                String date = detail.getDate();
                viewHolder2.date.setText(date);
                // From Android 10 on, every lowercase z in the shown date becomes an underscore;
                // the setText below sets the text that stays on screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    date = date.replace("z", "_");
                }
                viewHolder2.date.setText(date);

                if (name2 == null || name2.equals("")) {
                    viewHolder2.name.setText("private number");
                    viewHolder2.name.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    viewHolder2.name.setText(name2);
                    viewHolder2.name.setTextColor(context.getResources().getColor(R.color.blue));
                }
                viewHolder2.number.setText((((CallDetailFavourite) list.get(position)).getNum()));
                viewHolder2.time.setText((((CallDetailFavourite) list.get(position)).getTime()));

                viewHolder2.rel_rec.setOnClickListener(view -> playClick(detail));
                viewHolder2.more.setOnClickListener(view -> more(viewHolder2.getAdapterPosition(), view));
                break;
        }
    }

    /**
     * Returns 2 when the row starts a date run and 0 when its date matches the previous row's,
     * ignoring case; dates A, A, B give 2, 0, 2. Equal dates are grouped only when adjacent. Any
     * exception, such as a null date on this row or an element of another type, also gives 2.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            CallDetailFavourite detail = (CallDetailFavourite) list.get(position);


            if (position != 0) {
                if (detail.getDate().equalsIgnoreCase((((CallDetailFavourite) list.get(position - 1)).getDate()))) {
                    return 0;
                }
            }

            return 2;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Matches names against the snapshot handed over by getFilter, then writes the matches into
     * the adapter's list.
     */
    private static class MyFilter extends Filter {

        private final FavouritesAdapter myAdapter;
        private final List<Object> originalList;

        private MyFilter(FavouritesAdapter myAdapter, List<Object> originalList) {

            this.myAdapter = myAdapter;
            this.originalList = originalList;

        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Each run fills its own list, so a run on the filter thread never changes the one
            // that a previous run is publishing.
            final List<Object> filteredList = new ArrayList<>();

            final FilterResults results = new FilterResults();
            // An empty query restores every snapshot entry.
            if (charSequence.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                // The query is lowercased and trimmed, names are only lowercased, and any
                // substring counts as a match: " Ann " finds "Joanna". Entries without a name, or
                // of another type, never match a non-empty query.
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < originalList.size(); i++) {
                    if (originalList.get(i) instanceof CallDetailFavourite) {
                        String itemName = ((CallDetailFavourite) originalList.get(i)).getName();
                        if (itemName != null && itemName.toLowerCase().contains(filterPattern)) {
                            filteredList.add(originalList.get(i));
                        }
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread: the adapter's list, which is also the caller's, is emptied
            // and refilled, then every row rebinds.
            myAdapter.list.clear();
            myAdapter.list.addAll((ArrayList<Object>) filterResults.values);
            myAdapter.notifyDataSetChanged();
        }
    }

    private void playClick(CallDetailFavourite callDetailFavourite) {

        playRecording(callDetailFavourite);
    }

    /**
     * The file is the external files dir plus Phone Call Recorder/direction/date/REC_time.mp3. On
     * Android 10 and later the time's colons are dropped, and before that they become hyphens:
     * "10:15:30" gives REC_101530.mp3 or REC_10-15-30.mp3. A direction other than "incoming" or
     * "outgoing" leaves path as it was.
     */
    private void playRecording(CallDetailFavourite detail) {
        if (detail.getIncomingOrOutgoing().equals("incoming")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String s = detail.getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "incoming/" + detail.getDate() + "/REC_" + s.replace(":", "") + ".mp3"));
            } else {
                String s = detail.getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "incoming/" + detail.getDate() + "/REC_" + s.replace(":", "-") + ".mp3"));
            }
        }

        if (detail.getIncomingOrOutgoing().equals("outgoing")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String s = detail.getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "outgoing/" + detail.getDate() + "/REC_" + s.replace(":", "") + ".mp3"));
            } else {
                String s = detail.getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "outgoing/" + detail.getDate() + "/REC_" + s.replace(":", "-") + ".mp3"));
            }
        }
        // The player gets the path plus the contact name, number, date and time as extras.
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("contact_name", detail.getName());
        intent.putExtra("contact_number", detail.getNum());
        intent.putExtra("date", detail.getDate());
        intent.putExtra("time", detail.getTime());
        context.startActivity(intent);
    }

    /**
     * Shows the row's overflow menu, themed through a ContextThemeWrapper and aligned to the end
     * of the anchor.
     */
    private void more(int position, View view) {

        Context wrapper = new ContextThemeWrapper(context, R.style.MyPopupOtherStyle);
        final PopupMenu popup = new PopupMenu(wrapper, view, Gravity.END);
        popup.getMenuInflater().inflate(R.menu.popup_menuf, popup.getMenu());

        popup.show();
        try {
            // Reflection finds PopupMenu's private mPopup helper and calls its
            // setForceShowIcon(true) so item icons appear; any failure is printed and the menu
            // stays without icons.
            for (Field field : popup.getClass().getDeclaredFields()) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both actions use the position captured when the menu was opened.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.fav) {
                    unfavoriteClick(position);
                    return true;
                }
                if (itemId == R.id.share) {
                    shareClick();
                    return true;
                }
                return false;
            }

            private void shareClick() {
                share(position);
            }

            private void share(int position) {
                shareFile(position);
            }

        });

    }


    /**
     * Same path rule as playRecording, except that any direction other than "incoming" is treated
     * as outgoing.
     */
    private void shareFile(int position) {
        if (((CallDetailFavourite) list.get(position)).getIncomingOrOutgoing().equals("incoming")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String time = ((CallDetailFavourite) list.get(position)).getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "incoming/" + ((CallDetailFavourite) list.get(position)).getDate() + "/REC_" + time.replace(":", "") + ".mp3"));
            } else {
                String time = ((CallDetailFavourite) list.get(position)).getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "incoming/" + ((CallDetailFavourite) list.get(position)).getDate() + "/REC_" + time.replace(":", "-") + ".mp3"));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String time = ((CallDetailFavourite) list.get(position)).getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "outgoing/" + ((CallDetailFavourite) list.get(position)).getDate() + "/REC_" + time.replace(":", "") + ".mp3"));
            } else {
                String time = ((CallDetailFavourite) list.get(position)).getTime();
                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//" + "outgoing/" + ((CallDetailFavourite) list.get(position)).getDate() + "/REC_" + time.replace(":", "-") + ".mp3"));
            }
        }

        // Sends the audio file with a promotional text and a subject through the system chooser.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Automatically record any phone call you want and choose which calls you want to save, share or ignore.\nTry this best way to record your phone calls.\n\nhttps://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone Call Recorder");
        // Lets the receiving app read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The authority is the package name plus ".provider" and must match a declared
        // FileProvider whose paths cover this file, or getUriForFile throws
        // IllegalArgumentException.
        Uri sharedFile = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() +
                ".provider", new File(path));
        shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFile);
        context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));
    }

    private void unfavoriteClick(int index) {
        removeFromFave(index);
    }

    /**
     * Deletes the database row keyed by the entry's date and time before the entry leaves the
     * list, then removes the same object from the snapshot by equality. If getFilter has never
     * run, the snapshot is empty and nothing more is removed.
     */
    private void removeFromFave(int index) {
        DatabaseManager db = new DatabaseManager(context);
        db.deleteFromFav(((CallDetailFavourite) list.get(index)).getDate(), ((CallDetailFavourite) list.get(index)).getTime());
        listFull.remove(list.remove(index));
        // The row that moves up may now start its date, so the rows below are bound again.
        notifyItemRemoved(index);
        // Removing index 3 from 10 rows leaves 9, so rows 3 to 8, six in all, rebind.
        notifyItemRangeChanged(index, list.size() - index);
    }

    /**
     * One holder type serves both layouts, and an id missing from the inflated layout leaves its
     * field null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView date;
        private final TextView name;
        private final TextView number;
        private final TextView time;
        private final ImageView playAudio;
        private final ImageView more;
        private final RelativeLayout rel_rec;

        public MyViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date1);
            name = view.findViewById(R.id.name1);
            number = view.findViewById(R.id.num);
            time = view.findViewById(R.id.time1);
            playAudio = view.findViewById(R.id.playAudio);
            more = view.findViewById(R.id.more);
            rel_rec=view.findViewById(R.id.rel_rec);
        }
    }
}
