// Stand-in for FirebaseUI Database's RecyclerView adapter: one row per child of the query's snapshot.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            snapshots.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                snapshots.add(child);
            }
            // Every change rebinds the whole list here, unlike FirebaseUI, which reports each
            // child added, changed, moved or removed.
            notifyDataSetChanged();
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (!listening) {
            listening = true;
            options.query.addValueEventListener(listener);
        }
    }

    public void stopListening() {
        listening = false;
        options.query.removeEventListener(listener);
        snapshots.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return snapshots.get(position).getValue(options.modelClass);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    public void onDataChanged() {
    }

    public void onError(DatabaseError error) {
    }
}
