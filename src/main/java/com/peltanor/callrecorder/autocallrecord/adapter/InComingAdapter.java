/*
 * Shows saved incoming call recordings in a RecyclerView, grouped by date: a row whose date
 * differs from the row before it, or the first row, gets the date header layout, and every other
 * row gets the plain record layout. Tapping a row opens MusicPlayerActivity with a file path
 * rebuilt from the call's date and time. The overflow menu leads to rename, share, delete or
 * favourite, which write through DatabaseManager; rename and delete then restart the hosting
 * DrawerActivity. The caller's list is the live data, and filtering replaces its contents in place
 * with matches from a snapshot.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Item view types are 2 for a row that starts a date group and 0 for a row that continues one;
 * onBindViewHolder handles only these two values.
 */
public class InComingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Rename and delete cast this to DrawerActivity, so the adapter must be created with that
     * activity as its context.
     */
    private final Context context;
    /**
     * Scratch field shared by playRecording, shareFile and deletedata; each sets it and reads it
     * straight away.
     */
    private String path;
    /**
     * The same ArrayList the caller passed in. Filtering, rename and delete all change it, and
     * every read casts its elements to CallDetailsInComing.
     */
    private final ArrayList<Object> list;
    /**
     * Snapshot filled only when getFilter first builds the filter; every later filter run searches
     * this copy.
     */
    private final ArrayList<Object> listFull;
    /**
     * Created lazily, so the snapshot is taken on first use.
     */
    private MyFilter mFilter;


    public InComingAdapter(Context context, ArrayList<Object> list) {
        this.context = context;
        this.list = list;
        this.listFull = new ArrayList<>();
    }

    @Override
    public Filter getFilter() {
        // The copy must exist before any filter run, because publishResults clears list and
        // refills it with matches; an empty query then restores everything from this copy.
        if (mFilter == null) {
            listFull.clear();
            listFull.addAll(list);
            mFilter = new MyFilter(this, listFull);
        }
        return mFilter;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Type 2 inflates date_layout and any other value inflates record_list. Both use
        // MyViewHolder, which looks up every id in whichever layout it gets; the type-0 binding
        // never touches date.
        switch (viewType) {
            default:
                view = layoutInflater.inflate(R.layout.record_list, parent, false);
                return new MyViewHolder(view);
            case 2:
                view = layoutInflater.inflate(R.layout.date_layout, parent, false);
                return new MyViewHolder(view);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Recomputed from the row's neighbours, so it matches the layout chosen in
        // onCreateViewHolder for this position.
        int type = getItemViewType(position);


        switch (type) {
            case 0:
                // Captured so the click lambda plays this entry. The menu lambda instead captures
                // the position as it was at bind time.
                CallDetailsInComing coming = (CallDetailsInComing) list.get(position);
                ((MyViewHolder) holder).name.setText(((CallDetailsInComing) list.get(position)).getName());
                ((MyViewHolder) holder).number.setText(((CallDetailsInComing) list.get(position)).getNum());
                ((MyViewHolder) holder).time.setText(((CallDetailsInComing) list.get(position)).getTime());
                ((MyViewHolder) holder).rel_rec.setOnClickListener(v -> playClick(coming));
                ((MyViewHolder) holder).more.setOnClickListener(v -> more(position,v));

                // Overrides the name set above: a non-empty name shows in blue, and a null or
                // empty name shows "private number" in red.
                String name = ((CallDetailsInComing) list.get(position)).getName();

                if (name != null && !name.equals("")) {
                    ((MyViewHolder) holder).name.setText(name);
                    ((MyViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.blue));
                 } else {
                    ((MyViewHolder) holder).name.setText("private number");
                    ((MyViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.red));
                 }

                break;

            // Header rows bind everything a normal row does, plus the date text.
            case 2:

                CallDetailsInComing coming1 = (CallDetailsInComing) list.get(position);
                ((MyViewHolder) holder).name.setText(((CallDetailsInComing) list.get(position)).getName());
                ((MyViewHolder) holder).date.setText (((CallDetailsInComing) list.get(position)).getDate());
                ((MyViewHolder) holder).time.setText(((CallDetailsInComing) list.get(position)).getTime());
                ((MyViewHolder) holder).number.setText(((CallDetailsInComing) list.get(position)).getNum());

                ((MyViewHolder) holder).rel_rec.setOnClickListener(v -> playClick(coming1));

                String name1 = ((CallDetailsInComing) list.get(position)).getName();
                String date = ((CallDetailsInComing) list.get(position)).getDate();
                ((MyViewHolder) holder).date.setText(date);

                Log.d("InComingAdapter", "onBindViewHolder: " + date);

                // Only the displayed text changes: on Q and above each "z" in the date is shown as
                // "_", while the stored date and the one used in file paths stay as they were.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    date = date.replace( "z", "_");
                }

                ((MyViewHolder) holder).date.setText(date);

                ((MyViewHolder) holder).more.setOnClickListener(v -> more(position,v));

                // Same name rule as for type 0.
                if (name1 != null && !name1.equals("")) {
                    ((MyViewHolder) holder).name.setText(name1);
                    ((MyViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.blue));
                 } else {
                    ((MyViewHolder) holder).name.setText("private number");
                    ((MyViewHolder) holder).name.setTextColor(context.getResources().getColor(R.color.red));
                 }

                break;
        }

    }

    /**
     * Example: dates [A, A, B] give types 2, 0, 2. The comparison ignores case. Any exception,
     * such as a null date on this row or a non-CallDetailsInComing element, falls back to 2.
     */
    @Override
    public int getItemViewType(int position) {

        try {

            CallDetailsInComing object = (CallDetailsInComing) list.get(position);

            if (position == 0) {
                return 2;

            } else if (object.getDate().equalsIgnoreCase(((CallDetailsInComing) list.get(position - 1)).getDate())) {
                return 0;
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }

    }

    @Override
    public int getItemCount() {
        // Follows list, so after a filter run this is the number of matches.
        return list.size();
    }

    /**
     * Forwards the tapped entry unchanged.
     */
    private void playClick(CallDetailsInComing callDetailsInComing) {

        playRecording ( callDetailsInComing );

    }

    /**
     * The file path must follow the same naming used when the recording was saved. On Q and above,
     * the colons in the time are removed ("10:15:30" becomes REC_101530.mp3); below Q they become
     * dashes (REC_10-15-30.mp3). shareFile and deletedata rebuild the same path and must stay
     * in step.
     */
    private void playRecording(CallDetailsInComing callDetailsInComing) {

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            String time = callDetailsInComing.getTime ();
            String s1 = time.replace ( ":", "" );
            // The date is used as a folder name under the app-specific external files directory,
            // followed by the REC_ file name built from the time.
            path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + callDetailsInComing.getDate () + "/REC_" + s1 + ".mp3" ) );
       } else {
            String time = callDetailsInComing.getTime ();
            String s1 = time.replace ( ":", "-" );
            path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + callDetailsInComing.getDate () + "/REC_" + s1 + ".mp3" ) );

       }


       // The player gets the file path plus the call's name, number, date and time under these
       // extra keys.
       Intent intent=new Intent ( context, MusicPlayerActivity.class );
        intent.putExtra ( "path",path );
        intent.putExtra ( "contact_name",callDetailsInComing.getName() );
        intent.putExtra ( "contact_number",callDetailsInComing.getNum() );
        intent.putExtra ( "date",callDetailsInComing.getDate() );
        intent.putExtra ( "time",callDetailsInComing.getTime() );
        context.startActivity ( intent );

    }

    /**
     * Position is the one captured when the row was bound, and every menu action indexes list with
     * it.
     */
    private void more(int position, View view) {


        ContextThemeWrapper ctw = new ContextThemeWrapper( context, R.style.MyPopupOtherStyle );
        // Gravity.END lines the popup up with the end edge of the tapped icon.
        PopupMenu popupMenu = new PopupMenu( ctw, view, Gravity.END );

        MenuInflater inflater = popupMenu.getMenuInflater();

        inflater.inflate(R.menu.pop_up_menu, popupMenu.getMenu());

        popupMenu.show();

        // Force the popup menu to show item icons via its hidden helper
        try {
            // If no field is called mPopup, the loop ends with no change. Any reflection failure
            // is only printed, and the menu still works without icons.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each of the four known ids consumes the click by returning true; any other id returns
        // false.
        popupMenu.setOnMenuItemClickListener ( item -> {

            switch (item.getItemId ()){

                case R.id.rename :
                {

                    renameClick( position );

                    return true;
                }


                case R.id.share :
                {
                    shareClick( position );
                        return true;
                }

                case R.id.delete :
                {
                    deleteClick( position );
                        return true;
                }

                case R.id.fav :
                {
                    favoriteClick( position );
                    return true;
                }



            }

            return false;
        } );

    }

    /**
     * These Click methods each pass the position straight on to the worker method, with no checks
     * of their own.
     */
    private void shareClick(int position) {

        share( position );

    }


    private void  renameClick(int position) {


        rename( position );

    }
    private void  deleteClick(int position) {


        deletedata( position );

    }
    private void  favoriteClick(int position) {


        addToFave( position );

    }

    private void share(int position) {


        shareFile( position );


    }

    /**
     * Rebuilds the path with the same time rule as playRecording, so the file shared is the one
     * that plays.
     */
    private void shareFile(int position) {

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
            String time = ((CallDetailsInComing) list.get( position )).getTime ();
            String s1 = time.replace ( ":", "" );
            path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + ((CallDetailsInComing) list.get( position )).getDate () + "/REC_" + s1 + ".mp3" ) );
       } else {
            String time = ((CallDetailsInComing) list.get( position )).getTime ();
            String s1 = time.replace ( ":", "-" );
            path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + ((CallDetailsInComing) list.get( position )).getDate () + "/REC_" + s1 + ".mp3" ) );
       }

        Intent intent1 = new Intent ( Intent.ACTION_SEND );
        intent1.setType("audio/*");
        intent1.putExtra(Intent.EXTRA_TEXT, "Automatically record any phone call you want and choose which calls you want to save, share or ignore.\n" +
            "Try this best way to record your phone calls.\n" + "\nhttps://play.google.com/store/apps/details?id=com.peltanor.callrecorder.autocallrecord");
        intent1.putExtra(Intent.EXTRA_SUBJECT, "Phone Call Recorder");
        intent1.putExtra( Intent.EXTRA_SUBJECT, "Phone Call Recorder" );
        // Lets the app picked in the chooser read the content URI without holding any storage
        // permission.
        intent1.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );

        // FileProvider turns the file into a content URI under the authority package name plus
        // ".provider". getUriForFile throws IllegalArgumentException if no configured provider
        // path covers the file.
        intent1.putExtra( Intent.EXTRA_STREAM,
            FileProvider.getUriForFile( context, context.getApplicationContext ( ).getPackageName ( ) + ".provider", new File( Objects.requireNonNull ( path ) ) ) );
       // The chooser lets the user pick the receiving app each time.
       context.startActivity( Intent.createChooser( intent1, "Share Sound File" ) );


    }

    /**
     * Favourites are keyed by the date and time pair. If a match is found, only the "Already
     * Exist!" toast appears. Otherwise a favourite tagged "incoming" is stored, with the toast
     * shown before the insert.
     */
    private void addToFave(int position) {

        DatabaseManager db = new DatabaseManager(context);

        boolean exist = db.checkDatabaseForFavAndUnFav(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get(position)).getTime());
        if (exist){
            Toast.makeText(context, "Already Exist!", Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(context, "Added to Favourite", Toast.LENGTH_SHORT).show();
            new DatabaseManager(context).addCallDetailsFavourites(new CallDetailFavourite(((CallDetailsInComing) list.get(position)).getName(),
                    ((CallDetailsInComing) list.get(position)).getNum(), ((CallDetailsInComing) list.get(position)).getTime(), ((CallDetailsInComing) list.get(position)).getDate(), "incoming"));
        }

        }

    /**
     * The dialog can't be dismissed by back or an outside touch; only Save or Cancel closes it.
     */
    private void rename(final int position) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialoge_rename);
        dialog.show();
        dialog.setCancelable (false);
        dialog.setCanceledOnTouchOutside (false);
        final Button btnSave = dialog.findViewById(R.id.btn_save);
        final TextView btnCancel = dialog.findViewById(R.id.tv_cancel);
        final EditText name = dialog.findViewById(R.id.et_rename);

        btnSave.setOnClickListener(v ->  {

           // The incoming record is found by its date and time and gets the trimmed text. Example:
           // "  Ann " is stored as "Ann". Blank input stores "", which binds as "private number".
           new DatabaseManager(context).renameContactIncoming(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get( position )).getTime(),
                    name.getText().toString().trim());

           // The favourite copy is renamed only if one exists, so both tables show the same name.
           boolean checkFav = new DatabaseManager(context).checkDatabaseForFavAndUnFav(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get(position)).getTime());
           if (checkFav){
               new DatabaseManager(context).renameContactFav(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get(position)).getTime(),
                       name.getText().toString().trim());
           }

                // The replacement entry is built from the new name and the old number, date and
                // time.
                CallDetailsInComing model = new CallDetailsInComing();
                model.setName(name.getText().toString().trim());
                model.setNum(((CallDetailsInComing) list.get(position)).getNum());
                model.setDate(((CallDetailsInComing) list.get(position)).getDate());
                model.setTime(((CallDetailsInComing) list.get(position)).getTime());

        list.set(position, model);
        // The model is passed as the payload for the change notification.
        notifyItemChanged(position, model);

        // The host activity is finished and restarted with its own intent, and the zero
        // transitions hide the swap, so every list reloads from the database. A context that isn't
        // a DrawerActivity throws ClassCastException here.
        DrawerActivity drawerActivity = (DrawerActivity) context;
        drawerActivity.finish();
        drawerActivity.overridePendingTransition(0, 0);
        drawerActivity.startActivity(drawerActivity.getIntent());
        drawerActivity.overridePendingTransition(0, 0);
        dialog.dismiss();

        // The no-argument Handler posts to the current thread's looper. After 500 ms the static
        // viewPager1 moves to page 0.
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(() -> {
            DrawerActivity.viewPager1.setCurrentItem(0);

        }, 500);

        });

        btnCancel.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Uses the same non-cancellable dialog pattern as rename.
     */
    private void deletedata(final int position) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialoge_delete);
        dialog.show();
        dialog.setCancelable (false);
        dialog.setCanceledOnTouchOutside (false);
        final Button btnDelete = dialog.findViewById(R.id.btn_delete);
        final TextView btnCancel = dialog.findViewById(R.id.tv_cancel);

        btnDelete.setOnClickListener(v -> {

            // The incoming row and any favourite with the same date and time are deleted before
            // the file.
            new DatabaseManager(context).deleteIncomingContact(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get(position)).getTime());
            new DatabaseManager(context).deleteFromFav(((CallDetailsInComing) list.get(position)).getDate(), ((CallDetailsInComing) list.get(position)).getTime());
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
                String time = ((CallDetailsInComing) list.get( position )).getTime ();
                String s1 = time.replace ( ":", "" );
                path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + ((CallDetailsInComing) list.get( position )).getDate () + "/REC_" + s1 + ".mp3" ) );
           } else {
                String time = ((CallDetailsInComing) list.get( position )).getTime ();
                String s1 = time.replace ( ":", "-" );

                path = String.valueOf ( new File ( context.getExternalFilesDir ( null ), "/Phone Call Recorder//incoming/" + ((CallDetailsInComing) list.get( position )).getDate () + "/REC_" + s1 + ".mp3" ) );

           }
            // File.delete returns false rather than throwing when the file is missing, and the
            // result is not checked.
            File deletefile = new File( path );
            deletefile.delete();
            // The entry leaves the adapter, then the host restarts and returns to page 0, as after
            // a rename.
            notifyItemRemoved(position);
            list.remove(position);
            DrawerActivity drawerActivity = (DrawerActivity) context;
            drawerActivity.finish();
            drawerActivity.overridePendingTransition(0, 0);
            drawerActivity.startActivity(drawerActivity.getIntent());
            drawerActivity.overridePendingTransition(0, 0);
            dialog.dismiss();

            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(() -> {
                DrawerActivity.viewPager1.setCurrentItem(0);

            }, 500);

        });

        btnCancel.setOnClickListener(view -> dialog.dismiss());

    }


    /**
     * One holder type serves both layouts. Ids absent from the inflated layout leave their field
     * null.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {


        private final TextView date;
        private final TextView name;
        private final TextView number;
        private final TextView time;
        private final ImageView more;
        private final RelativeLayout rel_rec;

        public MyViewHolder(View view){
            super ( view );

            name = view.findViewById ( R.id.name1 );
            date = view.findViewById ( R.id.date1 );
            number = view.findViewById ( R.id.num );
            time = view.findViewById ( R.id.time1 );
            more =  view.findViewById ( R.id.more );
            rel_rec =  view.findViewById ( R.id.rel_rec );
        }
    }

    /**
     * Matches the query against contact names, ignoring case and anywhere in the name. Example: "
     * Ann " becomes "ann", which matches "Joanne".
     */
    private static class MyFilter extends Filter {
        private final InComingAdapter myAdapter;
        private final List<Object> originalList;

        private MyFilter(InComingAdapter myAdapter, List<Object> originalList) {
            this.myAdapter = myAdapter;
            this.originalList = originalList;
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Each run fills its own list, so a run on the filter thread never changes the one
            // that a previous run is publishing.
            final List<Object> filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();
            // An empty query restores every snapshot entry, including any that aren't
            // CallDetailsInComing.
            if (charSequence.length() == 0) {
                filteredList.addAll(originalList);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < originalList.size(); i++) {
                    Object dataLocal = originalList.get(i);
                    // With a non-empty query, entries that aren't CallDetailsInComing and entries
                    // with a null name are left out.
                    if (dataLocal instanceof CallDetailsInComing) {
                        String itemName = ((CallDetailsInComing) originalList.get(i)).getName();
                        if (itemName != null && itemName.toLowerCase().contains(filterPattern))
                            filteredList.add(originalList.get(i));
                    }
                }
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        /**
         * Runs on the main thread. It swaps the contents of the adapter's list rather than the
         * list itself, and the full rebind recomputes date headers from the new neighbours.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            myAdapter.list.clear();
            myAdapter.list.addAll((ArrayList) filterResults.values);
            myAdapter.notifyDataSetChanged();
        }
    }
}
