/*
 * Shows outgoing call recordings in a RecyclerView grouped under date headers, lets the user
 * filter them by contact name, and offers play, favourite, rename, delete and share actions for
 * each row. The adapter reads and changes the caller's list in place. getFilter copies that list
 * into listFull the first time it is called, and MyFilter refills list from that copy on each
 * query. Each action rebuilds the recording's file path from the row's date and time into the
 * shared path field. Rename and delete update the database, then restart the hosting
 * DrawerActivity and, after 500 ms, switch its pager to page 1.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.activity.DrawerActivity;
import com.peltanor.callrecorder.autocallrecord.activity.MusicPlayerActivity;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailFavourite;
import com.peltanor.callrecorder.autocallrecord.model.CallDetailOutgoing;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Items are held as Object, but binding, view typing and every menu action cast them to
 * CallDetailOutgoing.
 */
public class OutGoingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private final Context context;
    /**
     * list is the caller's own list, displayed and edited in place. listFull is the unfiltered
     * copy that the filter searches, and it stays empty until getFilter first runs.
     */
    private final ArrayList<Object> list, listFull;
    /**
     * Holds the last recording path built by playRecording, shareFile or deletedata. Each of them
     * overwrites it before reading it.
     */
    private String path;

    public OutGoingAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
        listFull = new ArrayList<>();
    }

    /**
     * The same holder serves both the plain row and the date-header layout. Whichever layout is
     * inflated must contain the ids that the matching bind case uses, or setText is called on a
     * null view.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView name, date, number, time;
        private final ImageView more;
        private final RelativeLayout rel_rec;


        public MyViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.name1);
            date = view.findViewById(R.id.date1);

            number = view.findViewById(R.id.num);
            time = view.findViewById(R.id.time1);
            ImageView playAudio = view.findViewById(R.id.playAudio);
            more = view.findViewById(R.id.more);
            rel_rec = view.findViewById(R.id.rel_rec);
        }
    }

    private MyFilter mFilter;

    @Override
    public Filter getFilter() {
        // The copy is taken only when the filter is first created. Later changes to list, such as
        // renamed or deleted rows, are not reflected in what the filter searches.
        if (mFilter == null) {
            listFull.clear();
            listFull.addAll(list);
            mFilter = new MyFilter(OutGoingAdapter.this, listFull);
        }
        return mFilter;
    }

    /**
     * Matches contact names case-insensitively. The query is lower-cased and trimmed, while names
     * are only lower-cased.
     */
    private static class MyFilter extends Filter {

        private final OutGoingAdapter myAdapter;
        private final List<Object> originalList;

        private MyFilter(OutGoingAdapter myAdapter, List<Object> originalList) {
            this.myAdapter = myAdapter;
            this.originalList = originalList;
        }


        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            // Each run fills its own list, so a run on the filter thread never changes the one
            // that a previous run is publishing.
            final List<Object> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            // An empty query restores every copied item. Otherwise only CallDetailOutgoing items
            // with a non-null name containing the pattern are kept, so "Jo " matches both John and
            // Major.
            if (charSequence.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < originalList.size(); i++) {
                    if (originalList.get(i) instanceof CallDetailOutgoing) {
                        String itemName = ((CallDetailOutgoing) originalList.get(i)).getName();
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
            // Runs on the UI thread. list is cleared and refilled rather than replaced because the
            // adapter's other methods all read that same list object.
            myAdapter.list.clear();
            myAdapter.list.addAll((ArrayList<Object>) filterResults.values);
            myAdapter.notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View type 2 gets the layout with a date header, and every other type gets the plain row.
        if (viewType != 2) {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.record_list, parent, false);
            return new MyViewHolder(view);
        } else {
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.date_layout, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Cases 0 and 2 bind the same fields, and case 2 also fills the date header. Any other
        // type binds nothing.
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                CallDetailOutgoing callDetailOutgoing = (CallDetailOutgoing) list.get(position);
                String contactName = callDetailOutgoing.getName();

                // A null or empty name is shown as private number in red, and a named contact is
                // shown in blue.
                if (contactName == null || contactName.equals("")) {
                    myViewHolder.name.setText("private number");
                    myViewHolder.name.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    myViewHolder.name.setText(contactName);
                    myViewHolder.name.setTextColor(context.getResources().getColor(R.color.blue));
                }
                myViewHolder.number.setText(((CallDetailOutgoing) list.get(position)).getNum());
                myViewHolder.time.setText(((CallDetailOutgoing) list.get(position)).getTime());
                // Playback captures the bound item object, so it plays this row's data.
                myViewHolder.rel_rec.setOnClickListener(view -> playRecording(callDetailOutgoing));
                // The holder's position is read at click time, so the menu actions index list
                // where the row currently sits.
                myViewHolder.more.setOnClickListener(view -> more(myViewHolder.getAdapterPosition(), view));
                break;
            case 2:
                MyViewHolder myViewHolder1 = (MyViewHolder) holder;
                CallDetailOutgoing callDetailOutgoing1 = (CallDetailOutgoing) list.get(position);
                String contactName1 = callDetailOutgoing1.getName();
                String date = callDetailOutgoing1.getDate();

                // On API Q and later, each z in the date is shown as an underscore. On older
                // versions the stored date is shown unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    date = date.replace("z", "_");
                    myViewHolder1.date.setText(date);
                }


                myViewHolder1.date.setText(date);

                if (contactName1 == null || contactName1.equals("")) {
                    myViewHolder1.name.setText("private number");
                    myViewHolder1.name.setTextColor(context.getResources().getColor(R.color.red));
                } else {
                    myViewHolder1.name.setText(contactName1);
                    myViewHolder1.name.setTextColor(context.getResources().getColor(R.color.blue));
                }

                myViewHolder1.number.setText(((CallDetailOutgoing) list.get(position)).getNum());
                myViewHolder1.time.setText(((CallDetailOutgoing) list.get(position)).getTime());
                myViewHolder1.rel_rec.setOnClickListener(view -> playRecording(callDetailOutgoing1));
                myViewHolder1.more.setOnClickListener(view -> more(myViewHolder1.getAdapterPosition(), view));
                break;
        }
    }

    // Type 2 starts a new date group (shows a date header), type 0 continues the previous date
    @Override
    public int getItemViewType(int position) {
        // Any exception, such as an item that is not a CallDetailOutgoing or a null current date,
        // falls through to type 2.
        try {
            CallDetailOutgoing cdOutCurrent = ((CallDetailOutgoing) list.get(position));
            if (position != 0) {
                CallDetailOutgoing cdOutPre = (((CallDetailOutgoing) list.get(position - 1)));
                String currentDate = cdOutCurrent.getDate();
                String previousDate = cdOutPre.getDate();

                // The comparison ignores case. For dates A, A, B the types come out as 2, 0, 2.
                if (currentDate.equalsIgnoreCase(previousDate)) {
                    return 0;
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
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
     * Opens MusicPlayerActivity with the recording path plus the row's name, number, date and
     * time. From Q on, colons are removed from the time; before Q they become dashes. So 10:25:30
     * gives REC_102530.mp3 or REC_10-25-30.mp3 under the external files directory, in Phone Call
     * Recorder//outgoing/<date>/.
     */
    private void playRecording(CallDetailOutgoing callDetailOutgoing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String time = callDetailOutgoing.getTime();
            time = time.replace(":", "");

            path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + callDetailOutgoing.getDate() + "/REC_" +
                    time + ".mp3"));

            Intent intent = new Intent(context, MusicPlayerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("contact_name", callDetailOutgoing.getName());
            intent.putExtra("contact_number", callDetailOutgoing.getNum());
            intent.putExtra("date", callDetailOutgoing.getDate());
            intent.putExtra("time", callDetailOutgoing.getTime());
            context.startActivity(intent);

        } else {
            String time = callDetailOutgoing.getTime();
            time = time.replace(":", "-");


            path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + callDetailOutgoing.getDate() + "/REC_" +
                    time + ".mp3"));

            Intent intent = new Intent(context, MusicPlayerActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("contact_name", callDetailOutgoing.getName());
            intent.putExtra("contact_number", callDetailOutgoing.getNum());
            intent.putExtra("date", callDetailOutgoing.getDate());
            intent.putExtra("time", callDetailOutgoing.getTime());
            context.startActivity(intent);
        }
    }

    /**
     * The position is fixed when the menu opens and passed to each action, which indexes list with
     * it.
     */
    private void more(int position, View view) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.MyPopupOtherStyle);
        PopupMenu pop = new PopupMenu(ctw, view, Gravity.END);
        pop.getMenuInflater().inflate(R.menu.pop_up_menu, pop.getMenu());
        pop.show();

        // Force the popup menu to show its item icons via the hidden helper
        try {
            // Finds the helper by field name and calls setForceShowIcon through reflection. If
            // either lookup fails, the exception is logged and the already shown menu keeps
            // working without icons.
            Field[] fields = pop.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(pop);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Ids other than the four handled ones return false, leaving the click unconsumed.
        pop.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.fav) {
                favoriteClick(position);
                return true;
            } else if (itemId == R.id.rename) {
                renameClick(position);
                return true;
            } else if (itemId == R.id.delete) {
                deleteClick(position);
                return true;
            } else if (itemId == R.id.share) {
                shareClick(position);
                return true;
            }
            return false;
        });
    }

    private void shareClick(int position) {
        share(position);
    }

    private void deleteClick(int position) {
        deletedata(position);
    }

    private void renameClick(int position) {
        rename(position);
    }

    private void favoriteClick(int position) {
        addToFave(position);
    }


    private void share(int position) {
        shareFile(position);
    }

    /**
     * Builds the same path as playRecording, then shares the file as a content URI from a
     * FileProvider whose authority is the package name plus .provider. getUriForFile throws if no
     * such provider covers the file. The read-permission flag lets the receiving app open the URI.
     */
    private void shareFile(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String time = ((CallDetailOutgoing) list.get(position)).getTime();

            time = time.replace(":", "");

            path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + ((CallDetailOutgoing) list.get(position)).getDate() + "/REC_" +
                    time + ".mp3"));
        } else {

            String time = ((CallDetailOutgoing) list.get(position)).getTime();

            time = time.replace(":", "-");

            path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + ((CallDetailOutgoing) list.get(position)).getDate() + "/REC_" +
                    time + ".mp3"));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Automatically record any phone call you want and choose which calls you want to save, share or ignore.\nTry this best way to record your phone calls.\n\n" +
                "https://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Phone Call Recorder");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Uri sharedFile = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", new File(Objects.requireNonNull(path)));

        shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFile);
        context.startActivity(Intent.createChooser(shareIntent, "Share Sound File"));

    }

    /**
     * A recording is identified by its date and time. If that pair is already a favourite, only a
     * toast is shown; otherwise a favourite tagged outgoing is stored.
     */
    private void addToFave(int position) {
        boolean checkExistence = new DatabaseManager(context).checkDatabaseForFavAndUnFav(
                ((CallDetailOutgoing) list.get(position)).getDate(),
                ((CallDetailOutgoing) list.get(position)).getTime());
        if (checkExistence) {
            Toast.makeText(context, "Already Exist!", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Added to Favourite", Toast.LENGTH_SHORT).show();
            new DatabaseManager(context).addCallDetailsFavourites(
                    new CallDetailFavourite(((CallDetailOutgoing) list.get(position)).getName(),
                            ((CallDetailOutgoing) list.get(position)).getNum(),
                            ((CallDetailOutgoing) list.get(position)).getTime(),
                            (((CallDetailOutgoing) list.get(position)).getDate()),
                            "outgoing"));
        }
    }

    /**
     * On save, the outgoing record is renamed, along with its favourite if one exists, both keyed
     * by date and time. The row is then replaced and the host activity restarted. Cancel only
     * dismisses the dialog, and back or outside taps are ignored.
     */
    private void rename(int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialoge_rename);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_save = dialog.findViewById(R.id.btn_save);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);
        EditText rename_edit = dialog.findViewById(R.id.et_rename);

        btn_save.setOnClickListener(view -> {

            new DatabaseManager(context).renameContactOutgoing(
                    ((CallDetailOutgoing) list.get(position)).getDate(),
                    ((CallDetailOutgoing) list.get(position)).getTime(), rename_edit.getText().toString().trim());

            boolean checkExistence = new DatabaseManager(context).checkDatabaseForFavAndUnFav(
                    ((CallDetailOutgoing) list.get(position)).getDate(),
                    ((CallDetailOutgoing) list.get(position)).getTime());
            if (checkExistence) {
                new DatabaseManager(context).renameContactFav(
                        ((CallDetailOutgoing) list.get(position)).getDate(),
                        ((CallDetailOutgoing) list.get(position)).getTime(),
                        rename_edit.getText().toString().trim());
            }

            // A new object is built instead of editing the old one, so the item in listFull keeps
            // the old name. Only name, number, date and time are carried over.
            CallDetailOutgoing callDetailOutgoing = new CallDetailOutgoing();

            callDetailOutgoing.setName(rename_edit.getText().toString().trim());
            callDetailOutgoing.setNum(((CallDetailOutgoing) list.get(position)).getNum());
            callDetailOutgoing.setDate(((CallDetailOutgoing) list.get(position)).getDate());
            callDetailOutgoing.setTime(((CallDetailOutgoing) list.get(position)).getTime());

            list.set(position, callDetailOutgoing);
            notifyItemChanged(position, callDetailOutgoing);

            // context must be a DrawerActivity, or this cast throws ClassCastException.
            DrawerActivity drawerActivity = (DrawerActivity) context;

            // Finishing and then starting the same intent reloads the screen. Transitions are
            // turned off so the reload appears in place.
            drawerActivity.finish();
            drawerActivity.overridePendingTransition(0, 0);
            drawerActivity.startActivity(drawerActivity.getIntent());
            drawerActivity.overridePendingTransition(0, 0);
            // viewPager1 is a static field read 500 ms later, so it must by then refer to the
            // restarted activity's pager.
            new Handler().postDelayed(() -> {
                DrawerActivity.viewPager1.setCurrentItem(1);
            }, 500);
            dialog.dismiss();
        });
        cancel.setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * On confirm, deletes the outgoing record and any favourite with the same date and time. It
     * then deletes the audio file at the path built as in playRecording, removes the row and
     * restarts the host activity.
     */
    private void deletedata(int position) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialoge_delete);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btn_delete = dialog.findViewById(R.id.btn_delete);
        TextView cancel = dialog.findViewById(R.id.tv_cancel);

        btn_delete.setOnClickListener(view -> {

            // The item must stay in list until the file path below has been built, because the
            // path is read from it.
            new DatabaseManager(context).deleteOutgoingContact(
                    ((CallDetailOutgoing) list.get(position)).getDate(),
                    ((CallDetailOutgoing) list.get(position)).getTime());
            new DatabaseManager(context).deleteFromFav(
                    ((CallDetailOutgoing) list.get(position)).getDate(),
                    ((CallDetailOutgoing) list.get(position)).getTime());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String time = ((CallDetailOutgoing) list.get(position)).getTime();
                time = time.replace(":", "");

                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + ((CallDetailOutgoing) list.get(position)).getDate() + "/REC_" +
                        time + ".mp3"));
            } else {
                String time = ((CallDetailOutgoing) list.get(position)).getTime();
                time = time.replace(":", "-");

                path = String.valueOf(new File(context.getExternalFilesDir(null), "/Phone Call Recorder//outgoing/" + ((CallDetailOutgoing) list.get(position)).getDate() + "/REC_" +
                        time + ".mp3"));
            }
            File file = new File(path);
            // The result of delete is ignored, so a missing file does not stop the row from being
            // removed.
            file.delete();
            notifyItemRemoved(position);
            list.remove(position);


            DrawerActivity drawerActivity = (DrawerActivity) context;

            drawerActivity.finish();
            drawerActivity.overridePendingTransition(0, 0);
            drawerActivity.startActivity(drawerActivity.getIntent());
            drawerActivity.overridePendingTransition(0, 0);
            new Handler().postDelayed(() -> {
                DrawerActivity.viewPager1.setCurrentItem(1);
            }, 500);

            dialog.dismiss();
        });
        cancel.setOnClickListener(view -> dialog.dismiss());
    }
}
