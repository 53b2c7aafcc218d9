package com.peltanor.callrecorder.autocallrecord.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.R;
import com.peltanor.callrecorder.autocallrecord.interfacee.IFragmentListener;
import com.peltanor.callrecorder.autocallrecord.interfacee.ISearch;

/**
 * One tab's list of calls from the database, filtered by the search text while attached.
 */
public abstract class CallListFragment extends Fragment implements ISearch {

    private RecyclerView.Adapter<?> adapter;

    /**
     * The list's adapter, built on the activity, which the adapters cast to DrawerActivity.
     */
    abstract RecyclerView.Adapter<?> createAdapter();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        ((IFragmentListener) context).addISearch(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // A list built after text was typed follows the search box too.
        TextView search = requireActivity().findViewById(R.id.et_search);
        if (search.length() > 0) {
            onTextQuery(search.getText().toString());
        }
        return recyclerView;
    }

    @Override
    public void onDetach() {
        ((IFragmentListener) requireActivity()).removeISearch(this);
        super.onDetach();
    }

    @Override
    public void onTextQuery(String text) {
        if (adapter != null) {
            ((Filterable) adapter).getFilter().filter(text);
        }
    }
}
