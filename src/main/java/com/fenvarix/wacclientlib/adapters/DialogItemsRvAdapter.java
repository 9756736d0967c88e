/*
 * Shows a list of strings as tappable rows inside a Dialog, one row per entry. The caller supplies
 * the dialog and the list at construction and sets a listener afterwards. Each bound row captures
 * its own text and position, and a tap closes the dialog before handing both to the listener.
 * While no listener is set, taps do nothing and the dialog stays open.
 */
package com.fenvarix.wacclientlib.adapters;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvarix.wacclientlib.R;
import com.fenvarix.wacclientlib.constants.LibGlobals;

import java.util.List;

public class DialogItemsRvAdapter extends RecyclerView.Adapter<DialogItemsRvAdapter.MyViewHolder> {

    /**
     * The caller's list reference is kept, not copied, and is read on every bind and count, so
     * edits to it show after the next refresh.
     */
    private final List<String> stringList;
    private final Dialog dialog;
    private OnItemClickListener onItemClickListener;

    public DialogItemsRvAdapter(Dialog dlg, List<String> stringList) {
        this.dialog = dlg;
        this.stringList = stringList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_options_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // Captured as final into the click handler, along with position, so a tap reports the text
        // and position from bind time.
        final String option = stringList.get(position);
        holder.tvOption.setText(option);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Dismissing comes first, so the listener runs with the dialog already
                    // closing.
                    dialog.dismiss();
                    onItemClickListener.onItemClick(option, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logged on every call, since the RecyclerView asks for the count whenever it lays out.
        LibGlobals.log(this, "stringList.size() : " + stringList.size());
        return stringList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvOption;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOption = itemView.findViewById(R.id.tv_option);
        }

    }

    public interface OnItemClickListener {
        void onItemClick(String option, int position);
    }

}
